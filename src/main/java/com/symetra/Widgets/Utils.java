/*
 * Paints a Pixmap in the colour, uploads it into a new Texture and wraps that in a drawable. The
 * Pixmap is freed once it is uploaded, while the Texture stays with the returned drawable and is
 * not disposed here.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Utils {

    /**
     * A drawable of the given size filled with one colour.
     */
    public static Drawable getColoredDrawable(int width, int height, Color color) {
        // RGBA8888 keeps the colour's alpha in the fill.
        Pixmap p = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        p.setColor(color);
        p.fill();
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(p)));
        p.dispose();
        return drawable;
    }
}
