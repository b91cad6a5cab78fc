/*
 * A hero-side helper bullet that does not fly: its sensor body starts with zero velocity, and each
 * update moves it to a fixed spot just behind the hero. It deals type-2 damage of 20. When other
 * code sets changeAnimation, it switches from its idle loop to the action animation and goes back
 * to idle once that has played. It is destroyed when liveTime runs out or when it leaves a
 * half-viewport box around the camera, and drawing waits until setUpTime has counted down.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class B_HeroBasic extends _Bullet {

    /**
     * 0 shows the idle animation, 1 the action animation; changeAnimation is the request flag
     * update reads to switch to 1.
     */
    public int annimationType = 0;
    public boolean changeAnimation = false;
    public Animation<TextureRegion> bulletAnimation;
    public Animation<TextureRegion> attackAnimation;
    private float actionTimer;

    public B_HeroBasic(PlayScreen playScreen, float x, float y, boolean fireRight, _Body parent, int subType) {
        super(playScreen, x, y, fireRight, parent);

        damage = 20;
        damageType = 2;

        bulletAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-idle"));
        attackAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-action"));

        actionTimer = 0f;

        // Both sides are four squares, turned from pixels into world units by dividing by 100.
        setBounds(getX(), getY(), (Shiftboy.SQUARE_SIZE * 4f) / 100f , (Shiftboy.SQUARE_SIZE * 4f) / 100f);
    }

    @Override
    protected void createBullet() {

        BodyDef bdef = new BodyDef();
        // The body starts one square ahead of x on the firing side.
        float bx = fireRight ? getX() + (Shiftboy.SQUARE_SIZE / 100f) : getX() - (Shiftboy.SQUARE_SIZE / 100f);
        bdef.position.set(bx, getY());
        bdef.type = BodyDef.BodyType.DynamicBody;
        if (!world.isLocked()) {
            body = world.createBody(bdef);
        }

        FixtureDef fdef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(0.34f);
        fdef.filter.categoryBits = Shiftboy.HERO_DAMAGE_BIT;

        fdef.filter.maskBits = 4169;

        fdef.shape = shape;
        fdef.restitution = 1;
        fdef.friction = 0;
        fdef.isSensor = true;

        body.createFixture(fdef).setUserData(this);
        body.setGravityScale(0);

        shape.dispose();

        // velocity is still worked out, but the body itself is left at zero speed; update places
        // it with setTransform each frame instead.
        speed = 30f;

        if(interceptTarget != null) {
            velocity = interceptTarget(speed, interceptTarget, true);
        }
        else {
            velocity = new Vector2(speed, 0);
        }

        body.setLinearVelocity(new Vector2(0, 0));
    }

    @Override
    public void update(float dt) {

        float offsetY = 0.2f;

        // The anchor sits 0.2 above the hero body's centre, or 0.1 below it while the hero slides;
        // x is always 0.9 behind.
        if(playScreen.hero.heroIsSliding) { offsetY = -0.1f; }

        // keep the bot attached behind the hero
        body.setTransform(playScreen.hero.body.getPosition().x - 0.9f, playScreen.hero.body.getPosition().y + offsetY, 0);

        actionTimer += dt;

        // Limits are half the viewport each way from the camera centre, so a V_WIDTH of 400 gives
        // camera x plus or minus 2.0; a liveTime of 0 means no time limit.
        if(!isSetToDestroy() && !isDestroyed() && ((liveTime != 0 && liveTime <= actionTimer) || getX() > playScreen.camera.position.x + ((Shiftboy.V_WIDTH / 2f) / 100f) || getX() < playScreen.camera.position.x - ((Shiftboy.V_WIDTH / 2f) / 100f) || getY() > playScreen.camera.position.y + ((Shiftboy.V_HEIGHT / 2f) / 100f) || getY() < playScreen.camera.position.y - ((Shiftboy.V_HEIGHT / 2f) / 100f))) {

            destroy(null);
        }

        // While destruction is pending, the timer is held at zero.
        if(isSetToDestroy() && !isDestroyed()) { actionTimer = 0; }

        super.update(dt);

        if(!isSetToDestroy() && !isDestroyed()) {
            setPosition(body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2);

            // A pending request starts the action animation and a finished action animation
            // returns to idle; both restart the timer so the new animation plays from its first
            // frame.
            if(changeAnimation || (annimationType == 1 && attackAnimation.isAnimationFinished(actionTimer))) {
                actionTimer = 0;

                if(changeAnimation) { annimationType = 1; }
                else { annimationType = 0; }

                changeAnimation = false;
            }

            // The action animation is only shown while annimationType is 1 and it has not
            // finished; otherwise the idle loop is drawn.
            if(annimationType != 1 || attackAnimation.isAnimationFinished(actionTimer)) {
                setRegion(bulletAnimation.getKeyFrame(actionTimer, true));
            }
            else {
                setRegion(attackAnimation.getKeyFrame(actionTimer, true));
            }
        }
    }

    @Override
    public void draw(Batch batch) {

        // setUpTime counts draw calls to skip: each call decrements it instead of drawing, so a
        // value of 3 hides the sprite for three draws.
        if (!isSetToDestroy() && setUpTime == 0) {
            super.draw(batch);
        }
        else if(setUpTime > 0) {
            setUpTime--;
        }
    }

    @Override
    public void destroy(Object sender) {
        super.destroy(sender);
    }
}
