/*
 * Builds a sensor light from a rectangle map object that either sits still or bounces at constant
 * speed across the rectangle, and that the hero can knock out to be healed. The constructor picks
 * the start point and direction from the object's name or shape, reads size, heal, respawn,
 * durability, speed and delay, and creates a small kinematic circle. heroHit counts hits and, on
 * the breaking hit, heals the hero, switches the light off, and either leaves it to respawn or
 * marks the body for removal. update moves the body, carries out that removal and runs the respawn
 * timer. lightActive, setTodestroy, destroyed, respawnCount and currentRespawnTime link the two.
 */
package com.symetra.Objects;

import box2dLight.PointLight;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class DO_Lights extends _DamagingObject {

    private PointLight light;
    private boolean isStatic = false;

    private boolean setTodestroy =false; //Удаляет из мира и из памяти навсегда
    private boolean destroyed = false;   //Обьект удален из мира
    private boolean lightActive = true; //Деактивирует свет

    /**
     * Amount passed to hero.heal when the light breaks.
     */
    private int destroyHeal = 300;
    /**
     * Stored one higher than the property, so the property counts respawns; 0 means none.
     */
    private int respawnCount = 0;
    private float respawnTime = 0f;
    private float currentRespawnTime = 0f;
    /**
     * Hits allowed before the breaking one, stored as the property minus one and compared with
     * currentHits.
     */
    private int durability = 0;
    private int currentHits = 0;

    /** Анимации **/
    private AssetManager assetManager;
    /**
     * Built over an empty frame array; update sets the sprite region from it using actionTimer.
     */
    private Animation<TextureRegion> lightsAnimation;
    private float actionTimer;
    /**
     * Radius in map pixels, divided by 100 for the body and used to inset the rectangle's edges.
     */
    private float size;

    //movement
    public Vector2 velocity;
    private boolean isHorizontal;
    private boolean isRight;
    private boolean isTop;
    private float delay;
    private Vector2 startVelocity;

    public DO_Lights(PlayScreen screen, MapObject object) {
        super(screen, object);
        // The cast assumes a rectangle object; the movement bounds in update are read from this
        // rectangle.
        rectangle = ((RectangleMapObject) object).getRectangle();
        assetManager = (screen.getAssetManager());
        Array<TextureRegion> frames = new Array<>();

        lightsAnimation = new Animation<>(0.4f,frames);
        actionTimer = 0;

        //body
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape shape = new CircleShape();

        bodyDef.type = BodyDef.BodyType.KinematicBody;

        // Size 1 gives 6, size 3 gives 18, and any other or missing size gives 12; e.g. 6/16 =
        // 0.375 of SQUARE_SIZE.
        int size_int;
        if (object.getProperties().containsKey("size")){
            if ((Integer)object.getProperties().get("size") == 1) size_int = 6;
            else if ((Integer)object.getProperties().get("size") == 3) size_int = 18;
            else size_int = 12;}
        else {size_int = 12;}
        size = (size_int / 16f) * Shiftboy.SQUARE_SIZE;

        if (object.getProperties().containsKey("heal"))
            destroyHeal = ((Integer)object.getProperties().get("heal"));
        if (object.getProperties().containsKey("respawn_count")) {
            respawnCount = ((Integer) object.getProperties().get("respawn_count"));
            // Example: respawn_count 2 becomes 3, which allows two respawns before removal.
            if (respawnCount > 0) respawnCount++;
        }
        if (object.getProperties().containsKey("respawn_time")){
            respawnTime = ((Float) object.getProperties().get("respawn_time"));
        }
        if (object.getProperties().containsKey("durability")) {
            durability = ((Integer) object.getProperties().get("durability"));
            // Example: durability 3 becomes 2, so the third hit breaks the light; 0 or absent
            // means the first hit breaks it.
            if (durability > 0) durability -= 1;
        }

        float speed = 0.5f;
        if (object.getProperties().containsKey("speed")){
            speed = (Float) object.getProperties().get("speed");
        }


        // The name picks the start. light right starts at the right edge inset by size and moves
        // left. light left, or any wider-than-tall rectangle, starts at the left edge and moves
        // right. light top starts at the top and moves down. Anything else starts at the bottom
        // and moves up.
        if (object.getName().equals("light static")){
            bodyDef.position.set(((rectangle.getX() + rectangle.getWidth()/2)/100f), (rectangle.getY() + rectangle.getHeight()/2)/100f);
            velocity = new Vector2(0, 0);
            isHorizontal = true;
            isStatic = true;
        }
        else if (object.getName().equals("light right")){
            bodyDef.position.set(((rectangle.getX() + rectangle.getWidth() - size)/100f), (rectangle.getY() + rectangle.getHeight()/2)/100f);
            velocity = new Vector2(-speed, 0);
            isHorizontal = true;
            isRight = false;
        }
        else if (object.getName().equals("light left") || rectangle.getWidth() > rectangle.getHeight()){
            bodyDef.position.set(((rectangle.getX() + size)/100f), (rectangle.getY() + rectangle.getHeight()/2)/100f);
            velocity = new Vector2(speed, 0);
            isHorizontal = true;
            isRight = true;
        }
        else if (object.getName().equals("light top")){
            bodyDef.position.set((rectangle.getX() + rectangle.getWidth()/2)/100f, (rectangle.getY() + rectangle.getHeight() - size)/100f);
            velocity = new Vector2(0, -speed);
            isHorizontal = false;
            isTop = false;
        }
        else{
            bodyDef.position.set((rectangle.getX() + rectangle.getWidth()/2)/100f, (rectangle.getY() + size)/100f);
            velocity = new Vector2(0, speed);
            isHorizontal = false;
            isTop = true;
        }

        // Any delay key parks the velocity, even a delay of 0; for light static the parked vector
        // is zero.
        delay = 0;
        if (object.getProperties().containsKey("delay")){
            delay = (Float) object.getProperties().get("delay");
            startVelocity = velocity;
            velocity = new Vector2(0,0);
        }

        body = world.createBody(bodyDef);

        shape.setRadius(size/100f);
        fixtureDef.shape = shape;
        fixtureDef.restitution = 0f;//упругость
        fixtureDef.friction = 0f;//трение
        // As a sensor the fixture reports contacts but does not push the hero.
        fixtureDef.isSensor = true;
        createFixture = body.createFixture(fixtureDef);
        createFixture.setUserData(this);

        setCategoryFilter(Shiftboy.LIGHT_BIT);

        shape.dispose();

    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);
    }

    /**
     * Each call while the light is on counts a hit; the breaking hit resets currentHits, heals the
     * hero, turns the light off and lowers respawnCount. With respawnCount 3 and a respawn_time
     * set, the breaks take it to 2, 1, then 0, and the third break marks the body for removal;
     * with no respawn time the first break does.
     */
    public void heroHit(Object obj){
        if (lightActive) {
            if (durability == currentHits) {
                currentHits = 0;
                playScreen.hero.heal(destroyHeal);
                light.setActive(false);
                lightActive = false;
                if (respawnCount > 0 && respawnTime > 0){
                    respawnCount--;
                    currentRespawnTime = 0f;
                }
                if (respawnCount == 0 || respawnTime <= 0) setTodestroy = true;
            }
            else {
                currentHits++;
            }


            // отскок героя после удара сверху
            if (playScreen.hero.getWeapon().getAttackType() == 2 || (playScreen.hero.getWeapon().getAttackType() == 5 && !setTodestroy)){
                playScreen.hero.body.setLinearVelocity(playScreen.hero.body.getLinearVelocity().x,
                        (0));
                playScreen.hero.body.applyLinearImpulse(new Vector2(0.0f, Shiftboy.SQUARE_SIZE * 0.15625f), playScreen.hero.body.getWorldCenter(), true);
                playScreen.hero.getWeapon().setAttackType(0);
            }
            // A bullet that caused the hit is destroyed here unless already marked, with this
            // light passed as the cause.
            if (obj instanceof _Bullet){
                _Bullet bull = (_Bullet) obj;
                if (!bull.isSetToDestroy()){
                    bull.destroy(this);
                }
            }

        }
    }

    @Override
    public void update(float dt) {
        // Once the body is removed nothing below runs, the respawn timer included.
        if (!destroyed) {
            if (!playScreen.stopTime) {
                actionTimer += dt;
                //Dobavlyaem v nachale velocity
                if (!isStatic && actionTimer > delay && velocity.x == 0 && velocity.y == 0){
                    velocity = startVelocity;
                }
                if (!isStatic) {
                    // Velocity is reapplied every frame, which also restarts motion after a
                    // stopped-time frame zeroed the body.
                    body.setLinearVelocity(velocity);

                    // The bounds are the rectangle's edges inset by size, the same points the body
                    // starts from; the light snaps back onto the edge and reverses at once, with
                    // no pause or easing.
                    if (isHorizontal && ((isRight && body.getPosition().x > (rectangle.getX() + rectangle.getWidth() - size)/100f) ||
                            (!isRight && body.getPosition().x < (rectangle.getX() + size)/100f))) {
                        if (isRight)
                            body.setTransform((rectangle.getX() + rectangle.getWidth() - size)/100f, body.getPosition().y, body.getAngle());
                        else
                            body.setTransform((rectangle.getX() + size)/100f, body.getPosition().y, body.getAngle());
                        isRight = !isRight;
                        velocity.x = -velocity.x;
                        body.setLinearVelocity(velocity);
                    }
                    else //movement vertical
                    if (!isHorizontal && ((isTop && body.getPosition().y > (rectangle.getY() + rectangle.getHeight() - size)/100f) ||
                            (!isTop && body.getPosition().y < (rectangle.getY() + size)/100f))) {
                        if (isTop)
                            body.setTransform(body.getPosition().x, (rectangle.getY() + rectangle.getHeight() - size)/100f, body.getAngle());
                        else
                            body.setTransform(body.getPosition().x, (rectangle.getY() + size)/100f, body.getAngle());
                        isTop = !isTop;
                        velocity.y = -velocity.y;
                        body.setLinearVelocity(velocity);
                    }
                }

                setPosition(body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2);
                // actionTimer keeps growing and the animation loops.
                setRegion(lightsAnimation.getKeyFrame(actionTimer, true));
            } else {
                // Only the body stops; velocity is reapplied on the next unpaused frame.
                body.setLinearVelocity(new Vector2(0,0));
            }

            // Removal happens here rather than in heroHit; the body is destroyed once, and
            // destroyed stops all later updates.
            if (setTodestroy) {
                destroyed = true;
                setTodestroy = false; //Отмечаем что очистили
                world.destroyBody(body);
            }
            // This timer sits outside the stopTime check, so it advances even while time is
            // stopped. heroHit resets it to 0 on each break, and the light comes back on once it
            // reaches respawnTime.
            if (!lightActive && respawnCount != 0 && respawnTime > 0){
                currentRespawnTime += dt;

                if (currentRespawnTime >= respawnTime){
                    light.setActive(true);
                    lightActive = true;
                }
            }
        }
    }
}
