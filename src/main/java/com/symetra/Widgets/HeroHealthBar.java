/*
 * Builds a vertical health bar whose value runs from 0 to maxHP in steps of 1, using solid-colour
 * drawables made from filled pixmaps: a grey background, a zero-width green knob and a yellow fill
 * below the knob. Changes to the value animate over a quarter second.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class HeroHealthBar extends ProgressBar {

    /**
     * 1300 × 2 = 2600. It is static, so every bar shares this upper bound.
     */
    private static float maxHP = 1300f * 2f;

    public HeroHealthBar(int x, int y, PlayScreen screen) {
        // The arguments are min 0, max maxHP, step 1 and vertical true. The style's background and
        // knob passed here are replaced further down.
        super(0, maxHP, 1f, true, new ProgressBarStyle(Utils.getColoredDrawable((int)(20 / Shiftboy.SCREEN_SCALE), (int)(200 / Shiftboy.SCREEN_SCALE), Color.RED), Utils.getColoredDrawable((int)(20 / Shiftboy.SCREEN_SCALE), (int)(200 / Shiftboy.SCREEN_SCALE), Color.GREEN)));

        Pixmap p = new Pixmap((int)(50 / Shiftboy.SCREEN_SCALE), (int)(20 / Shiftboy.SCREEN_SCALE), Pixmap.Format.RGBA8888);
        p.setColor(new Color(0.35294117647f,0.35294117647f,0.35294117647f,1));
        p.fill();
        TextureRegionDrawable td = new TextureRegionDrawable(new TextureRegion(new Texture(p)));
        // The Texture has already uploaded the pixel data, so the pixmap can be freed while the
        // texture stays in use.
        p.dispose();

        getStyle().background = td;

        // The knob is zero pixels wide, so only the yellow fill below it shows the level.
        Pixmap p2 = new Pixmap(0, (int)(20 / Shiftboy.SCREEN_SCALE), Pixmap.Format.RGBA8888);
        p2.setColor(Color.GREEN);
        p2.fill();
        TextureRegionDrawable td2 = new TextureRegionDrawable(new TextureRegion(new Texture(p2)));
        p2.dispose();

        getStyle().knob = td2;

        Pixmap p3 = new Pixmap((int)(50 / Shiftboy.SCREEN_SCALE), (int)(20 / Shiftboy.SCREEN_SCALE), Pixmap.Format.RGBA8888);
        p3.setColor(new Color(1,0.82352941176f,0,1));
        p3.fill();
        TextureRegionDrawable td3 = new TextureRegionDrawable(new TextureRegion(new Texture(p3)));
        p3.dispose();

        // knobBefore is drawn from the minimum up to the knob, so the yellow area grows with the
        // value.
        getStyle().knobBefore = td3;

        // Each later setValue slides the shown value from the old level to the new one over 0.25
        // s.
        setAnimateDuration(0.25f);

    }

    public void changeHP(float newHp)
    {
        // ProgressBar clamps the value to 0..2600 and snaps it to the step size.
        setValue(newHp);
    }
}
