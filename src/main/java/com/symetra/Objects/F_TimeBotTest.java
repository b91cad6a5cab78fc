/*
 * A follower variant with the time bot's animations, sound and blast action, but different
 * movement. It floats 13 units ahead of the hero and bobs in a 2-unit vertical band. On its first
 * correction it records its current height as the bottom of the band and starts rising. After
 * that, it reverses its vertical velocity each time it leaves the band, and otherwise matches the
 * hero's horizontal speed.
 */
package com.symetra.Objects;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.symetra.Shiftboy;

public class F_TimeBotTest extends _Follower {
    /**
     * Negative, so the target x of hero x minus this lies 13 units to the hero's right.
     */
    private static float followerX = -13.0f;
    private static float followerYDown = -0.1f;
    private static float followerYUp = 0.2f;
    private float followerY = followerYUp;
    private boolean heroIsSliding = false;
    private long nextSoundId;

    /**
     * Bounds of the bobbing band and the starting vertical speed. A minY of 0 is treated as not
     * yet set.
     */
    float minY = 0, maxY = 0, speedY = 1;

    public Sound shootSound;
    public float shootSoundVolume;

    public F_TimeBotTest(Hero hero) {
        super(hero);
        IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-idle"));
        ActionAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-action"));
        ArriveAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-arrive"));
        DepartAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-depart"));

        setBounds(getX(), getY(), Shiftboy.SQUARE_SIZE * 4f / 100f, Shiftboy.SQUARE_SIZE * 4f / 100f);

        shootSound = activeFollowerStation.additionalActionSound;
        shootSoundVolume = activeFollowerStation.additionalActionSoundVolume;
    }

    @Override
    protected void createFollower() {
        BodyDef vBodyDef = new BodyDef();
        vBodyDef.position.set(getX() + Shiftboy.SQUARE_SIZE / 100f, getY());
        vBodyDef.type = BodyDef.BodyType.DynamicBody;
        FixtureDef vFixtureDef = new FixtureDef();
        CircleShape vShape = new CircleShape();

        vShape.setRadius(.34f);

        body = world.createBody(vBodyDef);
        vFixtureDef.filter.categoryBits = 8;
        vFixtureDef.shape = vShape;
        vFixtureDef.restitution = 1f;  //coefficient of restitution; c.o.r. = sqrt(bounce height / drop height)
        vFixtureDef.friction = 0;
        vFixtureDef.isSensor = true;

        body.createFixture(vFixtureDef).setUserData(this);

        body.setGravityScale(0);
        vShape.dispose();

        body.setLinearVelocity(hero.body.getLinearVelocity().x, 0);
        // Starts at the hero-relative point. The bobbing band is fixed from the height the body
        // has at its first correction.
        body.setTransform(hero.body.getPosition().x - followerX, hero.body.getPosition().y + followerY, 0);
    }

    @Override
    public void update(float delta) {
        // The y test compares the raw offset followerY with the body's height, not with a height
        // relative to the hero.
        if (hero.body.getPosition().x - followerX != body.getPosition().x || followerY != body.getPosition().y ) {

            // Example: if the first correction finds the body at y = 3, the band becomes 3 to 5
            // and the bot starts rising at 1 unit per second.
            if (minY == 0) {
                minY = body.getPosition().y;
                maxY = body.getPosition().y + 2;
                body.setLinearVelocity(hero.body.getLinearVelocity().x, speedY);
            }

            // Leaving the band flips the vertical direction. The horizontal speed is also resynced
            // to the hero, so with the band 3 to 5 the bot turns back at just above 5 and just
            // below 3.
            if (minY > body.getPosition().y || maxY < body.getPosition().y) {
                body.setLinearVelocity(hero.body.getLinearVelocity().x, body.getLinearVelocity().y * -1);
            } else if (hero.body.getLinearVelocity().x != body.getLinearVelocity().x) {
                // Only the horizontal speed follows the hero. The current bobbing velocity is
                // kept.
                body.setLinearVelocity(hero.body.getLinearVelocity().x, body.getLinearVelocity().y);
            }
        }

        super.update(delta);
    }

    @Override
    public void action() {
        // Unlike F_TimeBot, this variant does not check stopAttack, so the sound and blast happen
        // on every action.
        super.action();
        shootSound.play(shootSoundVolume * playScreen.game.db.userInfo.sound * playScreen.game.db.userInfo.soundeffects);
        levelCreator.setHeroBullets(new B_HeroBlast(playScreen, hero.body.getPosition().x, hero.body.getPosition().y, hero.runningRight, null, activeFollowerStation.deadSound, activeFollowerStation.deadSoundVolume));
    }

    @Override
    public void draw(Batch batch) {
        if (!isDestroyed()) {
            super.draw(batch);
        }
    }
}
