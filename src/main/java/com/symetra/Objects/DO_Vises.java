/*
 * A damaging block built from a Tiled tile object that either stays still or slides along one axis
 * in a repeating one-way loop. The constructor reads size, position, optional range, speed,
 * direction and delay from the map properties, divides pixel values by 100 to get world units, and
 * builds a kinematic box body whose fixture refers back to this object. Each update drives the
 * body toward the far end of its path. When it passes that end, the body is moved back to its
 * start and held still for a short pause before it moves again. The sprite is kept centred on the
 * body.
 */
package com.symetra.Objects;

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

public class DO_Vises extends _DamagingObject {

    /**
     * Seconds of running time since creation; it does not advance while the play screen has time
     * stopped, so a start delay counts only unpaused time.
     */
    private float actionTimer;
    private boolean isStatic = false;
    private boolean animated = false;
    /**
     * Length in seconds of the still pause after each snap back to the start of the path.
     */
    private float timeToReset = 0.3f;
    private float curTimeToReverse = 0;
    /**
     * True between a snap back to the start and the end of the pause that follows;
     * curTimeToReverse counts time within that pause.
     */
    private boolean stop = false;
    private int w, h;
    private int x, y;
    private AnimatedTiledMapTile animatedTile;
    private int range;
    private float speed;
    /**
     * Path limits in world units along the moving axis. Each starts at the object's centre, and
     * only the limit in the chosen direction is pushed out by range tiles, so the other limit
     * stays at the start point.
     */
    private float leftPoint;
    private float rightPoint;
    private float topPoint;
    private float downPoint;
    public Vector2 velocity;
    private boolean isHorizontal;
    private boolean isRight;
    private boolean isTop;
    /**
     * Holds the direction velocity before any delay zeroes velocity; update reapplies it on every
     * frame of movement.
     */
    private Vector2 startVelocity;
    private float delay;

