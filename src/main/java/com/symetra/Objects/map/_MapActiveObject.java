/*
 * Turns a Tiled tile object on the world map into a drawable sprite with a kinematic box body. The
 * constructor reads the object's size and position, then follows up to two "-related-with" links
 * from its tile, taking each one only when checkRelatedWith approves that stage. It then loads the
 * chosen tile's frame or animated tile and its idle and unlock animations, and builds the body.
 * Each update runs any pending delayed action, advances the Idle/Action animation state machine,
 * applies a requested activation change and plays a queued sound. Calling action() starts the
 * unlock sequence, which returns to Idle once its animation ends.
 */
package com.symetra.Objects.map;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.symetra.Objects._Body;
import com.symetra.Screens.WorldMapScreen;

public abstract class _MapActiveObject extends _Body {
    public Sound additionalActionSound;
    public float additionalActionSoundVolume;
    public Sound deadSound;
    public float deadSoundVolume;
    public Sound nextSound;
    private long nextSoundId;
    public float nextSoundVolume;
    public WorldMapScreen worldMapScreen;
    public boolean pushBack = true;
    public boolean active = true;
    public boolean setActive = true;
    public boolean isSelected = false;
    /**
     * Extra vertical offset for the selection pin, read from the final tile's pin-position-y.
     */
    public float pinPositionY = 0;

    private boolean animated = false;

    //Object params
    public boolean setToDestroy = false;
    private float startPositionX = 0f;
    private float startPositionY = 0f;
    private float startPositionXAdditionBody1 = 0f;
    private float startPositionYAdditionBody1 = 0f;
    private float startPositionXAdditionBody2 = 0f;
    private float startPositionYAdditionBody2 = 0f;
    protected String additionalAction = null;
    protected Integer additionalActionSubtype = 0;
    private String soundDir = "objects";


    private PolygonShape shape;
    private String AnimationName;
    public Animation<TextureRegion> IdleAnimation;
    private float IdleAnimationLeftOffset;
    private float IdleAnimationTopOffset;
    public Animation<TextureRegion> ActionAnimation;
    private float ActionAnimationLeftOffset;
    private float ActionAnimationTopOffset;
    /**
     * The offsets currently applied to the sprite position. The ...New pair holds the target
     * offsets for the running animation, and update applies them when the two differ.
     */
    private float AnimationLeftOffset;
    private float AnimationLeftOffsetNew;
    private float AnimationTopOffset;
    private float AnimationTopOffsetNew;
    /**
     * Seconds spent in the current animation state; reset to 0 on each state change.
     */
    private float actionTimer;

    protected MapObject object;
    protected TiledMap map;
    public TiledMapTileMapObject tobj;
    private int realW;
    public int realH;
    private float x;
    private float y;
    private int w;
    private int h;
    public int tobjId;
    public TiledMapTile tile;
    /**
     * The tile in use before the last relation swap, shown during an action delay. It equals tile
     * when no swap happened.
     */
    public TiledMapTile oldTile;
    private AnimatedTiledMapTile animatedTile;
    public Body additionBody1;
    public Body additionBody2;
    public float bodyHeight = 0;
    /**
     * Seconds left before a delayed action() call runs; 0 means none is pending.
     */
    private float actionTime = 0;

    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    private int solidTopH;
    private int solidBottomH;
    private TextureRegion textureRegion;

    protected Rectangle rectangle;

    public Sound actionSound;
    public float actionSoundVolume;

