/*
 * Implements a downward stomp attack for the hero. The constructor loads one tiled animation and
 * its offsets from the level data. createWeapon adds four sensor fixtures to the hero's body, each
 * starting in the NO_COLLISION category so it touches nothing. attackStart spends SP, locks the
 * controllers, arms the fixture at index 12 as HERO_DAMAGE_BIT and drives the hero down.
 * attackEnd, guarded by isAttaking, returns fixtures 9 to 12 to NO_COLLISION, restores the hero's
 * own fixtures 0 to 3 and may chain a slide. The index lookups expect the four sensors made here
 * to sit at 9 to 12, in creation order.
 */
package com.symetra.Objects;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

/**
 * Ataque de pisao: o heroi e impulsionado para baixo
 */
public class W_Lightsaber2 extends _Weapon {

    private Animation<TextureRegion> attackAnimationLeftRight;
    private Animation<TextureRegion> attackAnimationTop;
    private Animation<TextureRegion> attackAnimationBottom;

    /**
     * Offsets handed to the hero together with the stomp animation; both stay null when the level
     * has no HeroStomp id.
     */
    private Float attackAnimationBottomLeftOffset, attackAnimationBottomTopOffset;
    /**
     * Set by a successful attackStart and cleared by the first attackEnd after it, so the fixture
     * and slide restore in attackEnd runs once per stomp.
     */
    private boolean isAttaking = false;
    /**
     * SP cost that attackStart checks and subtracts; at 0, the check passes whenever currentSP is
     * zero or more.
     */
    private int spConsummation;

    private LevelCreator levelCreator;

    public W_Lightsaber2(PlayScreen screen, Hero hero) {
        super(screen, hero);

        this.damage = 80;
        this.attackDuration = 100.1f;
        this.attackRecovery = 0f;
        this.attackCooldown = 0f;
        this.spConsummation = 0;
        this.damageType = 2;

        this.weaponType = weaponTypes.SOLID;

        this.levelCreator = screen.getLevelCreator();

        //Animacao Stomp
        if (!levelCreator.getAnimationId("HeroStomp").equals("")) {
            // The same HeroStomp animation serves as both the side and the bottom animation; when
            // the id is empty, neither field is set and both stay null.
            this.attackAnimationLeftRight = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroStomp"));
            this.attackAnimationBottom = levelCreator.getTiledAnimation(levelCreator.getAnimationId("HeroStomp"));

            this.attackAnimationBottomLeftOffset = levelCreator.getTiledAnimationLeftOffset(levelCreator.getAnimationId("HeroStomp"));
            this.attackAnimationBottomTopOffset = levelCreator.getTiledAnimationTopOffset(levelCreator.getAnimationId("HeroStomp"));
        }

        // This is null when HeroStomp was not found, because the side animation was never
        // assigned.
        this.attackAnimation = this.attackAnimationLeftRight;

    }

