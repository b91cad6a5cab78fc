/*
 * A game object built from a tile placed in a Tiled map. The constructor reads the tile's and the
 * object's properties to load its sounds, sprite size, damage flags, padding and named animations.
 * It then creates a kinematic Box2D body with one box fixture, plus an optional separate body for
 * a solid strip on top and one on the bottom. Each frame, update plays a small state machine over
 * Show, Idle, Action, Dead and AfterDead, picks the frame and sprite bounds, and queues one sound
 * on state entry. It also applies a pending setActive change by moving every body between its
 * recorded start position and the origin.
 */
package com.symetra.Objects;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;

public abstract class _ActiveObject extends _DamagingObject {
    /**
     * The map object this instance was built from, cast to a tile object so its tile and
     * properties can be read.
     */
    protected TiledMapTileMapObject tobj;
    /**
     * Tile size in map pixels as placed. Unlike w and h, it never includes anti-padding.
     */
    public int realW;
    public int realH;
    /**
     * Map position of the tile in pixels, truncated to whole numbers when read.
     */
    public float x;
    public float y;
    public int w;
    public int h;
    /**
     * Id of the tile whose properties and frames drive this object. It is the map tile's own id
     * unless the constructor is given a positive override.
     */
    public int tobjId;
    public TiledMapTile tile;
    /**
     * Set only for tiles flagged animated; then the tile's own animation supplies every frame and
     * the action state machine is skipped.
     */
    private AnimatedTiledMapTile animatedTile;
    private TextureRegion textureRegion;

    public Sound deadSound = null;
    public float deadSoundVolume = 0;
    public Sound actionSound = null;
    public float actionSoundVolume = 0;
    public Sound additionalActionSound = null;
    public float additionalActionSoundVolume = 0;

    public AO_BreakableGround relatedWith;

    private PolygonShape shape;
    /**
     * Padding shrinks the main collision box inward from each side, in map pixels, without
     * changing the sprite size.
     */
    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingLeft;
    protected int paddingRight;
    /**
     * Heights in pixels of the optional solid strips built as separate bodies above and below the
     * main box; zero means no strip.
     */
    private int solidTopH;
    private int solidBottomH;
    /**
     * Holds the name of the last animation property read in the constructor, since each animation
     * lookup reuses it.
     */
    public String AnimationName;
    public Animation<TextureRegion> IdleAnimation;
    /**
     * Offsets from the animation creator, applied to the sprite position when this animation
     * becomes the one shown.
     */
    public float IdleAnimationLeftOffset;
    public float IdleAnimationTopOffset;
    public Animation<TextureRegion> ActionAnimation;
    public float ActionAnimationLeftOffset;
    public float ActionAnimationTopOffset;
    public Animation<TextureRegion> DeadAnimation;
    public float DeadAnimationLeftOffset;
    public float DeadAnimationTopOffset;
    public Animation<TextureRegion> AfterDeadAnimation;
    public float AfterDeadAnimationLeftOffset;
    public float AfterDeadAnimationTopOffset;

    public Animation<TextureRegion> ShowAnimation;
    public float ShowAnimationLeftOffset;
    public float ShowAnimationTopOffset;

    /**
     * Vertical distance in pixels from the map y to the main body's center; the constructor
     * derives it from height, padding and solid strips.
     */
    public float finalH;

    /**
     * When movingTexture is set, each frame is flipped horizontally as needed so its flipX state
     * equals movingTextureLeft.
     */
    public boolean movingTexture = false;
    public boolean movingTextureLeft = false;
    private boolean animated = false;

    /**
     * States of the frame state machine in update. Each has its own optional animation and
     * offsets.
     */
    public enum Action {
        Show,
        Idle,
        Action,
        Dead,
        AfterDead
    }
    /**
     * nextAction is a queued state. It replaces currentAction only when the Action, Show or Dead
     * animation in progress finishes. previousAction holds the state seen on the last frame, so
     * update can spot the first frame of a new state.
     */
    public Action nextAction;
    public Action currentAction;
    public Action previousAction;
    public float actionTimer;
    public float maxActionTime;

    public boolean setToDestroy = false;

    /**
     * A reverse-hp tile always gets dmg 1, overriding any interceptor-dmg value.
     */
    public boolean reverseHp = false;

    public boolean interceptorDmg = false;
    public boolean interceptor = false;

