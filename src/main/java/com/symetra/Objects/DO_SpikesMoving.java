/*
 * Builds a kinematic spike body from a tile map object. When the object has a positive "range" and
 * one of the "moving ..." flags, the spikes move between their starting center and a point range
 * tiles away, slowing near both ends. The constructor computes the end points, the starting
 * velocity and an optional start delay. update sets the speed each frame from the distance to the
 * right or top end point, snaps the body onto an end point once it passes it, then reverses and
 * waits a short time before moving again. The sprite follows the body and, for animated tiles,
 * shows the tile's current frame.
 */
package com.symetra.Objects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class DO_SpikesMoving extends _DamagingObject {
    private float actionTimer;
    private boolean isStatic = false;
    private boolean animated = false;
    /**
     * Share of speed used at the slow ends of the path and as the initial speed; a speed of 0.5
     * times 0.4 gives 0.2.
     */
    private float minimumSpeedCoef = (float) 0.4;
    /**
     * Seconds the spikes stand still at an end point before moving back; curTimeToReverse counts
     * up to it while stop is set.
     */
    private float timeToReverse = (float) 0.3;
    private float curTimeToReverse = 0;
    private boolean stop = false;

    /**
     * Pixel size and position read from the map object; all are ints, so halving w or h drops any
     * remainder.
     */
    private int w, h, x, y;
    private AssetManager assetManager;
    private AnimatedTiledMapTile animatedTile;

    /**
     * Path length in tiles; 0 or absent leaves the spikes without movement.
     */
    private int range;
    private float speed;
    /**
     * Path end points in world units; on the axis not in use both points stay at the center, so
     * that axis's range is 0.
     */
    private float leftPoint, rightPoint;
    private float topPoint, downPoint;
    public Vector2 velocity;
    private boolean isHorizontal;
    /**
     * Current direction along a horizontal path; flipped at each end point.
     */
    private boolean isRight;
    private boolean isTop;
    private float horizontalRange, verticalRange;
    private float delay;
    /**
     * Holds the moving velocity while a start delay keeps the spikes still.
     */
    private Vector2 startVelocity;


    public DO_SpikesMoving(PlayScreen screen, MapObject object) {

        super(screen, object);

        TiledMapTileMapObject tilemapObject = (TiledMapTileMapObject) object;

        // Width, height and position come from the object's properties as floats and are cut to
        // ints.
        w = tilemapObject.getProperties().get("width", Float.class).intValue();
        h = tilemapObject.getProperties().get("height", Float.class).intValue();
        x = tilemapObject.getProperties().get("x", Float.class).intValue();
        y = tilemapObject.getProperties().get("y", Float.class).intValue();
        assetManager = screen.getAssetManager();

        if (object.getProperties().containsKey("animated") && (boolean) object.getProperties().get("animated")) {
            // The animated tile is looked up in the map's tile sets by the object's tile id, so
            // update can take its current frame.
            animatedTile = (AnimatedTiledMapTile) (map.getTileSets().getTile(tilemapObject.getTile().getId()));

            animated = true;

        } else {
            setRegion(tilemapObject.getTextureRegion());
        }


        setBounds(getX(), getY(), (w / 100f), (h / 100f));


        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        bdef.type = BodyDef.BodyType.KinematicBody;

        range = 0;
        if (object.getProperties().containsKey("range")) {
            range = (int) object.getProperties().get("range");
        }

        speed = (float) 0.5;
        if (object.getProperties().containsKey("speed")) {
            speed = (float) object.getProperties().get("speed");
        }


        // Every path starts at this minimum speed; update raises the speed as the spikes leave the
        // end zone.
        float minimumSpeed = speed * minimumSpeedCoef;
        // All four points start at the body's center, and only the chosen direction moves one of
        // them away. E.g. x 64, w 32, range 3, 32 px tiles, moving right: center 80 px, rightPoint
        // (80 + 96) / 100 = 1.76, leftPoint 0.8, horizontal range 0.96.
        leftPoint = (this.x + this.w / 2) / 100f;
        rightPoint = (this.x + this.w / 2) / 100f;
        topPoint = (this.y + this.h / 2) / 100f;
        downPoint = (this.y + this.h / 2) / 100f;

        bdef.position.set((this.x + this.w / 2) / 100f, (this.y + this.h / 2) / 100f);

        // The flags are checked in this order, so the first true one decides; vertical ranges also
        // use the tile width.
        if (range > 0 && object.getProperties().containsKey("moving left") && (boolean) object.getProperties().get("moving left")) {

            leftPoint = (this.x + this.w / 2 - (range * screen.tilePixelWidth)) / 100f;
            velocity = new Vector2(-minimumSpeed, 0);
            isHorizontal = true;
            isRight = false;

        } else if (range > 0 && object.getProperties().containsKey("moving right") && (boolean) object.getProperties().get("moving right")) {

            rightPoint = (this.x + this.w / 2 + (range * screen.tilePixelWidth)) / 100f;
            velocity = new Vector2(minimumSpeed, 0);
            isHorizontal = true;
            isRight = true;

        } else if (range > 0 && object.getProperties().containsKey("moving top") && (boolean) object.getProperties().get("moving top")) {

            topPoint = (this.y + this.h / 2 + (range * screen.tilePixelWidth)) / 100f;
            velocity = new Vector2(0, minimumSpeed);
            isHorizontal = false;
            isTop = true;

        } else if (range > 0 && object.getProperties().containsKey("moving down") && (boolean) object.getProperties().get("moving down")) {

            downPoint = (this.y + this.h / 2 - (range * screen.tilePixelWidth)) / 100f;
            velocity = new Vector2(0, -minimumSpeed);
            isHorizontal = false;
            isTop = false;

        } else {

            // With no positive range or no true flag, the spikes get zero velocity and are marked
            // static.
            velocity = new Vector2(0, 0);
            isHorizontal = true;
            isStatic = true;
        }

        horizontalRange = rightPoint - leftPoint;
        verticalRange = topPoint - downPoint;

        delay = 0;
        if (object.getProperties().containsKey("delay")) {
            delay = (float) object.getProperties().get("delay");
            if (delay > 0 && !isStatic) {
                // The direction is held in startVelocity and the spikes stay still until
                // actionTimer passes the delay. This happens only for moving spikes with delay > 0.
                startVelocity = velocity;
                velocity = new Vector2(0, 0);
                isStatic = true;
            }
        }


        body = world.createBody(bdef);

        shape.setAsBox(w / 2 / 100f, h / 2 / 100f);

        fdef.shape = shape;
        fdef.restitution = 0;
        fdef.friction = 0;
        createFixture = body.createFixture(fdef);


        createFixture.setUserData(this);
        setCategoryFilter(Shiftboy.DAMAGE_BIT);

        shape.dispose();

        // This is zero for static or delayed spikes and the minimum speed otherwise.
        body.setLinearVelocity(velocity);

    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);
    }

    /**
     * While time runs, update first ends a start delay once actionTimer passes it, then drives
     * moving spikes. When time is stopped it only zeroes the body's velocity; the next running
     * frame sets the speed again unless the spikes are pausing at an end point.
     */
    @Override
    public void update(float dt) {
        if (!playScreen.stopTime) {
            actionTimer += dt;

            if (delay > 0 && isStatic && actionTimer > delay && velocity.x == 0 && velocity.y == 0) {
                velocity = startVelocity;
                isStatic = false;
                body.setLinearVelocity(velocity);

            }


            if (!isStatic) {

                // At an end point the spikes stand still until curTimeToReverse reaches
                // timeToReverse; the speed is then computed again in that same frame.
                if (stop) {
                    if (curTimeToReverse >= timeToReverse) {
                        stop = false;
                    } else {
                        curTimeToReverse += dt;
                    }
                }
                if (isHorizontal) {

                    if (!stop) {

                        // dist is measured from the right end whatever the direction, so the
                        // profile is slow near both ends. With range 0.96 and speed 0.5: dist
                        // under 0.096 gives 0.2, under 0.144 gives 0.3, under 0.192 gives 0.4, and
                        // under 0.768 the full 0.5. After that it gives 0.4 under 0.864, 0.3 under
                        // 0.912, and 0.2 beyond.
                        float dist = rightPoint - body.getPosition().x;

                        // speed depends on where the spikes are along their path
                        if (dist < horizontalRange * (float) 0.1) {
                            velocity.x = speed * minimumSpeedCoef;
                        } else if (dist < horizontalRange * (float) 0.15) {
                            velocity.x = speed * (float) 0.6;
                        } else if (dist < horizontalRange * (float) 0.2) {
                            velocity.x = speed * (float) 0.8;
                        } else if (dist < horizontalRange * (float) 0.8) {
                            velocity.x = speed;
                        } else if (dist < horizontalRange * (float) 0.90) {
                            velocity.x = speed * (float) 0.8;
                        } else if (dist < horizontalRange * (float) 0.95) {
                            velocity.x = speed * (float) 0.6;
                        } else {
                            velocity.x = speed * minimumSpeedCoef;
                        }


                        // The profile yields a magnitude; the sign comes from the direction.
                        if (!isRight) velocity.x = -velocity.x;
                        body.setLinearVelocity(velocity);
                    }

                    // After passing the end point it was heading for, the body is snapped back
                    // onto it, so every turn starts exactly there. Then the direction flips and
                    // the pause begins with zero velocity. Right after the snap, dist is 0 at the
                    // right end and the full range at the left end, and both give the minimum
                    // speed.
                    if (((isRight && body.getPosition().x > rightPoint) || (!isRight && body.getPosition().x < leftPoint))) {

                        if (isRight) {
                            body.setTransform(rightPoint, body.getPosition().y, body.getAngle());

                        } else {
                            body.setTransform(leftPoint, body.getPosition().y, body.getAngle());
                        }

                        curTimeToReverse = 0;
                        isRight = !isRight;
                        stop = true;
                        velocity.x = 0;
                        body.setLinearVelocity(velocity);

                    }
                } else if (!isHorizontal) {

                    if (!stop) {

                        // Same profile as the horizontal case, measured down from topPoint.
                        float dist = topPoint - body.getPosition().y;


                        if (dist < verticalRange * (float) 0.1) {
                            velocity.y = speed * minimumSpeedCoef;
                        } else if (dist < verticalRange * (float) 0.15) {
                            velocity.y = speed * (float) 0.6;
                        } else if (dist < verticalRange * (float) 0.2) {
                            velocity.y = speed * (float) 0.8;
                        } else if (dist < verticalRange * (float) 0.8) {
                            velocity.y = speed;
                        } else if (dist < verticalRange * (float) 0.90) {
                            velocity.y = speed * (float) 0.8;
                        } else if (dist < verticalRange * (float) 0.95) {
                            velocity.y = speed * (float) 0.6;
                        } else {
                            velocity.y = speed * minimumSpeedCoef;
                        }


                        if (!isTop) velocity.y = -velocity.y;
                        body.setLinearVelocity(velocity);
                    }

                    // Snaps to the top or bottom point, flips and pauses, as in the horizontal
                    // case.
                    if (((isTop && body.getPosition().y > topPoint) || (!isTop && body.getPosition().y < downPoint))) {

                        if (isTop) {
                            body.setTransform(body.getPosition().x, topPoint, body.getAngle());

                        } else {
                            body.setTransform(body.getPosition().x, downPoint, body.getAngle());
                        }

                        curTimeToReverse = 0;
                        isTop = !isTop;
                        stop = true;
                        velocity.y = 0;
                        body.setLinearVelocity(velocity);

                    }
                }
            }

            // Centers the sprite on the body; this runs for static spikes too.
            setPosition(body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2);

            if (animated) {
                // Copies the animated tile's current frame into the sprite.
                setRegion(animatedTile.getTextureRegion());
            }
        } else {
            body.setLinearVelocity(new Vector2(0, 0));
        }
    }

}
