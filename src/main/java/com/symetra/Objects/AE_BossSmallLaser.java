/*
 * A boss laser beam with a timed attack cycle; its id, from 1 to 6, picks which activeLaser flag
 * on the boss it clears. After showAnimatedEffect resets the timer, update runs the stages in
 * turn. At 0.74 s it starts the boss's Action animation, and at 1.14 s it switches the beam's
 * sensor to POSITION_BIT so it can touch the hero. If setAttack gave a positive time, it then
 * counts down to turning the fixture off, then to the despawn animation, and last to attackEnd.
 */
package com.symetra.Objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public class AE_BossSmallLaser extends _AnimatedEffects {
    private static float positionX = -0.64f;
    private static float positionY = -0.25f;

    /**
     * Seconds into the action at which the beam becomes harmful: 114/100 = 1.14. The 0.04 s margin
     * below turns the fixture off just before the despawn animation starts.
     */
    private float delayAttackTime = 114*1f/100;
    private float marginAttackTime = 4*1f/100;

    private float despawnTime = 21*1f/100;
    /**
     * Remaining seconds of the attack plus despawnTime. A value of -1 means no countdown, and the
     * beam then stays attacking until attackEnd is called.
     */
    private float attackTime = -1;

    public float attackPosition;

    public boolean attacking = false;

    public boolean preAttacking = false;

    private float preAttackingTime = 40*1f/100;

    private AO_BossSmallLaser boss;

    private int id = 0;

    public AE_BossSmallLaser(PlayScreen playScreen, LevelCreator levelCreator, AO_BossSmallLaser boss, int id) {
        super(playScreen, levelCreator);
        this.boss = boss;
        this.id = id;
        IdleAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("laser-small-action"));
        ActionAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("laser-small-action"));
        DeadAnimation = levelCreator.getTiledAnimation(levelCreator.getAnimationId("laser-small-despawn"));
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
        // A thin bar 32 squares long and 1 square high: its corners sit at ±0.16·SQUARE_SIZE by
        // ±0.005·SQUARE_SIZE world units.
        polygonShape.set(new Vector2[] {
                new Vector2(-16*Shiftboy.SQUARE_SIZE, -0.5f*Shiftboy.SQUARE_SIZE).scl(1 / 100f),
                new Vector2(-16*Shiftboy.SQUARE_SIZE, 0.5f*Shiftboy.SQUARE_SIZE).scl(1 / 100f),
                new Vector2(16*Shiftboy.SQUARE_SIZE, -0.5f*Shiftboy.SQUARE_SIZE).scl(1 / 100f),
                new Vector2(16*Shiftboy.SQUARE_SIZE, 0.5f*Shiftboy.SQUARE_SIZE).scl(1 / 100f),
        });
        body = world.createBody(bodyDef);

        fixtureDef.filter.categoryBits = Shiftboy.NO_COLLISION;
        fixtureDef.shape = polygonShape;
        fixtureDef.restitution = 1f;
        fixtureDef.friction = 0f;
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
        // Restarts the stage timer and makes sure the fixture starts out harmless; attacking and
        // preAttacking are reset in attackEnd, not here.
        this.actionTimer = 0.0f;
        currentAction = Action.Action;
        attackFixtureEnd();
    }

    @Override
    public void hideAnimatedEffect() {
        currentAction = Action.Idle;
    }

    public void setAttack(float attackPosition, float attackTime){
        // Example: setAttack(x, 1.0) stores 1.21. The fixture turns off with 0.25 left (0.96 s
        // into the countdown), the despawn animation starts at 0.21 and attackEnd runs at 0. A
        // time of 0 or less stores -1.
        if(attackTime > 0){
            this.attackTime = attackTime+despawnTime;
        }else{
            this.attackTime = -1;
        }
        this.attackPosition = attackPosition;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        // Only one branch runs per frame. If a long frame jumps past 1.14 s at once, the attack
        // starts first, and the pre-attack branch still fires on the next frame, since actionTimer
        // stays above 0.74.
        if(actionTimer >= delayAttackTime && !attacking) {
            attacking = true;
            Fixture fixture = body.getFixtureList().get(0);
            Filter filter = fixture.getFilterData();
            // Switching from NO_COLLISION to POSITION_BIT lets the beam touch the hero.
            filter.categoryBits = Shiftboy.POSITION_BIT;
            fixture.setFilterData(filter);
        } else if(actionTimer >= delayAttackTime-preAttackingTime && !preAttacking) {
            preAttacking = true;
            // Starts the boss's Action animation 0.40 s before the beam turns harmful, with Idle
            // set to follow.
            boss.currentAction = _ActiveObject.Action.Action;
            boss.nextAction = _ActiveObject.Action.Idle;
        }else if(attacking){
            // The countdown begins only once the beam is harmful, so the full cycle from show
            // lasts 1.14 s plus the stored attackTime.
            if(attackTime > 0){

                attackTime -= dt;

                if(attackTime-despawnTime-marginAttackTime <= 0){
                    attackFixtureEnd();
                }
                if(attackTime-despawnTime <= 0){
                    currentAction = Action.Dead;
                }
                if(attackTime <= 0){
                    attackEnd();
                }
            }
        }
    }

    @Override
    public void draw(Batch batch) {
        if (isActive()) {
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

    public void onHeroHit(Hero hero) {
        // The damage is twice hero.hp, truncated to int: an hp of 3 gives 6.
        hero.hit((int) (hero.hp * 2.0f));
    }

    public void attackEnd(){
        attacking=false;
        preAttacking=false;
        hideAnimatedEffect();
        attackPosition = 0f;
        attackFixtureEnd();
        body.setTransform(0, 0, 0);

        // An id outside 1 to 6 clears no flag on the boss.
        if(id == 1){
            boss.activeLaser1 = false;
        }else if(id == 2){
            boss.activeLaser2 = false;
        }else if(id == 3){
           boss.activeLaser3 = false;
        }else if(id == 4){
            boss.activeLaser4 = false;
        }else if(id == 5){
            boss.activeLaser5 = false;
        }else if(id == 6){
            boss.activeLaser6 = false;
        }
    }

    /**
     * Puts the sensor back into NO_COLLISION so the beam can no longer touch the hero, while the
     * body and its animation stay as they are.
     */
    public void attackFixtureEnd(){
        Fixture fixture = body.getFixtureList().get(0);
        Filter filter = fixture.getFilterData();
        filter.categoryBits = Shiftboy.NO_COLLISION;
        fixture.setFilterData(filter);
    }

}