    private PolygonShape shapeSolidTop;
    /**
     * Extra kinematic bodies for the solid top and solid bottom strips. They stay null when the
     * matching height is zero.
     */
    public Body additionBody1;
    private PolygonShape shapeSolidBottom;
    public Body additionBody2;
    public float maxTopY;

    public boolean platform = false;

    public float dmg = 0;
    public float heal = 0;

    public boolean dead = false;
    public boolean mortal = true;

    /**
     * Id looked up from the tile's -related-with property through the animations manager; zero
     * when the tile has none.
     */
    public int relatedTobjId = 0;
    public boolean related = false;

    /**
     * Body positions recorded after creation. Reactivation moves the bodies back here after they
     * were parked at the origin.
     */
    private float startPositionX = 0;
    private float startPositionY = 0;
    private float startPositionXAdditionBody1 = 0;
    private float startPositionYAdditionBody1 = 0;
    private float startPositionXAdditionBody2 = 0;
    private float startPositionYAdditionBody2 = 0;

    public boolean destroyAll = false;
    public int subType = 0;
    /**
     * Name taken from the tile; the subtype comes from the map object, but is read only when the
     * tile has an additional action.
     */
    protected String additionalAction = null;
    protected Integer additionalActionSubtype = 0;
    /**
     * Folder under audio/sounds used to build every sound path; a tile's sound-dir property
     * replaces it.
     */
    private String soundDir = "objects";

    /**
     * Set only for platform tiles, to the solid top height plus top padding, in pixels.
     */
    public float bodyHeight = 0;

    /**
     * Seconds left during which the sprite is drawn fully transparent; update counts it down.
     */
    public float hideTime = 0;
    public Action forceActionOnChange = null;

    public boolean debug = false;

    /**
     * A sound waiting to be played at the end of update. Each state entry can overwrite it before
     * it plays.
     */
    public float nextSoundVolume;
    public Sound nextSound = null;
    private long nextSoundId = 0;

    /**
     * The offsets now applied to the sprite, and the pending ones chosen by the current state. A
     * difference between the pairs makes update reposition the sprite.
     */
    private float AnimationLeftOffset;
    private float AnimationTopOffset;
    private float AnimationLeftOffsetNew;
    private float AnimationTopOffsetNew;

