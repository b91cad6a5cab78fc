/*
 * Scene2d Drawable that draws a press animation's frame by its own timer, which the owner advances
 * with update and restarts with resetActionTimer.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class ButtonAnimation extends BaseDrawable {
    private TextureRegion keyFrame;
    private float stateTime, actionTimer = 0;
    private Animation<TextureRegion> animation;

    public ButtonAnimation(Animation _animation){
        animation = _animation;
        keyFrame = animation.getKeyFrame(0);
        // Half the first frame's size becomes the padding and its full size the minimum size, so
        // layouts reserve the frame's natural size.
        setLeftWidth(keyFrame.getRegionWidth() / 2);
        setRightWidth(keyFrame.getRegionWidth() / 2);
        setTopHeight(keyFrame.getRegionHeight() / 2);
        setBottomHeight(keyFrame.getRegionHeight() / 2);
        setMinWidth(keyFrame.getRegionWidth());
        setMinHeight(keyFrame.getRegionHeight());
    }

    public void update(float dt){
        actionTimer += dt;
    }

    public void resetActionTimer(){
        actionTimer = 0;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height){
        // Width and height are ignored, and the frame is drawn at its region size; in NORMAL play
        // mode, a timer past the end keeps showing the last frame.
        keyFrame = animation.getKeyFrame(actionTimer);
        batch.draw(keyFrame, x, y, keyFrame.getRegionWidth(), keyFrame.getRegionHeight());
    }
}