    public DO_Vises(PlayScreen screen, MapObject object) {
        super(screen, object);

        TiledMapTileMapObject tileMapObj = (TiledMapTileMapObject) object;
        // Map properties store size and position as floats; they are truncated to whole pixels
        // here, so w / 2 and h / 2 below are integer halves.
        w = tileMapObj.getProperties().get("width", Float.class).intValue();
        h = tileMapObj.getProperties().get("height", Float.class).intValue();

        x = tileMapObj.getProperties().get("x", Float.class).intValue();
        y = tileMapObj.getProperties().get("y", Float.class).intValue();

        if (object.getProperties().containsKey("animated") && (Boolean)object.getProperties().get("animated")) {
            animatedTile = (AnimatedTiledMapTile) map.getTileSets().getTile(tileMapObj.getTile().getId());
            animated = true;
        } else {
            setRegion(tileMapObj.getTextureRegion());
        }

        // The sprite is sized in world units, so a 64 by 32 pixel tile becomes 0.64 by 0.32.
        setBounds(getX(), getY(), w / 100f, h / 100f);

        BodyDef vBodyDef = new BodyDef();
        FixtureDef vFixtureDef = new FixtureDef();
        PolygonShape vShape = new PolygonShape();

        // Kinematic, so the body follows its set velocity exactly and is not moved by gravity or
        // collisions.
        vBodyDef.type = BodyDef.BodyType.KinematicBody;

        range = 0;
        if (object.getProperties().containsKey("range")) {
            range = (Integer)object.getProperties().get("range");
        }

        speed = 0.5f;
        if (object.getProperties().containsKey("speed")) {
            speed = (Float)object.getProperties().get("speed");
        }

        // Centre in world units, e.g. x = 100 and w = 64 give (100 + 32) / 100 = 1.32.
        leftPoint = (x + w / 2) / 100f;
        rightPoint = (x + w / 2) / 100f;
        topPoint = (y + h / 2) / 100f;
        downPoint = (y + h / 2) / 100f;

        vBodyDef.position.set((x + w / 2) / 100f, (y + h / 2) / 100f);

        // The directions are checked in the order left, right, top, down, and the first one set
        // wins. With range 0, no direction property set, or none true, the block is static.
        // Example moving left: with range 3 and tilePixelWidth 32, leftPoint = (132 - 96) / 100 =
        // 0.36.
        if (range > 0 && object.getProperties().containsKey("moving left") && (Boolean)object.getProperties().get("moving left")) {
            leftPoint = (x + w / 2 - range * screen.tilePixelWidth) / 100f;
            velocity = new Vector2(-speed, 0);
            isHorizontal = true;
            isRight = false;
        } else  if (range > 0 && object.getProperties().containsKey("moving right") && (Boolean)object.getProperties().get("moving right")) {
            rightPoint = (x + w / 2 + range * screen.tilePixelWidth) / 100f;
            velocity = new Vector2(speed, 0);
            isHorizontal = true;
            isRight = true;
        } else if (range > 0 && object.getProperties().containsKey("moving top") && (Boolean)object.getProperties().get("moving top")) {
            topPoint = (y + h / 2 + range * screen.tilePixelWidth) / 100f;
            velocity = new Vector2(0, speed);
            isHorizontal = false;
            isTop = true;
        } else if (range > 0 && object.getProperties().containsKey("moving down") && (Boolean)object.getProperties().get("moving down")) {
            downPoint = (y + h / 2 - range * screen.tilePixelWidth) / 100f;
            velocity = new Vector2(0, -speed);
            isHorizontal = false;
            isTop = false;
        } else {
            velocity = new Vector2(0, 0);
            isHorizontal = true;
            isStatic = true;
        }

        // Taken before the delay check, so a delayed block still remembers the velocity it will
        // start with.
        startVelocity = velocity;
        delay = 0;
        // A delay starts the block as static with zero velocity; update releases it once
        // actionTimer exceeds the delay.
        if (object.getProperties().containsKey("delay")) {
            delay = (Float) object.getProperties().get("delay");
            velocity = new Vector2(0, 0);
            isStatic = true;
        }

        body = world.createBody(vBodyDef);

        // setAsBox takes half extents, so the fixture matches the full w by h tile.
        vShape.setAsBox((w / 2) / 100f, (h / 2) / 100f);
        vFixtureDef.shape = vShape;
        vFixtureDef.restitution = 0f;
        vFixtureDef.friction = 0;

        createFixture = body.createFixture(vFixtureDef);
        createFixture.setUserData(this);
        // Marks the fixture with the damage category so collision handling can tell it apart from
        // other objects.
        setCategoryFilter(Shiftboy.DAMAGE_BIT);

        body.setLinearVelocity(velocity);

        // The shape is only a template for the fixture, so it can be disposed once the fixture
        // exists.
        vShape.dispose();
    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);
    }

    @Override
    public void update(float delta) {
        // While time is stopped, the only work done is zeroing the body velocity. The movement
        // branch puts the velocity back on the next running frame.
        if (!playScreen.stopTime) {

            actionTimer += delta;

            // Releases a delayed block only once. The zero-velocity test fails after release
            // because velocity then refers to startVelocity.
            if (delay > 0 && isStatic && actionTimer > delay && velocity.x == 0 && velocity.y == 0) {
                velocity = startVelocity;
                isStatic = false;
                body.setLinearVelocity(velocity);
            }

            if (!isStatic) {
                // Ends the pause once it has lasted timeToReset. While paused, the body keeps the
                // zero velocity set at the snap. Outside a pause, startVelocity is reapplied every
                // frame.
                if (stop && curTimeToReverse >= timeToReset) {
                    body.setLinearVelocity(startVelocity);
                    stop = false;
                } else if (stop) {
                    curTimeToReverse += delta;
                } else {
                    body.setLinearVelocity(startVelocity);
                }

                if (isHorizontal) {
                    // Crossing the far limit snaps the body back to the opposite limit, which is
                    // its start point. Example moving right: past rightPoint it is placed at
                    // leftPoint, which equals the start centre.
                    if (isRight && body.getPosition().x > rightPoint || !isRight && body.getPosition().x < leftPoint) {
                        if (isRight) {
                            body.setTransform(leftPoint, body.getPosition().y, body.getAngle());
                        } else {
                            body.setTransform(rightPoint, body.getPosition().y, body.getAngle());
                        }
                        // Starts the pause. Zeroing the velocity keeps the snapped body still
                        // until the pause ends.
                        curTimeToReverse = 0;

                        stop = true;
                        body.setLinearVelocity(0,0);
                    }
                } else if (!isHorizontal && (isTop && body.getPosition().y > topPoint || !isTop && body.getPosition().y < downPoint)) {
                    // Vertical paths follow the same snap-back-and-pause cycle as horizontal ones,
                    // using the top and down limits.
                    if (isTop) {
                        body.setTransform(body.getPosition().x, downPoint, body.getAngle());
                    } else {
                        body.setTransform(body.getPosition().x, topPoint, body.getAngle());
                    }
                    curTimeToReverse = 0;

                    stop = true;
                    body.setLinearVelocity(0,0);
                }
            }

            // The body position is its centre, while the sprite position is its lower-left corner,
            // so half the sprite size is subtracted.
            setPosition(body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2);

            // An animated tile advances on its own, so its current frame is copied onto the sprite
            // each update.
            if (animated) {
                setRegion(animatedTile.getTextureRegion());
            }
        } else body.setLinearVelocity(new Vector2(0,0));
    }
}
