/*
 * Shows an Animation through a scene2d Image. The constructor seeds the drawable with frame zero,
 * and each act call swaps in the key frame for the accumulated time while active is true.
 */
package com.symetra.Tools;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedImage extends Image {
    protected Animation animation = null;
    private float stateTime = 0;
    private boolean loop = false;
    public boolean active = true;

    public AnimatedImage(Animation animation, boolean loop){
        super((TextureRegion) animation.getKeyFrame(0));
        this.animation = animation;
        this.loop = loop;
    }

    public void setAnimation(Animation animation, boolean loop){
        this.stateTime = 0;
        this.animation = animation;
        this.loop = loop;
    }

    public void resetAnimation(){
        this.stateTime = 0;
    }

    @Override
    public void act(float delta) {
        if(active) {
            ((TextureRegionDrawable) getDrawable()).setRegion((TextureRegion) animation.getKeyFrame(stateTime += delta, loop));
            super.act(delta);
        }
    }
}
