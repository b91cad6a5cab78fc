/*
 * Builds a kinematic circular hazard from a Tiled tile object and, each frame, moves it back and
 * forth along one axis between two endpoints. The constructor reads size, position, padding,
 * range, speed, direction and delay from the object's properties, fixes the endpoints and creates
 * the body. update then sets the body's velocity from how far it has travelled along that line,
 * snapping to each end and pausing there before it reverses. The velocity vector, the direction
 * flags and the pause timers are the state the two share, and update must run every frame for the
 * body to turn around.
 */
package com.symetra.Objects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class DO_Cutters extends _DamagingObject {

    /**
     * Seconds of unpaused time since creation, compared with delay to release a held-back blade.
     */
    private float actionTimer;
    private boolean isStatic = false;
    private boolean animated = false;
    /**
     * Fraction of speed used at both ends of the line and for the first velocity.
     */
    private float minimumSpeedCoef = 0.4f;

    /**
     * Pause in seconds at each endpoint; stop is true during the pause and curTimeToReverse counts
     * it up.
     */
    private float timeToReverse = 0.3f;
    private float curTimeToReverse = 0f;
    private boolean stop = false;

    /**
     * Object width, height and corner position in map pixels, truncated to int; padding later
     * narrows w and moves x.
     */
    private int w;
    private int h;
    private int x;
    private int y;

    /** Менеджер ресурсов **/
    private AssetManager assetManager;
    /** Обьект хранящий тайлы sprite map**/
    private AnimatedTiledMapTile animatedTile;
    /** размер обекта**/
    private float size;

    /**
     * Counted in tiles and turned into pixels with screen.tilePixelWidth; 0 makes the blade
     * static.
     */
    private int range; //Расстояние на котое движется блок
    private float speed; //Скорость
    /**
     * Endpoints in world units (pixels / 100); all four start at the body's centre, and only the
     * one in the moving direction is pushed out by range.
     */
    private float leftPoint;
    private float rightPoint;
    private float topPoint;
    private float downPoint;
    /**
     * One Vector2 that update changes in place and hands to the body each frame.
     */
    public Vector2 velocity;
    private boolean isHorizontal;
    private boolean isRight;
    private boolean isTop;
    /**
     * Length of travel on each axis; 0 on the axis the blade does not move along.
     */
    private float horizontalRange;
    private float verticalRange;
    private float delay;
    /**
     * Holds the direction velocity while a delay runs; update assigns it back by reference.
     */
    private Vector2 startVelocity;

    public DO_Cutters(PlayScreen screen, MapObject object) {
        super(screen, object);

        // The cast assumes a tile object; the size and position properties are read as Float and
        // truncated.
        w = ((TiledMapTileMapObject)object).getProperties().get("width", Float.class).intValue();
        h = ((TiledMapTileMapObject)object).getProperties().get("height", Float.class).intValue();
        x = ((TiledMapTileMapObject)object).getProperties().get("x", Float.class).intValue();
        y = ((TiledMapTileMapObject)object).getProperties().get("y", Float.class).intValue();
        assetManager = (screen.getAssetManager());
        // The animated flag must be present and true; the tile is then found by id in the map's
        // tilesets, and update copies its current frame each tick.
        if((object.getProperties().containsKey("animated")) && ((Boolean)object.getProperties().get("animated"))) {
            //берем текущую текстуру со sprite map
            animatedTile = (AnimatedTiledMapTile)map.getTileSets().getTile(((TiledMapTileMapObject) object).getTile().getId());
            animated = true;
        } else {
            //полуичть готую тайтлу с мап фалом
            setRegion(((TiledMapTileMapObject) object).getTextureRegion());
        }
        // The sprite keeps the full unpadded size, so padding shrinks only the collision circle.
        setBounds(getX(),getY(), w / 100f, h / 100f);

        // Padding trims both sides and keeps the centre: w=64, x=100, padding 8 gives w=48, x=108,
        // centre still 132, and radius 0.24 instead of 0.32.
        if(object.getProperties().containsKey("padding")){
            w -= ((Integer)object.getProperties().get("padding"))*2;
            x += (Integer)object.getProperties().get("padding");
        }

        //body
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape shape = new CircleShape();

        bodyDef.type = BodyDef.BodyType.KinematicBody;
        size = w / 2f / 100f;

        range = 0;
        if (object.getProperties().containsKey("range")){
            range = (Integer)object.getProperties().get("range");
        }
        speed = 0.5f;
        if (object.getProperties().containsKey("speed")){
            speed = (Float) object.getProperties().get("speed");
        }

        // The starting velocity is the slow end-of-line speed, e.g. 0.5 * 0.4 = 0.2; update raises
        // it as the blade leaves the endpoint.
        float baseVelocity = speed * minimumSpeedCoef;
        // w/2 is integer division; the endpoints that are never moved leave a zero range.
        leftPoint = (x + w/2)/100f;
        rightPoint = (x + w/2)/100f;
        topPoint = (y + h/2)/100f;
        downPoint = (y + h/2)/100f;

        bodyDef.position.set((x + w/2)/100f, (y + h/2)/100f);

        // Directions are tried in the order left, right, top, down, and the first set flag wins.
        // Example: x=100, w=64, range 2, tilePixelWidth 32, moving left gives leftPoint
        // (132-64)/100 = 0.68 and rightPoint 1.32.
        if (range > 0 && object.getProperties().containsKey("moving left") && ((Boolean)object.getProperties().get("moving left"))){
            leftPoint = (x + w / 2 - range * screen.tilePixelWidth )/100f;
            velocity = new Vector2(-baseVelocity,0);
            isHorizontal = true;
            isRight = false;
        }
        else if (range > 0 && object.getProperties().containsKey("moving right") && ((Boolean)object.getProperties().get("moving right"))){
            rightPoint = (x + w / 2 + range * screen.tilePixelWidth )/100f;
            velocity = new Vector2(baseVelocity,0);
            isHorizontal = true;
            isRight = true;
        }
        else if (range > 0 && object.getProperties().containsKey("moving top") && ((Boolean)object.getProperties().get("moving top"))){
            topPoint = (y + h / 2 + range * screen.tilePixelWidth )/100f;
            velocity = new Vector2(0, baseVelocity);
            isHorizontal = false;
            isTop = true;
        }
        else if (range > 0 && object.getProperties().containsKey("moving down") && ((Boolean)object.getProperties().get("moving down"))){
            downPoint = (y + h / 2 - range * screen.tilePixelWidth )/100f;
            velocity = new Vector2(0, -baseVelocity);
            isHorizontal = false;
            isTop = false;
        }
        else {
            velocity = new Vector2(0,0);
            isHorizontal = true;
            isStatic = true;
        }
        // Both are an upper end minus a lower end, so they are positive on the moving axis, e.g.
        // 1.32 - 0.68 = 0.64.
        horizontalRange = rightPoint - leftPoint;
        verticalRange = topPoint - downPoint;

        delay = 0;
        if (object.getProperties().containsKey("delay")){
            delay = (Float) object.getProperties().get("delay");
            // Only a positive delay holds a moving blade back. Its velocity is parked in
            // startVelocity, and it counts as static until update releases it.
            if (delay > 0 && !isStatic){
                startVelocity = velocity;
                velocity = new Vector2(0,0);
                isStatic = true;
            }
        }

        // The body is created only after the position is fixed, because bodyDef is read at
        // creation.
        body = world.createBody(bodyDef);

        shape.setRadius(size);
        fixtureDef.shape = shape;
        fixtureDef.restitution = 0f;//упругость
        fixtureDef.friction = 0f;//трение
        createFixture = body.createFixture(fixtureDef);
        createFixture.setUserData(this);

        setCategoryFilter(Shiftboy.DAMAGE_BIT);
        // A delayed blade starts here with zero velocity.
        body.setLinearVelocity(velocity);

        // The fixture has been created from the shape by now, so the shape is no longer needed.
        shape.dispose();
    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);
    }

    @Override
    public void update(float dt) {
        // While time is stopped the timer does not advance and the body is held still, but the
        // velocity field keeps its value.
        if (!playScreen.stopTime) {
            actionTimer += dt;
            // Release happens on the first frame the timer passes delay while velocity is still
            // the parked zero vector, so it runs once.
            if (delay > 0 && isStatic && actionTimer > delay && velocity.x == 0 && velocity.y == 0){
                velocity = startVelocity;
                isStatic = false;
                body.setLinearVelocity(velocity);
            }
            if (!isStatic){
                // таймер паузы в конце линии передвижения
                if (stop) {
                    // The check comes before the increment, so the pause ends on the frame after
                    // curTimeToReverse reaches 0.3 s; velocity stays zero meanwhile because the
                    // speed bands below are skipped.
                    if (curTimeToReverse >= timeToReverse)
                        stop = false;
                    else curTimeToReverse += dt;
                }

                if (isHorizontal){
                    if (!stop) {
                        // Distance is measured from the right end in both directions, so the bands
                        // ease in and out symmetrically. With horizontalRange 0.64: at 1.0 the
                        // distance is 0.32 (50%), which gives full speed; at 1.28 it is 0.04,
                        // under 0.064, which gives speed * 0.4; at 0.70 it is 0.62, over 95%,
                        // which also gives speed * 0.4.
                        float distance = rightPoint - body.getPosition().x;

                        // скорость зависит от расстояния до конца линии
                        if (distance < horizontalRange * 0.1f) velocity.x = speed * minimumSpeedCoef;
                        else if (distance < horizontalRange * 0.15f) velocity.x = speed * 0.6f;
                        else if (distance < horizontalRange * 0.2f) velocity.x = speed * 0.8f;
                        else if (distance < horizontalRange * 0.8f) velocity.x = speed;
                        else if (distance < horizontalRange * 0.9f) velocity.x = speed * 0.8f;
                        else if (distance < horizontalRange * 0.95f) velocity.x = speed * 0.6f;
                        else velocity.x = speed * minimumSpeedCoef;

                        // The bands give only a magnitude; the sign comes from isRight.
                        if (!isRight) velocity.x = -velocity.x;
                        body.setLinearVelocity(velocity);
                    }

                    // An overshoot past the end in the current direction snaps the body onto the
                    // endpoint, flips the direction and starts the pause with zero velocity.
                    if ((isRight && body.getPosition().x > rightPoint) || (!isRight && body.getPosition().x < leftPoint)) {
                        if (isRight) body.setTransform(rightPoint, body.getPosition().y, body.getAngle());
                        else body.setTransform(leftPoint, body.getPosition().y, body.getAngle());
                        curTimeToReverse = 0f; //nachinaem otschet taimera paudy
                        isRight = !isRight;
                        stop = true; //vkluchaem pauzu
                        velocity.x = 0;
                        body.setLinearVelocity(velocity);
                    }
                }

                //vertikalnaya ploskost
                else if (!isHorizontal) {

                    if (!stop) {
                        // Same banding as the horizontal case, measured down from topPoint over
                        // verticalRange.
                        float distance = topPoint - body.getPosition().y;

                        if (distance < verticalRange * 0.1f) velocity.y = speed * minimumSpeedCoef;
                        else if (distance < verticalRange * 0.15f) velocity.y = speed * 0.6f;
                        else if (distance < verticalRange * 0.2f) velocity.y = speed * 0.8f;
                        else if (distance < verticalRange * 0.8f) velocity.y = speed;
                        else if (distance < verticalRange * 0.9f) velocity.y = speed * 0.8f;
                        else if (distance < verticalRange * 0.95f) velocity.y = speed * 0.6f;
                        else velocity.y = speed * minimumSpeedCoef;

                        if (!isTop) velocity.y = -velocity.y;
                        body.setLinearVelocity(velocity);
                    }

                    // Same snap, flip and pause as the horizontal case, using the top and bottom
                    // endpoints.
                    if ((isTop && body.getPosition().y > topPoint) || (!isTop && body.getPosition().y < downPoint)) {
                        if (isTop) body.setTransform(body.getPosition().x, topPoint, body.getAngle());
                        else body.setTransform(body.getPosition().x, downPoint, body.getAngle());
                        curTimeToReverse = 0f;
                        isTop = !isTop;
                        stop = true;
                        velocity.y = 0;
                        body.setLinearVelocity(velocity);
                    }
                }


            }
            //Отрисовка меняющихся обьектов
            setPosition(body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2);
            if (animated)
                setRegion(animatedTile.getTextureRegion());

        } else {
            // Only the body is stopped; the next unpaused frame sets its velocity again.
            body.setLinearVelocity(new Vector2(0,0));
        }



    }

}
