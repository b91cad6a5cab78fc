/*
 * A follower bot that floats behind the hero at a fixed horizontal offset. It lowers itself while
 * the hero slides and rises again when the slide ends. Its body is a gravity-free sensor that
 * collides with nothing; update steers it toward a target point beside the hero, either by copying
 * the hero's velocity, by gliding, or by snapping it into place. Its action, unless attacks are
 * stopped, plays a shot sound scaled by the user's volume settings and spawns a hero blast from
 * the hero's position.
 */
package com.symetra.Objects;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.symetra.Shiftboy;

public class F_TimeBot extends _Follower {
    /**
     * Horizontal distance kept from the hero; the target x is hero x minus this, so the bot stays
     * 1.0 units to the hero's left.
     */
    private static float followerX = 1.0f;
    private static float followerYDown = -0.1f;
    private static float followerYUp = 0.2f;
    /**
     * Current vertical offset from the hero: followerYUp normally, followerYDown while the hero
     * slides.
     */
    private float followerY = followerYUp;
    /**
     * Last sliding state seen, so a change in the hero's sliding can be detected in update.
     */
    private boolean heroIsSliding = false;
    private long nextSoundId;

    public Sound shootSound;
    public float shootSoundVolume;

    public F_TimeBot(Hero hero) {
        super(hero);
        IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-idle"));
        ActionAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-action"));
        ArriveAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-arrive"));
        DepartAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("timebot-depart"));

        setBounds(getX(), getY(), Shiftboy.SQUARE_SIZE * 4f / 100f, Shiftboy.SQUARE_SIZE * 4f / 100f);

        // Sound and volume come from the active follower station that set up this bot.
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
        // The category, the sensor flag and a gravity scale of 0 let the bot overlap the world
        // freely; it moves only by the velocities and transforms set here.
        vFixtureDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        vFixtureDef.shape = vShape;
        vFixtureDef.restitution = 1f;  //coefficient of restitution; c.o.r. = sqrt(bounce height / drop height)
        vFixtureDef.friction = 0;
        vFixtureDef.isSensor = true;

        body.createFixture(vFixtureDef).setUserData(this);

        body.setGravityScale(0);
        vShape.dispose();

        // Starts at the target point, keeping pace with the hero horizontally and not moving
        // vertically.
        body.setLinearVelocity(hero.body.getLinearVelocity().x, 0);
        body.setTransform(hero.body.getPosition().x - followerX, hero.body.getPosition().y + followerY, 0);
    }

    @Override
    public void update(float delta) {

        // Only a change in sliding starts a glide: a 2.5 units per second vertical velocity toward
        // the new offset.
        if (heroIsSliding != hero.heroIsSliding) {
            heroIsSliding = hero.heroIsSliding;

            if (hero.heroIsSliding) {
                body.setLinearVelocity(hero.body.getLinearVelocity().x, -2.5f);
                followerY = followerYDown;
            } else {
                body.setLinearVelocity(hero.body.getLinearVelocity().x, 2.5f);
                followerY = followerYUp;
            }
        }

        // The exact float comparison means any difference from the target point, however small,
        // runs the correction below.
        if (hero.body.getPosition().x - followerX != body.getPosition().x || hero.body.getPosition().y + followerY != body.getPosition().y ) {
            // While the hero rises or falls, the bot copies the hero's whole velocity so it moves
            // with the hero.
            if (hero.body.getLinearVelocity().y != 0 && hero.body.getLinearVelocity().y != body.getLinearVelocity().y) {
                body.setLinearVelocity(hero.body.getLinearVelocity().x, hero.body.getLinearVelocity().y);
            } else if (
                    body.getLinearVelocity().y > 0 && hero.body.getPosition().y + followerY < body.getPosition().y
                    || body.getLinearVelocity().y < 0 && hero.body.getPosition().y + followerY > body.getPosition().y) {
                // A glide that has passed its target height ends here with a snap to the target
                // point and zero vertical speed, e.g. sliding down to 0.1 below the hero.
                body.setLinearVelocity(hero.body.getLinearVelocity().x, 0);
                body.setTransform(hero.body.getPosition().x - followerX, hero.body.getPosition().y + followerY, 0);
            } else if (hero.body.getPosition().x - followerX != body.getPosition().x) {
                // A gliding bot keeps its own height, so the glide above is not cut short.
                body.setTransform(hero.body.getPosition().x - followerX, body.getLinearVelocity().y == 0 ? hero.body.getPosition().y + followerY : body.getPosition().y, 0);
            }
        }

        // Runs the shared follower update after this bot's own position handling.
        super.update(delta);
    }

    @Override
    public void action() {
        // With attacks stopped, the action is skipped entirely, including the parent's action
        // handling.
        if (!playScreen.stopAttack) {
            super.action();
            // The final volume is the station volume multiplied by the user's sound and
            // sound-effects settings.
            shootSound.play(shootSoundVolume * playScreen.game.db.userInfo.sound * playScreen.game.db.userInfo.soundeffects);
            // The blast starts at the hero's position and takes the hero's facing from
            // runningRight, not the bot's position.
            levelCreator.setHeroBullets(new B_HeroBlast(playScreen, hero.body.getPosition().x, hero.body.getPosition().y, hero.runningRight, null, activeFollowerStation.deadSound, activeFollowerStation.deadSoundVolume));
        }
    }

    @Override
    public void draw(Batch batch) {
        // Once destroyed, the bot is no longer drawn.
        if (!isDestroyed()) {
            super.draw(batch);
        }
    }
}
