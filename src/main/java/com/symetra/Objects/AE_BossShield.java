/*
 * Shows a shield animation on the active boss and keeps a sensor body over it while the shield
 * runs. showAnimatedEffect starts it, and update moves the body onto playScreen.hero.activeBoss
 * every frame. Once currentAction is back at Idle, the next update calls shieldEnd, which parks
 * the body at the origin and resets the timer.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AE_BossShield extends _AnimatedEffects {
    /**
     * Set when the shield starts and cleared by shieldEnd; unlike isActive, it stays true for the
     * one update that notices the return to Idle.
     */
    boolean active = false;

    public AE_BossShield(PlayScreen playScreen, LevelCreator levelCreator) {
        super(playScreen, levelCreator);
        ActionAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("ironspike-shield"));
        this.actionTimer = 0.0f;
        currentAction = Action.Idle;
    }

    @Override
    protected void createAnimatedEffect() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(0, 0);
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape polygonShape = new PolygonShape();
        // A square 9 squares wide, centred on the body: after the 1/100 scale its corners sit at
        // ±0.045·SQUARE_SIZE world units.
        polygonShape.set(new Vector2[] {
                new Vector2(-4.5f*Shiftboy.SQUARE_SIZE, -4.5f*Shiftboy.SQUARE_SIZE).scl(1 / 100f),
                new Vector2(-4.5f*Shiftboy.SQUARE_SIZE, 4.5f*Shiftboy.SQUARE_SIZE).scl(1 / 100f),
                new Vector2(4.5f*Shiftboy.SQUARE_SIZE, -4.5f*Shiftboy.SQUARE_SIZE).scl(1 / 100f),
                new Vector2(4.5f*Shiftboy.SQUARE_SIZE, 4.5f*Shiftboy.SQUARE_SIZE).scl(1 / 100f)
        });
        body = world.createBody(bodyDef);

        fixtureDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        fixtureDef.shape = polygonShape;
        fixtureDef.restitution = 1f;
        fixtureDef.friction = 0f;
        // A sensor in the NO_COLLISION category, so it never pushes other bodies.
        fixtureDef.isSensor = true;
        body.createFixture(fixtureDef).setUserData(this);
        body.setGravityScale(0);
        polygonShape.dispose();
        body.setTransform(0, 0, 0);
    }

    public void changePosition(float x, float y) {
        body.setTransform(x, y, 0);
    }

    @Override
    public void showAnimatedEffect() {
        // Ignored while already in Action, so repeated calls do not restart the shield; nextAction
        // is set to Idle as the state that follows.
        if(currentAction != Action.Action) {
            active = true;
            currentAction = Action.Action;
            nextAction = Action.Idle;
        }
    }

    @Override
    public void hideAnimatedEffect() {
        currentAction = Action.Idle;
    }

    @Override
    public void update(float dt) {
        if(active) {
            if (isActive()) {
                // activeBoss must be non-null for as long as the shield is running.
                body.setTransform(playScreen.hero.activeBoss.body.getPosition().x, playScreen.hero.activeBoss.body.getPosition().y, 0);
                super.update(dt);
            } else {
                shieldEnd();
            }
        }
    }

    @Override
    public void draw(Batch batch) {
        if (isActive()) {
            // Skips drawing while actionTimer is still 0, as it is right after shieldEnd.
            if(actionTimer > 0) {
                super.draw(batch);
            }
        }
    }

    public boolean isActive() {
        if(currentAction == Action.Idle) {
            return false;
        }
        return true;
    }

    public void shieldEnd() {
        hideAnimatedEffect();
        // Parks the body at the origin, so the sensor stays away from the boss until the next
        // start.
        body.setTransform(0, 0, 0);
        this.actionTimer = 0.0f;
        this.active = false;
    }
}