    /**
     * Cria a arma como um fixture no Player
     * E necessario que tenha como userData o Player
     */
    @Override
    protected void createWeapon() {

        FixtureDef weaponDef;
        PolygonShape shape;

        weaponDef = new FixtureDef();
        shape = new PolygonShape();
        // Coordinates are in squares: each is multiplied by SQUARE_SIZE and then by 0.01, so 1.25
        // squares becomes 0.0125 times SQUARE_SIZE in world units. This box runs from 2.375
        // squares left of the body to 0.125 right, and from 0.875 below to 1.25 above. Box2D
        // builds the convex hull of the four points, so their order does not matter.
        shape.set(new Vector2[]{new Vector2(0.125f * Shiftboy.SQUARE_SIZE, 1.25f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(-2.375f * Shiftboy.SQUARE_SIZE, 1.25f * Shiftboy.SQUARE_SIZE).scl(0.01f),
                new Vector2(0.125f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(-2.375f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f)});
        // Every sensor starts in NO_COLLISION; attackStart swaps in HERO_DAMAGE_BIT only while a
        // stomp is live.
        weaponDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        weaponDef.filter.maskBits = 6473;
        weaponDef.shape = shape;
        weaponDef.isSensor = true;

        hero.body.createFixture(weaponDef).setUserData(hero);

        // Box2D copies the shape into the fixture, so the shape can be released at once and the
        // variable reused for the next box.
        shape.dispose();

        weaponDef = new FixtureDef();
        shape = new PolygonShape();
        // Mirror of the first box, reaching 2.375 squares to the right.
        shape.set(new Vector2[]{new Vector2(-0.125f * Shiftboy.SQUARE_SIZE, 1.25f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(2.375f * Shiftboy.SQUARE_SIZE, 1.25f * Shiftboy.SQUARE_SIZE).scl(0.01f),
                new Vector2(-0.125f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(2.375f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f)});
        weaponDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        weaponDef.filter.maskBits = 6473;
        weaponDef.shape = shape;
        weaponDef.isSensor = true;

        hero.body.createFixture(weaponDef).setUserData(hero);

        shape.dispose();

        weaponDef = new FixtureDef();
        shape = new PolygonShape();
        // Box above the hero, 0.9375 squares to each side, from 0.875 below to 2.625 above.
        shape.set(new Vector2[]{new Vector2(-0.9375f * Shiftboy.SQUARE_SIZE, 2.625f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(0.9375f * Shiftboy.SQUARE_SIZE, 2.625f * Shiftboy.SQUARE_SIZE).scl(0.01f),
                new Vector2(-0.9375f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(0.9375f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f)});
        weaponDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        weaponDef.filter.maskBits = 6473;
        weaponDef.shape = shape;
        weaponDef.isSensor = true;

        hero.body.createFixture(weaponDef).setUserData(hero);

        shape.dispose();


        weaponDef = new FixtureDef();
        shape = new PolygonShape();
        // Box under the hero, shifted right: x from 0.0625 to 0.9375 squares, y from 0.5 to 2.0625
        // below the body. As the fourth sensor created, it is expected at index 12, the one
        // attackStart arms.
        shape.set(new Vector2[]{new Vector2(0.0625f * Shiftboy.SQUARE_SIZE, -0.5f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(0.9375f * Shiftboy.SQUARE_SIZE, -0.5f * Shiftboy.SQUARE_SIZE).scl(0.01f),
                new Vector2(0.0625f * Shiftboy.SQUARE_SIZE, -2.0625f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(0.9375f * Shiftboy.SQUARE_SIZE, -2.0625f * Shiftboy.SQUARE_SIZE).scl(0.01f)});
        weaponDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        weaponDef.filter.maskBits = 6473;
        weaponDef.shape = shape;
        weaponDef.isSensor = true;

        hero.body.createFixture(weaponDef).setUserData(hero);

        shape.dispose();

    }

    /**
     * Ao iniciar a habilidade
     * Retorne True para iniciar a habilidade
     *
     * @param direction
     */
    @Override
    public boolean attackStart(int direction) {

        // When SP is short, nothing changes and the false result means the stomp does not begin.
        if (playScreen.hero.currentSP < spConsummation)
            return false;

        // Copy the hero's last ground values into the stomp fields at the moment the stomp begins.
        playScreen.hero.lastStompGround = playScreen.hero.lastGround;
        playScreen.hero.lastStompBGround = playScreen.hero.lastBGround;
        playScreen.hero.currentSP -= spConsummation;
        isAttaking = true;
        // Controllers stay locked until attackEnd, which unlocks them only if heroFinish is not
        // set; the pressed states are cleared so no press carries over into the stomp.
        playScreen.stopControllers = true;

        playScreen.controller.setJumpPressed(false);
        playScreen.controller.setHardAttackPressed(false);
        playScreen.controller.setBlastPressed(false);
        playScreen.controller.setSlidePressed(false);

        // Knockback values are written on every start rather than once in the constructor.
        this.knockbackDuration = 0.1f;
        this.knockbackImpulseX = 0.10F;
        this.knockbackImpulseY = 0.10F;

        playScreen.hero.heroAttack = attackAnimationBottom;
        playScreen.hero.heroAttackAnimationLeftOffset = attackAnimationBottomLeftOffset;
        playScreen.hero.heroAttackAnimationTopOffset = attackAnimationBottomTopOffset;

        // Only index 12, the box under the hero, becomes a damage fixture; the side and top
        // sensors stay NO_COLLISION.
        Fixture weaponFixture = hero.body.getFixtureList().get(12);
        Filter newFilter = weaponFixture.getFilterData();
        newFilter.categoryBits = Shiftboy.HERO_DAMAGE_BIT;
        weaponFixture.setFilterData(newFilter);

        attackType = 5;

        // Zeroing the vertical speed first lets the impulse start from rest, so the stomp speed
        // does not depend on how fast the hero was already rising or falling.
        playScreen.hero.body.setLinearVelocity(playScreen.hero.body.getLinearVelocity().x, 0f); //Quebra a queda
        // Straight-down impulse of 0.30625 times SQUARE_SIZE, applied at the body position and
        // waking the body.
        playScreen.hero.body.applyLinearImpulse(0, -0.30625f * Shiftboy.SQUARE_SIZE, playScreen.hero.body.getPosition().x, playScreen.hero.body.getPosition().y, true);

        // attackEnd sets this sound back to null.
        hero.attackSound = playScreen.game.getAssetManager().get("audio/sounds/KICK.wav", Sound.class);

        return true;
    }

    /**
     * Ao acabar a animacao dessa habilidade
     *
     * @param attackProgress
     */
    @Override
    public boolean attackEnd(float attackProgress) {

        // Cleared on every call, whether or not a stomp was running.
        playScreen.rdyToSlide = false;

        // The restore runs only once per stomp; a repeated call skips straight to the controller
        // and heroIsAttack resets below.
        if (isAttaking) {
            isAttaking = false;
            Fixture weaponFixture;
            Filter newFilter;
            // All four sensors return to NO_COLLISION, covering index 12 that attackStart armed.
            weaponFixture = hero.body.getFixtureList().get(9);
            newFilter = weaponFixture.getFilterData();
            newFilter.categoryBits = Shiftboy.NO_COLLISION;
            weaponFixture.setFilterData(newFilter);

            weaponFixture = hero.body.getFixtureList().get(10);
            newFilter = weaponFixture.getFilterData();
            newFilter.categoryBits = Shiftboy.NO_COLLISION;
            weaponFixture.setFilterData(newFilter);

            weaponFixture = hero.body.getFixtureList().get(11);
            newFilter = weaponFixture.getFilterData();
            newFilter.categoryBits = Shiftboy.NO_COLLISION;
            weaponFixture.setFilterData(newFilter);

            weaponFixture = hero.body.getFixtureList().get(12);
            newFilter = weaponFixture.getFilterData();
            newFilter.categoryBits = Shiftboy.NO_COLLISION;
            weaponFixture.setFilterData(newFilter);

            // Reset the hero's own fixtures: 0 to HERO_BIT, 1 to NO_COLLISION, 2 and 3 to
            // HERO_FEET_BIT.
            weaponFixture = hero.body.getFixtureList().get(2);
            newFilter = weaponFixture.getFilterData();
            newFilter.categoryBits = Shiftboy.HERO_FEET_BIT;
            weaponFixture.setFilterData(newFilter);

            weaponFixture = hero.body.getFixtureList().get(0);
            newFilter = weaponFixture.getFilterData();
            newFilter.categoryBits = Shiftboy.HERO_BIT;
            weaponFixture.setFilterData(newFilter);

            weaponFixture = hero.body.getFixtureList().get(1);
            newFilter = weaponFixture.getFilterData();
            newFilter.categoryBits = Shiftboy.NO_COLLISION;
            weaponFixture.setFilterData(newFilter);

            weaponFixture = hero.body.getFixtureList().get(3);
            newFilter = weaponFixture.getFilterData();
            newFilter.categoryBits = Shiftboy.HERO_FEET_BIT;
            weaponFixture.setFilterData(newFilter);

            // The else belongs to the inner if: with fast attack held, the hero slides only when
            // skipSlide is false and there is no platform; otherwise the press is cleared. Without
            // fast attack held, nothing happens here.
            if (playScreen.controller.isFastAttackPressed())
                if (!playScreen.skipSlide && hero.platform == null) {
                    hero.slide();
                }
                else
                    playScreen.controller.setFastAttackPressed(false);

            hero.attackSound = null;
        }

        // While heroFinish is set, the controllers stay locked.
        if (!playScreen.heroFinish)
            playScreen.stopControllers = false;

        hero.heroIsAttack = false;

        return true;
    }

    @Override
    public void destroy() {

        Fixture weaponFixture;

        // Fixtures are removed from the highest index down, so each removal leaves the lower
        // indices still to be fetched unchanged; going upward would shift later fixtures into the
        // freed slots.
        weaponFixture = hero.body.getFixtureList().get(12);
        hero.body.destroyFixture(weaponFixture);

        weaponFixture = hero.body.getFixtureList().get(11);
        hero.body.destroyFixture(weaponFixture);

        weaponFixture = hero.body.getFixtureList().get(10);
        hero.body.destroyFixture(weaponFixture);

        weaponFixture = hero.body.getFixtureList().get(9);
        hero.body.destroyFixture(weaponFixture);
    }

    @Override
    public void attackRepeat() {
    }

    @Override
    public void bulletInterception(_Bullet bullet) {
    }
}
