/*
 * Base for map effects such as the pin, which draws from an animation and stays centred on a body.
 * The constructor builds the body through createAnimatedEffect before any subclass constructor
 * runs. Each update then advances a two-state animation and moves the sprite onto the body.
 */
package com.symetra.Objects.map;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.symetra.Objects._Body;
import com.symetra.Screens.WorldMapScreen;

public abstract class _MapAnimatedEffects extends _Body {
    public WorldMapScreen worldMapScreen;

    private TextureRegion textureRegion;
    public Animation<TextureRegion> IdleAnimation;
    public Animation<TextureRegion> ActionAnimation;
    protected float actionTimer;

    //Object params
    public int setToDestroy = 0;


    public _MapAnimatedEffects(WorldMapScreen worldMapScreen) {
        this.worldMapScreen = worldMapScreen;
        // Runs before any subclass field initialisers or constructor body, so implementations can
        // use only worldMapScreen.
        createAnimatedEffect();
        // previousAction stays null, so the first update sees a change and starts the timer at 0.
        currentAction = Action.Idle;
    }

    protected abstract void createAnimatedEffect();

    public enum Action {
        Idle, Action
    }

    public Action previousAction;
    public Action currentAction;
    public Action nextAction;

    public void update(float dt) {
        if (currentAction == previousAction) {
            actionTimer += dt;
        } else {
            previousAction = currentAction;
            actionTimer = 0;
            textureRegion = null;
        }
        switch (currentAction) {
            case Idle:
                if (IdleAnimation != null) {
                    // Idle loops, while Action plays once and holds its last frame.
                    textureRegion = IdleAnimation.getKeyFrame(actionTimer, true);
                }
                break;
            case Action:
                if (ActionAnimation != null) {
                    textureRegion = ActionAnimation.getKeyFrame(actionTimer);
                }
                break;
        }
        if (textureRegion != null) {
            setRegion(textureRegion);
            setPosition(body.getPosition().x - getWidth() / 2f, body.getPosition().y - getHeight() / 2f);
            // Resizes to the frame only when the timer is 0, as on the pass that began a state.
            if (actionTimer == 0) {
                setBounds(getX(), getY(), textureRegion.getRegionWidth() / 100f, textureRegion.getRegionHeight() / 100f);
            }
        }
    }
}