    /**
     * obj must be a TiledMapTileMapObject or the cast fails. A positive tobjId makes the object
     * use that tile instead of its own and start inactive, so its bodies are parked at the origin
     * until setActive turns true. A true collision makes the main fixture a sensor.
     */
    public _ActiveObject(PlayScreen screen, LevelCreator creator, MapObject obj, boolean collision, int tobjId) {
        super(screen, obj);
        map = screen.getMap();
        tobj = (TiledMapTileMapObject) obj;
        realW = tobj.getProperties().get("width", Float.class).intValue();
        realH = tobj.getProperties().get("height", Float.class).intValue();
        x = tobj.getProperties().get("x", Float.class).intValue();
        y = tobj.getProperties().get("y", Float.class).intValue();
        w = realW;
        h = realH;
        this.tobjId = tobj.getTile().getId();
        if (tobjId > 0) {
            this.tobjId = tobjId;
            active = false;
            setActive = active;
        }
        // The tile is looked up across all tilesets of the map by the possibly overridden id.
        tile = map.getTileSets().getTile(this.tobjId);
        if (tile.getProperties().containsKey("animated") && (boolean) tile.getProperties().get("animated")) {
            // This cast needs the tile flagged animated to really be an AnimatedTiledMapTile.
            animatedTile = (AnimatedTiledMapTile) tile;
            animated = true;
        } else {
            textureRegion = tile.getTextureRegion();
            if (movingTexture && movingTextureLeft != textureRegion.isFlipX()) {
                textureRegion.flip(true, false);
            }
            setRegion(textureRegion);
        }
        if (tile.getProperties().containsKey("destroy-all") && (boolean) tile.getProperties().get("destroy-all")) {
            destroyAll = true;
        }
        if (tile.getProperties().containsKey("sound-dir")) {
            soundDir = (String) tile.getProperties().get("sound-dir");
        }
        // Each sound is taken only if the asset manager already has
        // audio/sounds/<soundDir>/<name>.wav loaded; otherwise it stays null and that state stays
        // silent. The volume defaults to 1 when the tile gives none.
        if (tile.getProperties().containsKey("dead-sound") && screen.game.getAssetManager().isLoaded("audio/sounds/" + soundDir + "/" + (String) tile.getProperties().get("dead-sound") + ".wav")) {
            deadSound = screen.game.getAssetManager().get("audio/sounds/" + soundDir + "/" + (String) tile.getProperties().get("dead-sound") + ".wav", Sound.class);
            if (tile.getProperties().containsKey("dead-sound-volume")) {
                deadSoundVolume = (float) tile.getProperties().get("dead-sound-volume");
            } else {
                deadSoundVolume = 1;
            }
        }
        if (tile.getProperties().containsKey("action-sound") && screen.game.getAssetManager().isLoaded("audio/sounds/" + soundDir + "/" + (String) tile.getProperties().get("action-sound") + ".wav")) {
            actionSound = screen.game.getAssetManager().get("audio/sounds/" + soundDir + "/" + (String) tile.getProperties().get("action-sound") + ".wav", Sound.class);
            if (tile.getProperties().containsKey("action-sound-volume")) {
                actionSoundVolume = (float) tile.getProperties().get("action-sound-volume");
            } else {
                actionSoundVolume = 1;
            }
        }
        if (tile.getProperties().containsKey("additional-action-sound") && screen.game.getAssetManager().isLoaded("audio/sounds/" + soundDir + "/" + (String) tile.getProperties().get("additional-action-sound") + ".wav")) {
            additionalActionSound = screen.game.getAssetManager().get("audio/sounds/" + soundDir + "/" + (String) tile.getProperties().get("additional-action-sound") + ".wav", Sound.class);
            if (tile.getProperties().containsKey("additional-action-sound-volume")) {
                additionalActionSoundVolume = (float) tile.getProperties().get("additional-action-sound-volume");
            } else {
                additionalActionSoundVolume = 1;
            }
        }
        if (tile.getProperties().containsKey("additional-action")) {
            additionalAction = (String) tile.getProperties().get("additional-action");
            if (obj.getProperties().containsKey("additional-action-subtype")) {
                additionalActionSubtype = (Integer) obj.getProperties().get("additional-action-subtype");
            }
        }
        if (tile.getProperties().containsKey("subtype")) {
            subType = (int) tile.getProperties().get("subtype");
        }
        // Anti-padding enlarges the drawn size beyond the tile. With realW 100, anti-padding-left
        // 10 and anti-padding-right 20, w becomes 130. Anti-padding-top and anti-padding-bottom
        // grow h the same way.
        int paddingForAddTop = 0;
        if (tile.getProperties().containsKey("anti-padding-top")) {
            paddingForAddTop = (int) tile.getProperties().get("anti-padding-top");
        }
        int paddingForAddBottom = 0;
        if (tile.getProperties().containsKey("anti-padding-bottom")) {
            paddingForAddBottom = (int) tile.getProperties().get("anti-padding-bottom");
        }
        int paddingForAddLeft = 0;
        if (tile.getProperties().containsKey("anti-padding-left")) {
            paddingForAddLeft = (int) tile.getProperties().get("anti-padding-left");
        }
        int paddingForAddRight = 0;
        if (tile.getProperties().containsKey("anti-padding-right")) {
            paddingForAddRight = (int) tile.getProperties().get("anti-padding-right");
        }
        if (paddingForAddLeft > 0 || paddingForAddRight > 0) {
            w = realW + paddingForAddLeft + paddingForAddRight;
        }
        if (paddingForAddTop > 0 || paddingForAddBottom > 0) {
            h = realH + paddingForAddTop + paddingForAddBottom;
        }
        // Sprite size is w and h divided by 100; the position is set near the end of the
        // constructor, once the body exists.
        setBounds(getX(), getY(), w / 100f, h / 100f);
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();
        shape = new PolygonShape();
        bdef.type = BodyDef.BodyType.KinematicBody;

        // A positive interceptor-dmg forces collision on, which makes the main fixture a sensor
        // below.
        if (tile.getProperties().containsKey("interceptor-dmg")) {
            dmg = (float) tile.getProperties().get("interceptor-dmg");
            if (dmg > 0) {
                interceptorDmg = true;
                collision = true;
            }
        }
        if (tile.getProperties().containsKey("interceptor") && (boolean) tile.getProperties().get("interceptor")) {
            interceptor = true;
        }
        if (tile.getProperties().containsKey("heal")) {
            heal = (float) tile.getProperties().get("heal");
        }
        if (tile.getProperties().containsKey("reverse-hp") && (boolean) tile.getProperties().get("reverse-hp")) {
            reverseHp = true;
            dmg = 1f;
        }
        paddingTop = 0;
        if (tile.getProperties().containsKey("padding-top")) {
            paddingTop = (int) tile.getProperties().get("padding-top");
        }
        paddingBottom = 0;
        if (tile.getProperties().containsKey("padding-bottom")) {
            paddingBottom = (int) tile.getProperties().get("padding-bottom");
        }
        paddingLeft = 0;
        if (tile.getProperties().containsKey("padding-left")) {
            paddingLeft = (int) tile.getProperties().get("padding-left");
        }
        paddingRight = 0;
        if (tile.getProperties().containsKey("padding-right")) {
            paddingRight = (int) tile.getProperties().get("padding-right");
        }
        solidTopH = 0;
        if (tile.getProperties().containsKey("solid-top-h")) {
            solidTopH = (int) tile.getProperties().get("solid-top-h");
        }
        solidBottomH = 0;
        if (tile.getProperties().containsKey("solid-bottom-h")) {
            solidBottomH = (int) tile.getProperties().get("solid-bottom-h");
        }

        // Each animation is fetched with its offsets only when the creator resolves the name to an
        // id; otherwise that state has no animation and keeps the previous frame.
        if (tile.getProperties().containsKey("animation-idle")) {
            AnimationName = (String) tile.getProperties().get("animation-idle");
            if (creator.getAnimationId(AnimationName) != "") {
                IdleAnimation = creator.getTiledAnimation(creator.getAnimationId(AnimationName));
                IdleAnimationLeftOffset = creator.getTiledAnimationLeftOffset(creator.getAnimationId(AnimationName));
                IdleAnimationTopOffset = creator.getTiledAnimationTopOffset(creator.getAnimationId(AnimationName));
            }
        }
        if (tile.getProperties().containsKey("animation-action")) {
            AnimationName = (String) tile.getProperties().get("animation-action");
            if (creator.getAnimationId(AnimationName) != "") {
                ActionAnimation = creator.getTiledAnimation(creator.getAnimationId(AnimationName));
                ActionAnimationLeftOffset = creator.getTiledAnimationLeftOffset(creator.getAnimationId(AnimationName));
                ActionAnimationTopOffset = creator.getTiledAnimationTopOffset(creator.getAnimationId(AnimationName));
            }
        }
        if (tile.getProperties().containsKey("animation-dead")) {
            AnimationName = (String) tile.getProperties().get("animation-dead");
            if (creator.getAnimationId(AnimationName) != "") {
                DeadAnimation = creator.getTiledAnimation(creator.getAnimationId(AnimationName));
                DeadAnimationLeftOffset = creator.getTiledAnimationLeftOffset(creator.getAnimationId(AnimationName));
                DeadAnimationTopOffset = creator.getTiledAnimationTopOffset(creator.getAnimationId(AnimationName));
            }
        }
        if (tile.getProperties().containsKey("animation-after-dead")) {
            AnimationName = (String) tile.getProperties().get("animation-after-dead");
            if (creator.getAnimationId(AnimationName) != "") {
                AfterDeadAnimation = creator.getTiledAnimation(creator.getAnimationId(AnimationName));
                AfterDeadAnimationLeftOffset = creator.getTiledAnimationLeftOffset(creator.getAnimationId(AnimationName));
                AfterDeadAnimationTopOffset = creator.getTiledAnimationTopOffset(creator.getAnimationId(AnimationName));
            }
        }
        if (tile.getProperties().containsKey("animation-show")) {
            AnimationName = (String) tile.getProperties().get("animation-show");
            if (creator.getAnimationId(AnimationName) != "") {
                ShowAnimation = creator.getTiledAnimation(creator.getAnimationId(AnimationName));
                ShowAnimationLeftOffset = creator.getTiledAnimationLeftOffset(creator.getAnimationId(AnimationName));
                ShowAnimationTopOffset = creator.getTiledAnimationTopOffset(creator.getAnimationId(AnimationName));
            }
        }
        if (tile.getProperties().containsKey("-related-with")) {
            relatedTobjId = screen.game.animationsManager.getRelationId((String) tile.getProperties().get("-related-with"));
        }

        // With realH 100 and padding-top 20, finalH is 50 - 10 = 40, and the box half-height below
        // is 50 - 10 = 40, so the box spans y to y+80. With padding-bottom 20 instead, finalH is
        // 60 and the box spans y+20 to y+100.
        finalH = ((realH / 2f) - (paddingTop / 2f - paddingForAddTop / 2f + solidTopH / 2f) + (paddingBottom / 2f - paddingForAddBottom / 2f + solidBottomH / 2f));
        // Horizontal center works like finalH. With realW 100, padding-left 10 and padding-right
        // 30, the center is x+50+5-15 = x+40 and the half-width is 30, so the box spans x+10 to
        // x+70. Every pixel value is divided by 100 before it reaches the body.
        bdef.position.set(((x + (realW/2f - paddingForAddLeft / 2f + paddingForAddRight / 2f + paddingLeft / 2f - paddingRight / 2f)) / 100f), (y + finalH) / 100f);
        body = world.createBody(bdef);
        shape.setAsBox((w / 2f - paddingLeft / 2f - paddingRight / 2f) / 100f, (h / 2f - (paddingTop + solidTopH) / 2f - (paddingBottom + solidBottomH) / 2f) / 100f);
        fdef.shape = shape;
        fdef.restitution = 0;
        fdef.friction = 0;
        fdef.isSensor = collision;
        createFixture = body.createFixture(fdef);
        // Box2D copies the shape into the fixture, so the shape can be disposed right after
        // createFixture.
        shape.dispose();
        // Fixtures carry this object as user data, so code reading a fixture can reach the object.
        createFixture.setUserData(this);
        currentAction = previousAction = Action.Idle;
        // The solid top is its own body, placed just above the main box. With h 100, padding-top
        // 10 and solid-top-h 20, its center is y+80 and it spans y+70 to y+90, while the main box
        // spans y to y+70. A positive solid-top-w replaces the default width of w minus the side
        // paddings.
        if (solidTopH != 0) {
            int solidW = w - paddingLeft - paddingRight;
            if (tile.getProperties().containsKey("solid-top-w") && (int) tile.getProperties().get("solid-top-w") > 0) {
                solidW = (int) tile.getProperties().get("solid-top-w");
            }
            int paddingSolidTopLeft = 0;
            if (tile.getProperties().containsKey("solid-top-padding-left")) {
                paddingSolidTopLeft = (int) tile.getProperties().get("solid-top-padding-left");
            }
            int paddingSolidTopRight = 0;
            if (tile.getProperties().containsKey("solid-top-padding-right")) {
                paddingSolidTopRight = (int) tile.getProperties().get("solid-top-padding-right");
            }
            BodyDef solidTop = new BodyDef();
            FixtureDef solidTopFdef = new FixtureDef();
            shapeSolidTop = new PolygonShape();
            solidTop.type = BodyDef.BodyType.KinematicBody;
            shapeSolidTop.setAsBox((solidW / 2f) / 100f, (solidTopH / 2f) / 100f);
            solidTopFdef.shape = shapeSolidTop;
            solidTopFdef.restitution = 0;
            solidTopFdef.friction = 0;
            // The solid-top padding values shift the strip sideways by half their difference; they
            // do not change its width.
            solidTop.position.set(((x + (realW / 2f - paddingForAddLeft / 2f + paddingForAddRight / 2f + paddingLeft / 2f - paddingRight / 2f + paddingSolidTopLeft/2f - paddingSolidTopRight/2f)) / 100f), (y + (h - paddingTop - solidTopH / 2f)) / 100f);
            additionBody1 = world.createBody(solidTop);
            Fixture additionFixture = additionBody1.createFixture(solidTopFdef);
            Filter filter = new Filter();
            // Damage wins over sensor when both flags are set; without either the strip is ground.
            // Only the category bits are changed.
            if (tile.getProperties().containsKey("solid-top-damage") && (boolean) tile.getProperties().get("solid-top-damage")) {
                filter.categoryBits = Shiftboy.DAMAGE_BIT;
            } else if (tile.getProperties().containsKey("solid-top-sensor") && (boolean) tile.getProperties().get("solid-top-sensor")) {
                filter.categoryBits = Shiftboy.SENSOR_BIT;
            } else {
                filter.categoryBits = Shiftboy.GROUND_BIT;
            }
            additionFixture.setFilterData(filter);
            additionFixture.setUserData(this);
            shapeSolidTop.dispose();
        }
        // The solid bottom mirrors the top. With no bottom padding and solid-bottom-h 20, its
        // center is y+10 and it spans y to y+20, while the main box spans y+20 to y+100. It has no
        // sensor option.
        if (solidBottomH != 0) {
            int solidW = w - paddingLeft - paddingRight;
            if (tile.getProperties().containsKey("solid-bottom-w") && (int) tile.getProperties().get("solid-bottom-w") > 0) {
                solidW = (int) tile.getProperties().get("solid-bottom-w");
            }
            int paddingSolidBottomLeft = 0;
            if (tile.getProperties().containsKey("solid-bottom-padding-left")) {
                paddingSolidBottomLeft = (int) tile.getProperties().get("solid-bottom-padding-left");
            }
            int paddingSolidBottomRight = 0;
            if (tile.getProperties().containsKey("solid-bottom-padding-right")) {
                paddingSolidBottomRight = (int) tile.getProperties().get("solid-bottom-padding-right");
            }
            BodyDef solidBottom = new BodyDef();
            FixtureDef solidBottomFdef = new FixtureDef();
            shapeSolidBottom = new PolygonShape();
            solidBottom.type = BodyDef.BodyType.KinematicBody;
            shapeSolidBottom.setAsBox((solidW / 2f) / 100f, (solidBottomH / 2f) / 100f);
            solidBottomFdef.shape = shapeSolidBottom;
            solidBottomFdef.restitution = 0;
            solidBottomFdef.friction = 0;
            solidBottom.position.set(((x + (realW / 2f - paddingForAddLeft / 2f + paddingForAddRight / 2f + paddingLeft / 2f - paddingRight / 2f + paddingSolidBottomLeft/2f - paddingSolidBottomRight/2f)) / 100f), (y + (paddingBottom - paddingForAddBottom + solidBottomH / 2f)) / 100f);
            additionBody2 = world.createBody(solidBottom);
            Fixture additionFixture = additionBody2.createFixture(solidBottomFdef);
            Filter filter = new Filter();
            if (tile.getProperties().containsKey("solid-bottom-damage") && (boolean) tile.getProperties().get("solid-bottom-damage")) {
                filter.categoryBits = Shiftboy.DAMAGE_BIT;
            } else {
                filter.categoryBits = Shiftboy.GROUND_BIT;
            }
            additionFixture.setFilterData(filter);
            additionFixture.setUserData(this);
            shapeSolidBottom.dispose();
        }
        // Установка начальных позиций
        startPositionX = body.getPosition().x;
        startPositionY = body.getPosition().y;
        if (additionBody1 != null) {
            startPositionXAdditionBody1 = additionBody1.getPosition().x;
            startPositionYAdditionBody1 = additionBody1.getPosition().y;
            if (!active) {
                additionBody1.setTransform(0, 0, 0);
            }
        }
        if (additionBody2 != null) {
            startPositionXAdditionBody2 = additionBody2.getPosition().x;
            startPositionYAdditionBody2 = additionBody2.getPosition().y;
            if (!active) {
                additionBody2.setTransform(0, 0, 0);
            }
        }
        if (!active) {
            body.setTransform(0, 0, 0);
        }

        // Является ли она платформой
        if (tile.getProperties().containsKey("platform") && (boolean) tile.getProperties().get("platform")) {
            platform = true;
            bodyHeight = solidTopH + paddingTop;
        }

        // The sprite is placed from the body center by undoing the padding shift and half its own
        // size. The terms cancel, so its left edge ends at x minus anti-padding-left and its
        // bottom at y minus anti-padding-bottom, divided by 100.
        setPosition(
                body.getPosition().x + (paddingRight / 2f - paddingLeft / 2f) / 100f - getWidth() / 2,
                body.getPosition().y + (paddingTop / 2f + solidTopH / 2f - (paddingBottom / 2f + solidBottomH / 2f)) / 100f - getHeight() / 2
        );

        // Derived from the body center: half of SQUARE_SIZE and half of each padding and solid
        // height are subtracted, then half the sprite height is added.
        maxTopY = body.getPosition().y - (Shiftboy.SQUARE_SIZE / 2f / 100f) - ((paddingTop / 2f) / 100f) - (paddingBottom / 2f) / 100f - solidTopH / 2f / 100f - solidBottomH / 2f / 100f + getHeight() / 2;

        // A color on the map object takes precedence over one on the tile.
        if (obj.getProperties().containsKey("color")) {
            setColor((Color) obj.getProperties().get("color"));
        } else if (tile.getProperties().containsKey("color")) {
            setColor((Color) tile.getProperties().get("color"));
        }
    }

