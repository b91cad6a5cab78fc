/*
 * A hero projectile that flies straight, or toward interceptTarget when one is set, as a
 * gravity-free sensor dealing type-2 damage of 20. It dies in two stages: preDestroy stops it,
 * changes its collision category, plays an optional sound and swaps to the dead animation, and
 * update calls destroy once that animation has finished. It is also destroyed at once when
 * liveTime runs out or when it gets a full viewport width or height away from the camera.
 */
package com.symetra.Objects;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class B_HeroBlast extends _Bullet {
    private Animation<TextureRegion> bulletAnimation;
    private Animation<TextureRegion> bulletDeadAnimation;
    private Animation<TextureRegion> currentAnimation;
    private float actionTimer;

    /**
     * Set once by preDestroy; it blocks a second run and tells update to wait for the dead
     * animation.
     */
    private boolean preDestroy = false;

    /**
     * Base volume, multiplied in preDestroy by the user's sound and sound-effects settings.
     */
    public float soundVolume;
    public Sound sound;
    private long nextSoundId;

    public B_HeroBlast(PlayScreen playScreen, float x, float y, boolean fireRight, _Body parent, Sound sound, float soundVolume) {
        super(playScreen, x, y, fireRight, parent);

        damage = 20;
        this.sound = sound;
        this.soundVolume = soundVolume;
        damageType = 2;

        bulletAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-bullet-idle"));
        bulletDeadAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-bullet-dead"));

        currentAnimation = bulletAnimation;

        actionTimer = 0f;

        setBounds(getX(), getY(), (Shiftboy.SQUARE_SIZE * 4f) / 100f , (Shiftboy.SQUARE_SIZE * 4f) / 100f);
    }

    @Override
    protected void createBullet() {
        BodyDef bdef = new BodyDef();
        // The body starts one and a half squares ahead of x on the firing side.
        float bx = fireRight ? getX() + ((Shiftboy.SQUARE_SIZE * 1.5f) / 100f) : getX() - ((Shiftboy.SQUARE_SIZE * 1.5f) / 100f);
        bdef.position.set(bx, getY());
        bdef.type = BodyDef.BodyType.DynamicBody;
        if (!world.isLocked()) {
            body = world.createBody(bdef);
        }

        FixtureDef fdef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(0.54f);
        fdef.filter.categoryBits = Shiftboy.HERO_DAMAGE_BIT;

        fdef.filter.maskBits = 6217;

        fdef.shape = shape;
        fdef.restitution = 1;
        fdef.friction = 0;
        fdef.isSensor = true;

        body.createFixture(fdef).setUserData(this);
        body.setGravityScale(0);

        shape.dispose();

        speed = 30f;

        if(interceptTarget != null) {
            velocity = interceptTarget(speed, interceptTarget, true);
        }
        else {
            // With no target, fireRight picks the sign: 30 or -30 along x, with no vertical speed.
            velocity = new Vector2(fireRight ? speed : -speed, 0);
        }

        body.setLinearVelocity(velocity);
    }

    @Override
    public void update(float dt) {
        actionTimer += dt;

        // The margin is a whole V_WIDTH or V_HEIGHT in world units from the camera centre, twice
        // the half-viewport box that B_HeroBasic uses.
        if(!isSetToDestroy() && !isDestroyed() && ((liveTime != 0 && liveTime <= actionTimer) || getX() > playScreen.camera.position.x + (Shiftboy.V_WIDTH / 100f) || getX() < playScreen.camera.position.x - (Shiftboy.V_WIDTH / 100f) || getY() > playScreen.camera.position.y + (Shiftboy.V_HEIGHT / 100f) || getY() < playScreen.camera.position.y - (Shiftboy.V_HEIGHT / 100f))) {

            destroy(null);
        }

        if(isSetToDestroy() && !isDestroyed()) { actionTimer = 0; }

        // preDestroy reset actionTimer, so the dead animation is timed from the hit; once it
        // reports finished, the bullet is destroyed.
        if(preDestroy && bulletDeadAnimation.isAnimationFinished(actionTimer)) { destroy(null); }

        super.update(dt);

        if(!isSetToDestroy() && !isDestroyed()) {
            setPosition(body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2);

            // currentAnimation is the flying loop until preDestroy swaps in the dead animation;
            // looping is requested even then, so the end of the dead animation is only caught by
            // the check above.
            setRegion(currentAnimation.getKeyFrame(actionTimer, true));
        }
    }

    @Override
    public void draw(Batch batch) {

        // setUpTime delays drawing by that many draw calls and is counted down here.
        if (!isSetToDestroy() && setUpTime == 0) {
            super.draw(batch);
        }
        else if(setUpTime > 0) {
            setUpTime--;
        }
    }

    // Stops the bullet, disables its collisions and plays the dead animation before it is destroyed
    public void preDestroy(Object sender) {

        if(!preDestroy) {
            // Each fixture's category is replaced with NO_COLLISION while its mask stays as it
            // was.
            for (Fixture fixture : body.getFixtureList()) {
                Filter filter = fixture.getFilterData();
                filter.categoryBits = Shiftboy.NO_COLLISION;
                fixture.setFilterData(filter);
            }

            actionTimer = 0;
            body.setLinearVelocity(0, 0);

            currentAnimation = bulletDeadAnimation;

            if(sound != null) {
                // The played volume is the product of three factors, for example 0.8 base times
                // sound 1 times effects 0.5 gives 0.4.
                sound.play(soundVolume * playScreen.game.db.userInfo.sound * playScreen.game.db.userInfo.soundeffects);
            }

            preDestroy = true;
        }
    }

    @Override
    public void destroy(Object sender) {
        super.destroy(sender);
    }
}
