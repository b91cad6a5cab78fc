/*
 * Turns one rectangle object from a Tiled map into a static Box2D sensor that acts on the play
 * screen, controller, hero or linked active objects when the hero enters or leaves it, chosen
 * mostly by the object's name. The constructor builds the sensor and records the level start point
 * for an object named "start". It also registers this trigger in the level creator's id-to-trigger
 * map for each id listed in "show-object-id". Active objects given to setPositionObject are
 * collected in positionObjects, and some kinds of trigger keep them inactive until they are used,
 * as the "start boss" case does.
 */
package com.symetra.Objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

import java.util.ArrayList;

public class Position {
    public PlayScreen playScreen;
    public LevelCreator levelCreator;
    private World world;
    /**
     * Active objects linked to this trigger; the "start boss" branch searches it for bosses to
     * start.
     */
    public Array<_ActiveObject> positionObjects = new Array<>();
    private Fixture createFixture;
    private Body body;
    private TiledMap map;
    private AssetManager assetManager;
    public MapObject object;
    /**
     * Trigger kind passed in by the creator; value 1 is treated like "show object" in onHeroHit
     * and setPositionObject.
     */
    private int type;
    private float time;
    private int timer;
    public Rectangle rectangle;
    private static int score;
    private static Label scoreLabel;
    private Label timerLabel;
    private Label worldLabel;
    private Label marioLabel;
    private Label curTimeLabel;
    private Label levelLabel;
    private int storyStep;
    private String[] story;
    public Position(PlayScreen playScreen, LevelCreator levelCreator, MapObject object, int type) {
        this.type = type;
        this.rectangle = ((RectangleMapObject) object).getRectangle();
        // The start point is stored at the rectangle's centre in map units, not divided by 100; a
        // "fliped" property of any value sets startOrientation to false.
        if(object.getName() != null && object.getName().equals("start")) {
            playScreen.startX = rectangle.getX() + (rectangle.getWidth()/2);
            playScreen.startY = rectangle.getY() + (rectangle.getHeight()/2);

            if(object.getProperties().containsKey("fliped")) {
                playScreen.startOrientation = false;
            } else {
                playScreen.startOrientation = true;
            }

        }
        this.playScreen = playScreen;
        this.levelCreator = levelCreator;
        world = playScreen.getWorld();
        map = playScreen.getMap();
        this.object = object;
        assetManager = playScreen.getAssetManager();

        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        bdef.type = BodyDef.BodyType.StaticBody;
        // The body is centred on the rectangle and, like the half-extents below, scaled by 1/100;
        // a rectangle at (300, 200) sized 100 by 50 gives centre (3.5, 2.25) and half-extents 0.5
        // by 0.25.
        bdef.position.set((rectangle.getX() + rectangle.getWidth() / 2) / 100, (rectangle.getY() + rectangle.getHeight() / 2) / 100);
        body = world.createBody(bdef);
        shape.setAsBox(rectangle.getWidth() / 2 / 100, rectangle.getHeight() / 2 / 100);
        fdef.shape = shape;
        // As a sensor it reports contacts without a collision response, so the hero passes
        // through; POSITION_BIT marks its category for contact filtering.
        fdef.isSensor = true;
        fdef.filter.categoryBits = Shiftboy.POSITION_BIT;

        createFixture = body.createFixture(fdef);
        // Storing this as user data lets code handling the fixture's contacts get back to this
        // trigger.
        createFixture.setUserData(this);

        // Box2D copies the shape into the fixture, so the shape can be disposed here.
        shape.dispose();

        if(object.getProperties().containsKey("show-object-id")) {
            // Ids are whitespace-separated and each must parse as an integer, otherwise parseInt
            // throws NumberFormatException; a leading space gives an empty first token that fails
            // the same way.
            String[] ids = ((String) object.getProperties().get("show-object-id")).split("\\s+");
            for(int i=0; i<ids.length; i++) {
                setLevelCreatorPositionObjects(Integer.parseInt(ids[i]));
            }
        }
    }

