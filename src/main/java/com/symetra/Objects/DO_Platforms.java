/*
 * Builds a kinematic Box2D platform from a rectangle map object and moves it back and forth inside
 * that rectangle, horizontally or vertically depending on the object's name. The constructor sizes
 * and places the body and picks the start end and the velocity. update re-applies the velocity
 * each frame, flips it when the body's edge passes a rectangle edge, and keeps the sprite on the
 * body. heroStep is called with true or false as the hero lands on or leaves the platform: it
 * starts a waiting platform and, once the hero has left, makes update park the platform at the end
 * it started from.
 */
package com.symetra.Objects;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class DO_Platforms extends _DamagingObject {

    /**
     * Set while the hero stands on the platform, so a vertical platform can pass its new vertical
     * speed to the hero when it turns.
     */
    private Hero hero;
    private int defBigSize = 3;
    private int defSmallize = 2;
    private boolean isStatic = false;
    public boolean setWaiting = false; // hero left the platform, stop at the next turn
    private boolean heroStep = false;
    private boolean hidden = false;
    /**
     * Time in ms, 40 ms after the hero's first landing; it is set only while it is 0, and a
     * waiting platform starts only once the clock has passed it.
     */
    public long heroStepTime = 0;
    private float force = 0;
    /**
     * Half of a tile's height, used as the box's half-height, so the platform is one tile tall;
     * e.g. 32 px tiles give 16 and a 32 px thick body.
     */
    public int platformPixelHeight;
    private boolean waiting; // platform stands still until the hero steps on it
    private boolean isWaiting; // platform with trigger and has waiting option
    /**
     * Half-width in pixels: three tiles wide by default, two when a "size" key exists, and
     * "sizeINT" tiles when that key exists, which wins over "size".
     */
    private float size;
    private AssetManager assetManager;
    private Animation<TextureRegion> platformsAnimation;
    private float actionTimer;
    /**
     * World units per second; update flips its sign in place at each turn, so after a stop it
     * already points back along the path.
     */
    public Vector2 velocity;
    /**
     * Body start in world units, i.e. map pixels divided by 100, as are all body positions here.
     */
    private float startX, startY;
    private boolean isHorizontal;
    /**
     * True for "pf left", which starts at the left end; a parking platform stops only at its own
     * start end.
     */
    private boolean isLeft;
    private boolean isTop;
    private float delay;


    public DO_Platforms(PlayScreen screen, MapObject object) {
        super(screen, object);
        rectangle = ((RectangleMapObject) object).getRectangle();
        platformPixelHeight = screen.tilePixelHeight / 2;
        waiting = false;

        // A "hidden" key wins over the waiting behaviour, so a hidden platform never waits.
        if (object.getProperties().containsKey("hidden")) {
            hidden = true;
        } else if (object.getProperties().containsKey("behaviour") && ((String) object.getProperties().get("behaviour")).equals("waiting")) {
            waiting = true;
        }

        // waiting is cleared once the platform moves, so isWaiting keeps the configured value for
        // heroStep to check later.
        isWaiting = waiting;

        // With tilePixelWidth 32 this gives 3 * 32 / 2 = 48, a half-width, so the platform is 96
        // px (three tiles) wide; "sizeINT" 4 would give 64, i.e. 128 px.
        size = defBigSize * screen.tilePixelWidth / 2;
        if (object.getProperties().containsKey("size")) {
            size = defSmallize * screen.tilePixelWidth / 2;
        }

        if (object.getProperties().containsKey("sizeINT")) {
            size = (int) object.getProperties().get("sizeINT") * screen.tilePixelWidth / 2;
        }

        assetManager = screen.getAssetManager();

        Array<TextureRegion> frames = new Array<TextureRegion>();
        platformsAnimation = new Animation<TextureRegion>(0.4f, frames);
        actionTimer = 0;

        setBounds(getX(), getY(), Shiftboy.SQUARE_SIZE * 1 / 100, Shiftboy.SQUARE_SIZE * 1 / 100);

        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        bdef.type = BodyDef.BodyType.KinematicBody;
        velocity = new Vector2(0, 0);

        // The name picks the start end and direction; any name other than the four listed gives a
        // platform that starts at the bottom of its rectangle and moves up.
        if (object.getName().equals("pf static")) {

            // Adding the half-width puts the left edge on the rectangle's left edge; the y value
            // places the body in the rectangle's lowest tile row.
            startX = (rectangle.getX() + size) / 100f;
            startY = (rectangle.getY() + screen.tilePixelHeight - platformPixelHeight) / 100f;

            velocity = new Vector2(0, 0);
            isHorizontal = true;
            isStatic = true;

        } else if (object.getName().equals("pf right")) {

            // Starts with its right edge on the rectangle's right edge, moving left at 0.5 world
            // units per second.
            startX = (rectangle.getX() + rectangle.getWidth() - size) / 100f;
            startY = (rectangle.getY() + screen.tilePixelHeight - platformPixelHeight) / 100f;

            velocity = new Vector2((float) -0.5, 0);
            isHorizontal = true;
            isLeft = false;

        } else if (object.getName().equals("pf left")) {

            // Starts at the left end, moving right.
            startX = (rectangle.getX() + size) / 100f;
            startY = (rectangle.getY() + screen.tilePixelHeight - platformPixelHeight) / 100f;

            velocity = new Vector2((float) 0.5, 0);
            isHorizontal = true;
            isLeft = true;

        } else if (object.getName().equals("pf top")) {

            startX = (rectangle.getX() + size) / 100f;
            // Top edge on the rectangle's top edge; moves down.
            startY = (rectangle.getY() + rectangle.getHeight() - platformPixelHeight) / 100f;

            velocity = new Vector2(0, (float) -0.5);
            isHorizontal = false;
            isTop = true;

        } else {

            startX = (rectangle.getX() + size) / 100f;
            // Bottom edge on the rectangle's bottom edge; moves up.
            startY = (rectangle.getY() + platformPixelHeight) / 100f;

            velocity = new Vector2(0, (float) 0.5);
            isHorizontal = false;
            isTop = false;

        }

        bdef.position.set(startX, startY);
        delay = 0;
        if (object.getProperties().containsKey("delay")) {
            delay = (float) object.getProperties().get("delay");
        }


        body = world.createBody(bdef);

        // setAsBox takes half extents, so the body is 2 * size wide and 2 * platformPixelHeight
        // tall, scaled to world units.
        shape.setAsBox(size / 100f, platformPixelHeight / 100f);

        fdef.shape = shape;
        fdef.restitution = 0;
        fdef.friction = 0;
        createFixture = body.createFixture(fdef);

        // Code that receives this fixture from a contact can reach the platform through the user
        // data.
        createFixture.setUserData(this);
        // The fixture keeps its own copy of the shape, so the template can be disposed here.
        shape.dispose();

        // hidden platforms ignore all collisions
        if (hidden) {
            setCategoryFilter(Shiftboy.NO_COLLISION);
        } else {
            setCategoryFilter(Shiftboy.PLATFORM_BIT);
        }

        // a platform that is neither static nor waiting for the hero starts moving right away
        if (!isStatic && !waiting) {
            body.setLinearVelocity(velocity);
        }

    }

    /**
     * Records whether the hero stands on the platform. Passing false clears the hero and, for a
     * platform configured to wait, asks update to park it at its start end. The first true call
     * stamps heroStepTime. A waiting platform starts moving only on a later true call made after
     * that stamp has passed; any pending park request is then dropped.
     */
    public void heroStep(Hero objectHero, boolean value) {
        if (value) {
            hero = objectHero;
        } else {
            hero = null;
        }

        if (!value && isWaiting) {
            setWaiting = true;
        }

        if (value && heroStepTime == 0) {
            heroStepTime = playScreen.game.currentTimeMillis() + 40;
        }

        if (value && waiting && heroStepTime < playScreen.game.currentTimeMillis()) {
            body.setLinearVelocity(velocity);
            waiting = false;
            setWaiting = false;
        }

        heroStep = value;

    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);
    }

    /**
     * While time runs, this advances the animation timer. For a visible moving platform it
     * re-applies the velocity each frame and turns it at the rectangle's edges. When time is
     * stopped it only zeroes the body's velocity; because the moving branch sets the velocity
     * again every frame, a moving visible platform resumes once time runs.
     */
    @Override
    public void update(float dt) {
        if (!playScreen.stopTime) {
            actionTimer += dt;

            if (!hidden) {
                if (!isStatic && !waiting) {
                    body.setLinearVelocity(velocity);
                    if (isHorizontal) {
                        // The right edge (center plus half-width) has reached the rectangle's
                        // right edge, so the platform turns. A "pf right" platform with a park
                        // request stops here at its start end, with the velocity already flipped
                        // so that a later start heads left.
                        if (body.getPosition().x + (size / 100f) >= (rectangle.getX() + rectangle.getWidth()) / 100f) {
                            velocity.x = -velocity.x;
                            if (setWaiting && !isLeft) {
                                waiting = true;
                                setWaiting = false;
                                body.setLinearVelocity(new Vector2(0, 0));
                            } else {
                                body.setLinearVelocity(velocity);
                            }
                        } else if (rectangle.getX() / 100f > body.getPosition().x - size / 100f) {
                            velocity.x = -velocity.x;
                            if (setWaiting && isLeft) {
                                waiting = true;
                                setWaiting = false;
                                body.setLinearVelocity(new Vector2(0, 0));
                            } else {
                                body.setLinearVelocity(velocity);
                            }
                        }
                    } else if (!isHorizontal) {

                        // The top edge has passed the rectangle's top, so the platform turns; a
                        // "pf top" platform with a park request parks here.
                        if (body.getPosition().y + (platformPixelHeight / 100f) > (rectangle.getY() + rectangle.getHeight()) / 100f) {
                            velocity.y = -velocity.y;
                            // The hero takes the platform's new vertical speed from the turn on
                            // and keeps its own horizontal speed.
                            if (heroStep) {
                                hero.body.setLinearVelocity(hero.body.getLinearVelocity().x, velocity.y);
                            }
                            if (setWaiting && isTop) {
                                waiting = true;
                                setWaiting = false;
                                body.setLinearVelocity(new Vector2(0, 0));
                            } else {
                                body.setLinearVelocity(velocity);
                            }
                        } else if (rectangle.getY() / 100f > body.getPosition().y - platformPixelHeight / 100f) {
                            velocity.y = -velocity.y;
                            if (heroStep) {
                                hero.body.setLinearVelocity(hero.body.getLinearVelocity().x, velocity.y);
                            }
                            if (setWaiting && !isTop) {
                                waiting = true;
                                setWaiting = false;
                                body.setLinearVelocity(new Vector2(0, 0));
                            } else {
                                body.setLinearVelocity(velocity);
                            }

                        }

                    }


                }

                // Centers the sprite on the body.
                setPosition(body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2);
            }

            setRegion(platformsAnimation.getKeyFrame(actionTimer, true));

        } else {
            body.setLinearVelocity(new Vector2(0, 0));
        }
    }

    public void show() {

    }
}