    /**
     * Runs once per frame with dt in seconds. It handles hiding, frame choice, activation and
     * sound, in that order.
     */
    @Override
    public void update(float dt) {
        // With hideTime 0.5 and dt 0.3, 0.2 is left and alpha stays 0. On the next frame it drops
        // below zero, is clamped to 0 and alpha returns to 1.
        if (hideTime > 0) {
            hideTime -= dt;
            if (hideTime <= 0) {
                hideTime = 0;
                setAlpha(1);
            } else {
                setAlpha(0);
            }
        }
        // Animated tiles only copy the tile's current frame. No action state, offset or action or
        // dead sound is processed for them.
        if (animated) {
            textureRegion = animatedTile.getTextureRegion();
            if (movingTexture && movingTextureLeft != textureRegion.isFlipX()) {
                textureRegion.flip(true, false);
            }
            setRegion(textureRegion);
        } else {
            textureRegion = null;
            // The timer grows while the state is unchanged and restarts at 0 on the first frame of
            // a new state. A state set from outside therefore starts its animation from its first
            // frame.
            if (currentAction == previousAction) {
                actionTimer += dt;
            } else {
                actionTimer = 0;
            }

            // Only Action and Show hand over to nextAction when their animation finishes. Dead
            // hands over only if an AfterDead animation exists, and Idle and AfterDead never do.
            // If the running state has no animation, nextAction stays queued.
            if (nextAction != null) {
                if (currentAction == Action.Action && ActionAnimation != null && ActionAnimation.isAnimationFinished(actionTimer)) {
                    actionTimer = 0;
                    currentAction = nextAction;
                    nextAction = null;
                } else if (currentAction == Action.Show && ShowAnimation != null && ShowAnimation.isAnimationFinished(actionTimer)) {
                    actionTimer = 0;
                    currentAction = nextAction;
                    nextAction = null;
                } else if (currentAction == Action.Dead && DeadAnimation != null && DeadAnimation.isAnimationFinished(actionTimer)) {
                    if (AfterDeadAnimation != null) {
                        actionTimer = 0;
                        currentAction = nextAction;
                        nextAction = null;
                    }
                }
            }

            // Idle and AfterDead force looping. Action, Dead and Show use the animation's own play
            // mode, so they can end and trigger the handover above.
            switch (currentAction) {
                case Action:
                    if (ActionAnimation != null) {
                        textureRegion = ActionAnimation.getKeyFrame(actionTimer);
                        if (AnimationLeftOffset != ActionAnimationLeftOffset || AnimationTopOffset != ActionAnimationTopOffset) {
                            AnimationLeftOffsetNew = ActionAnimationLeftOffset;
                            AnimationTopOffsetNew = ActionAnimationTopOffset;
                        }
                    }
                    // The sound is queued only on the first frame of the state, so it plays once
                    // per entry, not every frame.
                    if (currentAction != previousAction) {
                        if (actionSound != null) {
                            nextSound = actionSound;
                            nextSoundVolume = actionSoundVolume;
                        }
                    }
                    break;
                case AfterDead:
                    if (AfterDeadAnimation != null) {
                        textureRegion = AfterDeadAnimation.getKeyFrame(actionTimer, true);
                        if (AnimationLeftOffset != AfterDeadAnimationLeftOffset || AnimationTopOffset != AfterDeadAnimationTopOffset) {
                            AnimationLeftOffsetNew = AfterDeadAnimationLeftOffset;
                            AnimationTopOffsetNew = AfterDeadAnimationTopOffset;
                        }
                    }
                    break;
                case Idle:
                    if (IdleAnimation != null) {
                        textureRegion = IdleAnimation.getKeyFrame(actionTimer, true);
                        if (AnimationLeftOffset != IdleAnimationLeftOffset || AnimationTopOffset != IdleAnimationTopOffset) {
                            AnimationLeftOffsetNew = IdleAnimationLeftOffset;
                            AnimationTopOffsetNew = IdleAnimationTopOffset;
                        }
                    }
                    break;
                case Dead:
                    if (DeadAnimation != null) {
                        textureRegion = DeadAnimation.getKeyFrame(actionTimer);
                        if (AnimationLeftOffset != DeadAnimationLeftOffset || AnimationTopOffset != DeadAnimationTopOffset) {
                            AnimationLeftOffsetNew = DeadAnimationLeftOffset;
                            AnimationTopOffsetNew = DeadAnimationTopOffset;
                        }
                    }
                    if (currentAction != previousAction) {
                        if (deadSound != null) {
                            nextSound = deadSound;
                            nextSoundVolume = deadSoundVolume;
                        }
                    }
                    break;
                case Show:
                    if (ShowAnimation != null) {
                        textureRegion = ShowAnimation.getKeyFrame(actionTimer);
                        if (AnimationLeftOffset != ShowAnimationLeftOffset || AnimationTopOffset != ShowAnimationTopOffset) {
                            AnimationLeftOffsetNew = ShowAnimationLeftOffset;
                            AnimationTopOffsetNew = ShowAnimationTopOffset;
                        }
                    }
                    break;
            }
            // The sprite is resized to the frame's pixel size and repositioned only when the
            // action or the animation offsets change, not on every frame. A state without an
            // animation has no frame and keeps the last region and size.
            if (textureRegion != null && (previousAction != currentAction || (AnimationLeftOffset != AnimationLeftOffsetNew || AnimationTopOffset != AnimationTopOffsetNew))) {
                AnimationLeftOffset = AnimationLeftOffsetNew;
                AnimationTopOffset = AnimationTopOffsetNew;
                setBounds(0, 0, textureRegion.getRegionWidth() / 100f, textureRegion.getRegionHeight() / 100f);
                // The left offset moves the sprite left and the top offset moves it up from the
                // body center, after the same padding shift as in the constructor.
                setPosition(
                        body.getPosition().x + (paddingRight / 2f - paddingLeft / 2f) / 100f - AnimationLeftOffset,
                        body.getPosition().y + (paddingTop / 2f + solidTopH / 2f - (paddingBottom / 2f + solidBottomH / 2f)) / 100f + AnimationTopOffset
                );
            }
            // This must follow the sound and bounds checks, because they compare previousAction
            // with currentAction to spot a new state.
            previousAction = currentAction;
            // Установка текстуры
            if (textureRegion != null) {
                // Flipping only when flipX disagrees with movingTextureLeft keeps a region seen
                // again from flipping back and forth.
                if (movingTexture && movingTextureLeft != textureRegion.isFlipX()) {
                    textureRegion.flip(true, false);
                }
                setRegion(textureRegion);
            }
        }

        // A setActive request is applied here, once per change. Activation returns every body to
        // its recorded start; deactivation parks them all at the origin. active is updated last so
        // the change is not applied twice.
        if (setActive != active) {
            if (setActive) {
                if (additionBody1 != null) {
                    additionBody1.setTransform(startPositionXAdditionBody1, startPositionYAdditionBody1, 0);
                }
                if (additionBody2 != null) {
                    additionBody2.setTransform(startPositionXAdditionBody2, startPositionYAdditionBody2, 0);
                }
                changePosition(startPositionX, startPositionY);
            } else {
                if (additionBody1 != null) {
                    additionBody1.setTransform(0, 0, 0);
                }
                if (additionBody2 != null) {
                    additionBody2.setTransform(0, 0, 0);
                }
                changePosition(0, 0);
            }
            active = setActive;
        }

        // The volume is scaled by the user's overall sound and sound-effects levels. nextSound is
        // cleared only after it plays, and at most one sound plays per frame.
        if (nextSound != null && playScreen.game.db.userInfo.sound > 0 && playScreen.game.db.userInfo.soundeffects > 0) {
            nextSound.play(nextSoundVolume * playScreen.game.db.userInfo.sound * playScreen.game.db.userInfo.soundeffects);
            nextSound = null;
        }
    }

    /**
     * Moves only the main body, not the solid strips, then places the sprite from the new body
     * center with the applied animation offsets, as update does when the state changes.
     */
    public void changePosition(float x, float y) {
        body.setTransform(x, y, 0);
        setPosition(
                body.getPosition().x + (paddingRight / 2f - paddingLeft / 2f) / 100f - AnimationLeftOffset,
                body.getPosition().y + (paddingTop / 2f + solidTopH / 2f - (paddingBottom / 2f + solidBottomH / 2f)) / 100f + AnimationTopOffset
        );
    }

}
