/*
 * Defines a physics projectile that spawns at a given point, or on the hero when given (0,0). Its
 * body is built by the subclass hook createBullet, and it is later removed from the Box2D world
 * through a counter: destroy or forceDestroy set the counter to 1, and update advances it until
 * the body is destroyed. interceptTarget returns a velocity aimed at a target, leading it for
 * guns.
 */
package com.symetra.Objects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.symetra.Screens.PlayScreen;
import com.symetra.Tools.LevelCreator;

public abstract class _Bullet extends _Body {

    public Vector2 velocity;
    protected boolean fireRight;
    public int setToDestroy;
    protected int setUpTime = 2;

    protected int damage = 1;
    protected float speed = 2;
    protected float liveTime = 0;
    protected float height = 0;
    protected int damageType = 1;

    private boolean destroyed;

    protected LevelCreator levelCreator;
    protected PlayScreen playScreen;
    protected World world;

    protected _Body interceptTarget;

    public _Bullet(PlayScreen playScreen, float bulletX, float bulletY, boolean fireRight, _Body interceptTarget) {
        this.fireRight = fireRight;

        this.world = playScreen.getWorld();
        this.playScreen = playScreen;
        this.interceptTarget = interceptTarget;
        this.levelCreator = playScreen.getLevelCreator();

        // An exact (0,0) means no spawn point was given, so a bullet asked to start at that world
        // coordinate also starts at the hero.
        if (bulletX == 0 && bulletY == 0) {
            bulletX = playScreen.hero.body.getPosition().x;
            bulletY = playScreen.hero.body.getPosition().y;
        }

        setPosition(bulletX, bulletY);

        // Runs after world, playScreen, levelCreator and the position are set, so the subclass can
        // use them when it builds the body.
        createBullet();
        setToDestroy = 0;
        destroyed = false;
    }

    public void update(float dt) {
        // A counter of 1 becomes 2 on the next update, and the body is destroyed on the update
        // after that; destroyed stops a second destroyBody call.
        if (setToDestroy == 2 && !destroyed) {
            destroyed = true;
            world.destroyBody(body);
        }else if (setToDestroy > 0) {
            setToDestroy++;
        }
    }
    public void destroy(Object object) {
        setToDestroy = 1;
    }
    public void forceDestroy() {
        setToDestroy = 1;
    }
    public boolean isDestroyed(){
        return destroyed;
    }
    public boolean isSetToDestroy() {
        return setToDestroy>0;
    }

    protected abstract void createBullet();

    public Vector2 interceptTarget( float speed, _Body target, boolean gun) {

        Vector2 replaceVector = target.replaceBulletOffset();
        float x = target.body.getPosition().x  + replaceVector.x;
        float y = target.body.getPosition().y + replaceVector.y;
        if (gun) {

            // For guns, flight time is distance over speed, and the aim moves by the target's
            // velocity times that time. For example, distance 5 at speed 2 gives 2.5, so a target
            // velocity of (1,0) shifts the aim 2.5 to the right.
            float distance = this.body.getPosition().dst(new Vector2(target.body.getPosition().x + replaceVector.x, target.body.getPosition().y + replaceVector.y));
            float time = distance/speed;
            float veloX = target.body.getLinearVelocity().x*time;
            float veloY = target.body.getLinearVelocity().y*time;
            x = target.body.getPosition().x  + replaceVector.x + veloX;
             y = target.body.getPosition().y + replaceVector.y + veloY;

        }
        // Points from the bullet to the aim point, then normalizes and scales so the returned
        // velocity has length speed; an aim point on the bullet itself leaves a zero vector.
        Vector2 currentAngle = new Vector2(x,y);
        currentAngle.sub(this.body.getPosition());
        currentAngle.nor();
        currentAngle.scl(speed);

        return  currentAngle;
    }

    public int getDamage(){
        return  damage;
    }
    public int getDamageType(){
        return damageType;
    }

    public float getBulletHeight(){
        return height;
    }
}