    /**
     * checkRelatedWith is called from this constructor before any subclass constructor body runs.
     * Overrides can therefore rely only on worldMapScreen, object and map, which are set here
     * first.
     */
    public _MapActiveObject(WorldMapScreen worldMapScreen, MapObject object) {
        this.worldMapScreen = worldMapScreen;
        this.object = object;
        this.map = worldMapScreen.getMap();
        tobj = (TiledMapTileMapObject) object;
        // Width, height, x and y must be present as Float properties. A missing one gives null and
        // throws on intValue.
        realW = tobj.getProperties().get("width", Float.class).intValue();
        realH = tobj.getProperties().get("height", Float.class).intValue();
        x = tobj.getProperties().get("x", Float.class).intValue();
        y = tobj.getProperties().get("y", Float.class).intValue();
        w = realW;
        h = realH;
        this.tobjId = this.tobj.getTile().getId();
        tile = map.getTileSets().getTile(tobjId);

        //Detect additional relations
        oldTile = tile;
        // Each hop needs checkRelatedWith to approve its stage and a relation id above 0. For
        // example, a tile with one link swaps once at stage 1, and a link on the new tile is
        // followed only if stage 2 also passes.
        if (tile.getProperties().containsKey("-related-with")) {
            if (checkRelatedWith(object, 1)) {
                tobjId = worldMapScreen.game.animationsManager.getRelationId((String) tile.getProperties().get("-related-with"));
                if (tobjId > 0) {
                    oldTile = tile;
                    tile = map.getTileSets().getTile(tobjId);
                    if (tile.getProperties().containsKey("-related-with")) {
                        if (checkRelatedWith(object, 2)) {
                            tobjId = worldMapScreen.game.animationsManager.getRelationId((String) tile.getProperties().get("-related-with"));
                            if (tobjId > 0) {
                                oldTile = tile;
                                tile = map.getTileSets().getTile(tobjId);
                            }
                        }
                    }
                }
            }
        }

        // Read from the final tile, so a swapped tile can place the pin differently. The value
        // must be a Float.
        if (tile.getProperties().containsKey("pin-position-y")) {
            pinPositionY = (Float) tile.getProperties().get("pin-position-y");
        }
        // Animated tiles take their frame from the AnimatedTiledMapTile in update and skip the
        // state machine. All other tiles show the tile's static region.
        if (tile.getProperties().containsKey("animated")) {
            if ((Boolean) tile.getProperties().get("animated")) {
                animatedTile = (AnimatedTiledMapTile) tile;
                animated = true;
            } else {
                setRegion(tile.getTextureRegion());
            }
        } else {
            setRegion(tile.getTextureRegion());
        }

        // Every object uses the map unlock sound, which is queued when the Action state begins.
        actionSound = worldMapScreen.game.mapSoundUnlock;
        actionSoundVolume = worldMapScreen.game.mapSoundUnlockVolume;

        setBounds(getX(), getY(), w / 100f, h / 100f);

        BodyDef bdef = new BodyDef();

        FixtureDef fdef = new FixtureDef();
        shape = new PolygonShape();

        bdef.type = BodyDef.BodyType.KinematicBody;

        //Check animation
        if (tile.getProperties().containsKey("animation-idle")) {
            // The idle animation loops, and its offsets shift the sprite while it plays.
            AnimationName = (String) tile.getProperties().get("animation-idle");
            if (worldMapScreen.game.animationsManager.animations.getAnimationId(AnimationName) != "") {
                IdleAnimation = worldMapScreen.game.animationsManager.animations.getTiledAnimation(worldMapScreen.game.animationsManager.animations.getAnimationId(AnimationName));
                IdleAnimationLeftOffset = worldMapScreen.game.animationsManager.animations.getTiledAnimationLeftOffset(worldMapScreen.game.animationsManager.animations.getAnimationId(AnimationName));
                IdleAnimationTopOffset = worldMapScreen.game.animationsManager.animations.getTiledAnimationTopOffset(worldMapScreen.game.animationsManager.animations.getAnimationId(AnimationName));
            }
        }
        if (tile.getProperties().containsKey("animation-unlock")) {
            // The unlock animation plays once, as the Action state.
            AnimationName = (String) tile.getProperties().get("animation-unlock");
            if (worldMapScreen.game.animationsManager.animations.getAnimationId(AnimationName) != "") {
                ActionAnimation = worldMapScreen.game.animationsManager.animations.getTiledAnimation(worldMapScreen.game.animationsManager.animations.getAnimationId(AnimationName));
                ActionAnimationLeftOffset = worldMapScreen.game.animationsManager.animations.getTiledAnimationLeftOffset(worldMapScreen.game.animationsManager.animations.getAnimationId(AnimationName));
                ActionAnimationTopOffset = worldMapScreen.game.animationsManager.animations.getTiledAnimationTopOffset(worldMapScreen.game.animationsManager.animations.getAnimationId(AnimationName));
            }
        }

        // The body centre is the object's corner plus half its size, adjusted by padding and
        // scaled by 1/100. For example, x 320 with realW 128 and no padding gives 3.84.
        bdef.position.set((x + (realW / 2f + paddingLeft / 2f - paddingRight / 2f)) / 100f, (y + (realH / 2f - (paddingTop / 2f + solidTopH / 2f) + (paddingBottom / 2f + solidBottomH / 2f))) / 100f);

        body = worldMapScreen.world.createBody(bdef);
        // Saved so that reactivation in update can return the body here.
        startPositionX = body.getPosition().x;
        startPositionY = body.getPosition().y;

        // Half extents shrink by half of each padding. A 128 by 128 object with no padding gives
        // 0.64 by 0.64.
        shape.setAsBox((w / 2f - paddingLeft / 2f - paddingRight / 2f) / 100f, (h / 2f - (paddingTop + solidTopH) / 2f - (paddingBottom + solidBottomH) / 2f) / 100f);

        fdef.shape = shape;
        fdef.restitution = 0f;
        fdef.friction = 0f;
        createFixture = body.createFixture(fdef);
        shape.dispose();
        // Links the fixture back to this object.
        createFixture.setUserData(this);

        // Both states start equal, so the first update counts time instead of seeing a state
        // change.
        previousAction = currentAction = Action.Idle;

        // Centres the sprite on the body, offset by the same padding terms used for the body.
        setPosition(body.getPosition().x + (paddingRight / 2f - paddingLeft / 2f) / 100f - getWidth() / 2f, body.getPosition().y + (paddingTop / 2f + solidTopH / 2f - (paddingBottom / 2f + solidBottomH / 2f)) / 100f - getHeight() / 2f);
    }