    /**
     * Cases are tested in order and only the first match runs, so a type 1 trigger named, say,
     * "end" makes the boss attack instead of finishing the level; an unnamed trigger of another
     * type does nothing.
     */
    public void onHeroHit(Hero hero) {
        if(object.getName() != null && object.getName().equals("action slide")) {
            hero.playScreen.controller.setFastAttackPressed(true);
        } else if(object.getName() != null && object.getName().equals("action jump")) {
            hero.playScreen.controller.setJumpPressed(true);
        } else if(object.getName() != null && object.getName().equals("action big jump")) {
            // Backdates the jump press time by 10 ms before pressing jump.
            hero.playScreen.controller.jumpPresseStartTime = playScreen.game.currentTimeMillis() - 10;
            hero.playScreen.controller.setJumpPressed(true);
        } else if(object.getName() != null && object.getName().equals("action blast")) {
            playScreen.controller.setFastAttack2Pressed(true);
        } else if(object.getName() != null && object.getName().equals("static camera")) {
            // Only a trigger that does not already own the camera sets it, so repeated hits do not
            // reset the movement timer; an offset of 2 with y 400 gives (400 + 2 * SQUARE_SIZE) /
            // 100.
            if(playScreen.cameraObject != this) {
                float offset = 0;
                if(object.getProperties().containsKey("offset")) {
                    offset = object.getProperties().get("offset", Float.class) * Shiftboy.SQUARE_SIZE;
                }
                playScreen.cameraStaticY = (rectangle.getY() + offset) / 100;
                playScreen.cameraObject = this;
                playScreen.heroPositionYmovingCurrentTime = 0f;
            }
        } else if(type == 1 || (object.getName() != null && object.getName().equals("show object"))) {
            // Without an active boss nothing happens; otherwise the boss's attack is called with
            // this trigger.
            if(hero.activeBoss != null) {
                hero.activeBoss.attack(this);
            }
        } else if(object.getName() != null && object.getName().equals("start boss") && object.getProperties().containsKey("show-object-id")) {
            for(_ActiveObject obj: positionObjects) {
                // Starts each linked boss that is still inactive and is not already the hero's
                // active boss, handing it to the hero and giving it this trigger as its start
                // object.
                if(obj.setActive == false && obj instanceof AO_Boss && hero.activeBoss != obj) {
                    AO_Boss boss = (AO_Boss) obj;
                    hero.setBoss(boss);
                    boss.setStartObject(this);
                }
            }
        } else if(object.getName() != null && object.getName().equals("zoom") && object.getProperties().containsKey("zoom")) {
            // Requests a new zoom; onHeroLeave restores startZoom.
            playScreen.nextZoomOut = object.getProperties().get("zoom", Float.class);
        } else if(object.getName() != null && object.getName().equals("end")) {
            hero.playScreen.finish();
        } else if(object.getName() != null && object.getName().equals("start")) {
            hero.reduceHP = true;
            playScreen.stopControllers = false;
            playScreen.stopCamera = false;
        } else if(object.getName() != null && object.getName().equals("tutorial show") && playScreen.popup != null && !playScreen.game.tutorialCheck) {
            playScreen.popup.show();
        } else if(object.getName() != null && object.getName().equals("tutorial check") && playScreen.popup != null) {
            playScreen.game.tutorialCheck = true;
        } else if(object.getName() != null && object.getName().equals("tutorial hide") && playScreen.popup != null && !playScreen.game.tutorialCheck) {
            playScreen.popup.hide();
        }else if(object.getName() != null && object.getName().equals("segment time start")) {
            // Start stores the current time, and end turns it into the elapsed time, logs it in
            // seconds as the tag, then resets it to 0; start at 5000 ms and end at 12500 ms logs
            // 7.5.
            playScreen.segmentTime = playScreen.game.currentTimeMillis();
        }else if(object.getName() != null && object.getName().equals("segment time end")) {
            playScreen.segmentTime = playScreen.game.currentTimeMillis() - playScreen.segmentTime;
            Gdx.app.log("time: " + playScreen.segmentTime / 1000f, "");
            playScreen.segmentTime = 0;
        }else if(object.getName() != null && object.getName().equals("cs-hero")) {
            // Only while controls are stopped and the hero has not finished: horizontal speed is
            // zeroed, vertical speed kept, and controls released.
            if(playScreen.stopControllers && !playScreen.heroFinish) {
                hero.body.setLinearVelocity(0, hero.body.getLinearVelocity().y);
                playScreen.stopControllers = false;
            }
        }else if(hero.activeBoss != null && object.getName() != null) {
            hero.activeBoss.attack(this);
        }
    }

    /**
     * Exit handler; names without a case here do nothing on leave.
     */
    public void onHeroLeave(Hero hero) {
        if(object.getName() != null && object.getName().equals("static camera")) {
            // Resets and releases the camera only if this trigger still owns it, so entering it
            // again sets the camera up again.
            if(this.playScreen.cameraObject == this) {
                playScreen.heroPositionYmovingCurrentTime = 0f;
                playScreen.cameraStaticY = 0;
                playScreen.cameraObject = null;
            }
        } else if(object.getName() != null && object.getName().equals("hidden end")) {
            // The hidden-end flags are only set to true here.
            playScreen.hiddenWallShow1 = true;
        } else if(object.getName() != null && object.getName().equals("hidden end2")) {
            playScreen.hiddenWallShow2 = true;
        } else if(object.getName() != null && object.getName().equals("zoom")) {
            if(object.getProperties().containsKey("zoom")) {
                // Restores the screen's starting zoom, but only for a trigger that carries a zoom
                // value.
                playScreen.nextZoomOut = playScreen.startZoom;
            }
        }
    }

    /**
     * Registers an active object; for "show object", "start boss" and type 1 triggers it is marked
     * related and deactivated, except that spawners stay active.
     */
    public void setPositionObject(_ActiveObject activeObject) {
        positionObjects.add(activeObject);
        if(object.getName() != null && (object.getName().equals("show object") || object.getName().equals("start boss") || type == 1)) {
            activeObject.related = true;
            if(!(activeObject instanceof AO_Spawner)) {
                activeObject.setActive = false;
            }
        }
    }

    /**
     * Adds this trigger to the level creator's list for the id and creates the list on first use;
     * put stores a new list or stores an existing one again. A repeated id adds this trigger to
     * the same list twice.
     */
    public void setLevelCreatorPositionObjects(Integer spawnerId) {
        ArrayList<Position> positions;
        if(levelCreator.positionObjects.containsKey(spawnerId)) {
            positions = levelCreator.positionObjects.get(spawnerId);
        } else {
            positions = new ArrayList<>();
        }
        positions.add(this);
        levelCreator.positionObjects.put(spawnerId, positions);
    }

}
