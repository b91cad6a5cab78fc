/*
 * Defines a weapon named Critical that adds four sensor fixtures around the hero but never begins
 * an attack itself, since attackStart always returns false. The constructor sets the standard
 * damage and timings and gives each animation an empty frame array at 0.04 seconds per frame.
 * update counts timeToResetAttack down each frame and, once it is at or below zero, clears
 * attackCount. attackEnd sets the sensors at indices 5 to 8 back to NO_COLLISION, and destroy
 * removes them from 8 down to 5; both expect the four sensors created here to occupy those
 * indices.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class W_LightsaberCritical2 extends _Weapon {

    private Animation<TextureRegion> attackAnimationLeftRight;
    private Animation<TextureRegion> attackAnimationTop;
    private Animation<TextureRegion> attackAnimationBottom;

    private Animation<TextureRegion> specialAttackAnimationLeftRight;
    private Animation<TextureRegion> specialAttackAnimationTop;
    private Animation<TextureRegion> specialAttackAnimationBottom;

    private boolean specialAttack = false;
    /**
     * The constructor copies these standard values into the inherited damage, attackDuration and
     * attackCooldown.
     */
    private int standardDamage = 50;
    private float standardAttackDuration = 0.2f;
    private float standardAttackCooldown = 0.12f;

    private int specialDamage = 200;
    private float specialAttackDuration = 0.2f;
    private float specialAttackCooldown = 0.12f;

    public float resetAttackTime = 1f; //Tempo para resetar o ataque
    /**
     * Starts equal to resetAttackTime, 1 second, and update only ever decreases it.
     */
    public float timeToResetAttack = resetAttackTime; //Tempo atual para resetar o ataque

    public int attackCount = 0; //Quantidade de ataques atual
    public int repeatSpecialAttack = 2; //Quantidade de repeticoes para o ataque especial

    /**
     * Set back to false on each attackEnd.
     */
    private boolean resetAttackTimeActive = false; //A contagem de reinicio do ataque foi iniciado

    private int spConsummation;

    private LevelCreator levelCreator;

    public W_LightsaberCritical2(PlayScreen screen, Hero hero) {
        super(screen, hero);

        this.damage = standardDamage;
        this.attackDuration = standardAttackDuration;
        this.attackCooldown = standardAttackCooldown;
        this.name = "Critical";
        this.spConsummation = 0;

        this.weaponType = weaponTypes.SOLID;

        this.levelCreator = screen.getLevelCreator();

        //Standard Attack
        //Animacao Standard Lightsaber
        this.attackAnimationLeftRight = new Animation<TextureRegion>(0.04f, new Array<TextureRegion>());
        // Each animation is built with 0.04 seconds per frame and an empty frame array, so it
        // holds no frames.
        this.attackAnimationTop = new Animation<TextureRegion>(0.04f, new Array<TextureRegion>());
        this.attackAnimationBottom = new Animation<TextureRegion>(0.04f, new Array<TextureRegion>());

        // The side animation is the one exposed as the inherited attackAnimation.
        this.attackAnimation = this.attackAnimationLeftRight;

        //Special Attack
        this.specialAttackAnimationLeftRight = new Animation<TextureRegion>(0.04f, new Array<TextureRegion>());
        this.specialAttackAnimationTop = new Animation<TextureRegion>(0.04f, new Array<TextureRegion>());
        this.specialAttackAnimationBottom = new Animation<TextureRegion>(0.04f, new Array<TextureRegion>());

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
        // Left box, from 2 squares left to 0.125 right and from 0.875 below to 1.25 above; each
        // coordinate is scaled by SQUARE_SIZE and then by 0.01 into world units.
        shape.set(new Vector2[]{new Vector2(0.125f * Shiftboy.SQUARE_SIZE, 1.25f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(-2f * Shiftboy.SQUARE_SIZE, 1.25f * Shiftboy.SQUARE_SIZE).scl(0.01f),
                new Vector2(0.125f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(-2f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f)});
        weaponDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        // All four sensors share this mask and start in NO_COLLISION, so they register nothing
        // until their category is changed.
        weaponDef.filter.maskBits = 6217;
        weaponDef.shape = shape;
        weaponDef.isSensor = true;

        hero.body.createFixture(weaponDef).setUserData(hero);

        // Box2D keeps its own copy of the shape, so it is disposed as soon as the fixture exists.
        shape.dispose();

        weaponDef = new FixtureDef();
        shape = new PolygonShape();
        // Right box, lower and shorter than the left one: from 0.8125 below to 0.75 above,
        // reaching 2 squares to the right.
        shape.set(new Vector2[]{new Vector2(-0.125f * Shiftboy.SQUARE_SIZE, 0.75f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(2f * Shiftboy.SQUARE_SIZE, 0.75f * Shiftboy.SQUARE_SIZE).scl(0.01f),
                new Vector2(-0.125f * Shiftboy.SQUARE_SIZE, -0.8125f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(2f * Shiftboy.SQUARE_SIZE, -0.8125f * Shiftboy.SQUARE_SIZE).scl(0.01f)});
        weaponDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        weaponDef.filter.maskBits = 6217;
        weaponDef.shape = shape;
        weaponDef.isSensor = true;

        hero.body.createFixture(weaponDef).setUserData(hero);

        shape.dispose();

        weaponDef = new FixtureDef();
        shape = new PolygonShape();
        // Top box, 0.9375 squares to each side, from 0.875 below to 2.625 above.
        shape.set(new Vector2[]{new Vector2(-0.9375f * Shiftboy.SQUARE_SIZE, 2.625f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(0.9375f * Shiftboy.SQUARE_SIZE, 2.625f * Shiftboy.SQUARE_SIZE).scl(0.01f),
                new Vector2(-0.9375f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(0.9375f * Shiftboy.SQUARE_SIZE, -0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f)});
        weaponDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        weaponDef.filter.maskBits = 6217;
        weaponDef.shape = shape;
        weaponDef.isSensor = true;

        hero.body.createFixture(weaponDef).setUserData(hero);

        shape.dispose();


        weaponDef = new FixtureDef();
        shape = new PolygonShape();
        // Bottom box, the top box flipped: from 0.875 above to 2.625 below.
        shape.set(new Vector2[]{new Vector2(-0.9375f * Shiftboy.SQUARE_SIZE, 0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(0.9375f * Shiftboy.SQUARE_SIZE, 0.875f * Shiftboy.SQUARE_SIZE).scl(0.01f),
                new Vector2(-0.9375f * Shiftboy.SQUARE_SIZE, -2.625f * Shiftboy.SQUARE_SIZE).scl(0.01f), new Vector2(0.9375f * Shiftboy.SQUARE_SIZE, -2.625f * Shiftboy.SQUARE_SIZE).scl(0.01f)});
        weaponDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        weaponDef.filter.maskBits = 6217;
        weaponDef.shape = shape;
        weaponDef.isSensor = true;

        hero.body.createFixture(weaponDef).setUserData(hero);

        shape.dispose();

    }

    @Override
    public void update(float delta) {
        // At a delta of 0.016, 62 updates leave 0.008, the 63rd takes the timer to -0.008, and the
        // call after that clears attackCount. From then on, each update clears any positive
        // attackCount until the timer is raised again.
        if(timeToResetAttack > 0)
            timeToResetAttack -= delta;
        else if(attackCount > 0)
            attackCount = 0;

    }

    /**
     * Ao iniciar a habilidade
     * Retorne True para iniciar a habilidade
     * @param direction
     */
    @Override
    public boolean attackStart(int direction) {

        // Always refuses, so this weapon never begins an attack through this call.
        return false;
    }

    /**
     * Ao acabar a animacao dessa habilidade
     * @param attackProgress
     */
    @Override
    public boolean attackEnd(float attackProgress) {

        // Runs in full on every call, with no guard, and returns true each time.
        resetAttackTimeActive = false;
        Fixture weaponFixture;
        Filter newFilter;
        // Indices 6, 5, 7 and 8 are reset out of order, but each gets the same NO_COLLISION
        // category, so the order has no effect.
        weaponFixture = hero.body.getFixtureList().get(6);
        newFilter = weaponFixture.getFilterData();
        newFilter.categoryBits = Shiftboy.NO_COLLISION;
        weaponFixture.setFilterData(newFilter);

        weaponFixture = hero.body.getFixtureList().get(5);
        newFilter = weaponFixture.getFilterData();
        newFilter.categoryBits = Shiftboy.NO_COLLISION;
        weaponFixture.setFilterData(newFilter);

        weaponFixture = hero.body.getFixtureList().get(7);
        newFilter = weaponFixture.getFilterData();
        newFilter.categoryBits = Shiftboy.NO_COLLISION;
        weaponFixture.setFilterData(newFilter);

        weaponFixture = hero.body.getFixtureList().get(8);
        newFilter = weaponFixture.getFilterData();
        newFilter.categoryBits = Shiftboy.NO_COLLISION;
        weaponFixture.setFilterData(newFilter);

        return true;

    }

    @Override
    public void destroy() {

        Fixture weaponFixture;

        // Destroys from index 8 down, so removing a fixture does not shift the lower indices still
        // to be fetched.
        weaponFixture = hero.body.getFixtureList().get(8);
        hero.body.destroyFixture(weaponFixture);

        weaponFixture = hero.body.getFixtureList().get(7);
        hero.body.destroyFixture(weaponFixture);

        weaponFixture = hero.body.getFixtureList().get(6);
        hero.body.destroyFixture(weaponFixture);

        weaponFixture = hero.body.getFixtureList().get(5);
        hero.body.destroyFixture(weaponFixture);
    }

    @Override
    public void attackRepeat() {
    }

    @Override
    public void bulletInterception(_Bullet bullet) {
    }

}
