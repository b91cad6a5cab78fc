/*
 * Plays a one-shot jump effect next to the hero. showAnimatedEffect restarts the timer and moves a
 * sensor body beside the hero, and update and draw both run only while isActive holds. isActive
 * itself switches the effect to Idle once the action animation has finished, so the effect stops
 * until it is shown again.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.symetra.Shiftboy;

public class AE_HeroJump extends _AnimatedEffects {
    private static float positionX = -0.64f;
    private static float positionY = -0.25f;
    protected Hero hero;

    public AE_HeroJump(Hero hero) {
        super(hero.playScreen, hero.playScreen.getLevelCreator());
        this.hero = hero;
        IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("EffectHeroJumpAction"));
        ActionAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("EffectHeroJumpAction"));
        // Starts in Action rather than Idle, so the effect can play before showAnimatedEffect is
        // first called.
        currentAction = Action.Action;
    }

    @Override
    protected void createAnimatedEffect() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(0, 0);
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(34 / Shiftboy.SCREEN_SCALE / 100f);
        body = world.createBody(bodyDef);

        fixtureDef.filter.categoryBits = Shiftboy.NO_COLLISION;

        fixtureDef.shape = circleShape;
        fixtureDef.restitution = 1f;
        fixtureDef.friction = 0f;
        fixtureDef.isSensor = true;
        body.createFixture(fixtureDef).setUserData(this);
        body.setGravityScale(0);
        circleShape.dispose();
        body.setTransform(0, 0, 0);
    }

    @Override
    public void showAnimatedEffect() {
        this.actionTimer = 0.0f;
        currentAction = Action.Action;
        // positionX is negative, so subtracting it moves the effect right: a hero at (2, 3) puts
        // it at (2.64, 2.75).
        body.setTransform(hero.body.getPosition().x-positionX, hero.body.getPosition().y+positionY, 0);
    }

    @Override
    public void hideAnimatedEffect() {
        currentAction = Action.Idle;
    }

    @Override
    public void update(float dt) {
        if(isActive()) {
            super.update(dt);
        }
    }

    @Override
    public void draw(Batch batch) {
        if (isActive()) {
            super.draw(batch);
        }
    }

    public boolean isActive() {
        if(currentAction == Action.Idle) {
            return false;
        }
        // Finishing the animation hides the effect here, as a side effect of the check; a null
        // ActionAnimation never finishes and keeps the effect active.
        if(currentAction == Action.Action && ActionAnimation != null && ActionAnimation.isAnimationFinished(actionTimer)) {
            hideAnimatedEffect();
            return false;
        }
        return true;
    }

}