    public enum Action {
        Idle, Action, Dead, AfterDead
    }

    protected Fixture createFixture;
    public Action previousAction;
    public Action currentAction;
    public Action nextAction;

    public void update(float dt) {
        // A delay started by action() counts down here. When it ends, the current tile's region is
        // restored and action() runs again.
        if (actionTime > 0) {
            actionTime -= dt;
            if (actionTime <= 0) {
                setRegion(tile.getTextureRegion());
                action();
            }
        }

        if (animated) {
            setRegion(animatedTile.getTextureRegion());
        } else {
            // Elapsed time grows while the state holds; a change restarts the timer and drops the
            // old frame.
            if (currentAction == previousAction) {
                actionTimer += dt;
            } else {
                actionTimer = 0;
                textureRegion = null;
            }
            // Once the one-shot unlock animation has finished, the object switches to the queued
            // state. The next pass then sees a state change and refits the sprite.
            if (nextAction != null) {
                if (currentAction == Action.Action) {
                    if (ActionAnimation != null) {
                        if (ActionAnimation.isAnimationFinished(actionTimer)) {
                            actionTimer = 0;
                            currentAction = nextAction;
                            nextAction = null;
                        }
                    }
                }
            }
            switch (currentAction) {
                case Idle:
                    if (IdleAnimation != null) {
                        // Looping keyframe. The target offsets change only when the applied
                        // offsets differ from this animation's.
                        textureRegion = IdleAnimation.getKeyFrame(actionTimer, true);
                        if (AnimationLeftOffset != IdleAnimationLeftOffset || AnimationTopOffset != IdleAnimationTopOffset) {
                            AnimationLeftOffsetNew = IdleAnimationLeftOffset;
                            AnimationTopOffsetNew = IdleAnimationTopOffset;
                        }
                    } else {
                        // Without an idle animation, the region stays as the constructor set it.
                        previousAction = Action.Idle;
                        currentAction = Action.Idle;
                        textureRegion = null;
                    }
                    break;
                case Action:
                    if (ActionAnimation != null) {
                        // Non-looping, so the last frame holds if the timer runs past the end.
                        textureRegion = ActionAnimation.getKeyFrame(actionTimer);
                        if (AnimationLeftOffset != ActionAnimationLeftOffset || AnimationTopOffset != ActionAnimationTopOffset) {
                            AnimationLeftOffsetNew = ActionAnimationLeftOffset;
                            AnimationTopOffsetNew = ActionAnimationTopOffset;
                        }
                    } else {
                        // Falls back to Idle. Setting previousAction as well means no state change
                        // is seen and no sound is queued below.
                        previousAction = Action.Idle;
                        currentAction = Action.Idle;
                        textureRegion = null;
                    }
                    // True only on the first pass in Action, because previousAction is set to
                    // currentAction after the switch. The sound is therefore queued once.
                    if (currentAction != previousAction) {
                        if (actionSound != null) {
                            nextSound = actionSound;
                            nextSoundVolume = actionSoundVolume;
                        }
                    }
                    break;
            }

            // The sprite is resized to the frame and repositioned only on a state or offset
            // change, and only when the state has a frame (Dead and AfterDead have none). The left
            // offset moves the sprite left and the top offset moves it up.
            if (textureRegion != null && (previousAction != currentAction || AnimationLeftOffset != AnimationLeftOffsetNew || AnimationTopOffset != AnimationTopOffsetNew)) {
                AnimationLeftOffset = AnimationLeftOffsetNew;
                AnimationTopOffset = AnimationTopOffsetNew;
                // The size follows the frame. The x position subtracts the left offset, while the
                // y position adds the top offset.
                setBounds(0, 0, textureRegion.getRegionWidth() / 100f, textureRegion.getRegionHeight() / 100f);
                setPosition(body.getPosition().x + (paddingRight / 2f - paddingLeft / 2f) / 100f - AnimationLeftOffset, body.getPosition().y + (paddingTop / 2f + solidTopH / 2f - (paddingBottom / 2f + solidBottomH / 2f)) / 100f + AnimationTopOffset);
            }
            // Recorded after the switch so the next pass can detect a change.
            previousAction = currentAction;
            if (textureRegion != null) setRegion(textureRegion);
        }
        // setActive is the requested state and active is the applied one. Deactivating parks the
        // bodies at the origin and the sprite at 0,0; reactivating returns them to their start
        // positions.
        if (setActive != active) {
            if (setActive) {
                body.setTransform(startPositionX, startPositionY, 0);
                if (additionBody1 != null) additionBody1.setTransform(startPositionXAdditionBody1, startPositionYAdditionBody1, 0);
                if (additionBody2 != null) additionBody2.setTransform(startPositionXAdditionBody2, startPositionYAdditionBody2, 0);
                setPosition(body.getPosition().x + (paddingRight / 2f - paddingLeft / 2f) / 100f - AnimationLeftOffset, body.getPosition().y + (paddingTop / 2f + solidTopH / 2f - (paddingBottom / 2f + solidBottomH / 2f)) / 100f + AnimationTopOffset);
            } else {
                body.setTransform(0, 0, 0);
                if (additionBody1 != null) additionBody1.setTransform(0, 0, 0);
                if (additionBody2 != null) additionBody2.setTransform(0, 0, 0);
                setPosition(0, 0);
            }
            active = setActive;
        }
        //play sound
        if (nextSound != null) {
            // Plays only when both settings are above 0. The volume is the sound's own volume
            // times both settings, e.g. 0.5 × 0.8 × 1 = 0.4.
            if (worldMapScreen.game.db.userInfo.sound > 0 && worldMapScreen.game.db.userInfo.soundeffects > 0) {
                nextSound.play(nextSoundVolume * worldMapScreen.game.db.userInfo.sound * worldMapScreen.game.db.userInfo.soundeffects);
            }
            // Cleared even when muted, so a skipped sound is not played later.
            nextSound = null;
        }
    }

    public void action() {
        // With a delay, the pre-swap tile shows until update's countdown ends. Without one, the
        // unlock animation starts now and returns to Idle when it finishes.
        if(worldMapScreen.game.mapActionDelay > 0){
            actionTime = worldMapScreen.game.mapActionDelay;
            setRegion(oldTile.getTextureRegion());
        }else{
            currentAction = Action.Action;
            nextAction = Action.Idle;
        }
    }



    public void setCategoryFilter(short filterBit) {
        // A fresh Filter replaces the whole filter data, so the mask and group return to libGDX's
        // Filter defaults.
        Filter filter = new Filter();
        filter.categoryBits = filterBit;
        createFixture.setFilterData(filter);
    }

    /**
     * By default no stage approves a relation, so the map's tile is kept.
     */
    public boolean checkRelatedWith(MapObject object, int stage) {
        return false;
    }

}
