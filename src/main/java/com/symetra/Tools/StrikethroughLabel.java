/*
 * Extends Label so that, when enabled, a filled line is drawn across the label's vertical middle
 * after the normal text. The line is white unless setLineColor changes it.
 */
package com.symetra.Tools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class StrikethroughLabel extends Label {
    private boolean drawLineThrough;
    private Color lineColor;

    public StrikethroughLabel(CharSequence text, LabelStyle style) {
        super(text, style);
        this.drawLineThrough = false;
        this.lineColor = Color.WHITE;
    }

    public void setDrawLineThrough(boolean drawLineThrough) {
        this.drawLineThrough = drawLineThrough;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (drawLineThrough) {
            BitmapFont font = this.getStyle().font;
            float x = this.getX(Align.left);
            float y = this.getY(Align.bottom);
            float w = this.getWidth();
            float h = this.getHeight();
            // The batch is ended because it and the ShapeRenderer cannot draw at the same time; it
            // is begun again below so later actors can draw.
            batch.end();

            ShapeRenderer shapeRenderer = new ShapeRenderer();
            // Sharing the batch's projection keeps the line in the same coordinates as the text.
            shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(lineColor);
            // Thickness is a fifteenth of the height: a 30-unit label gets a 2-unit line at y +
            // 15.
            shapeRenderer.rectLine(x, y + h / 2, x + w, y + h / 2, h / 15);
            shapeRenderer.end();
            shapeRenderer.dispose();

            batch.begin();
        }
    }
}
