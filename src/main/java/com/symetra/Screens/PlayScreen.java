/*
 * Runs one level of the game as a libGDX Screen. The constructor loads the tiled map, builds the
 * Box2D world, the level objects, the hero, the HUD stages and the menus, and places the camera
 * around the hero's start point. In each frame, render steps the physics world once with a fixed
 * step scaled by motionSpeed. Then update applies the controls through input, advances the level
 * objects, hero and HUD, and moves the camera to the hero plus a horizontal look-ahead, with an
 * eased vertical position. Drawing goes back to front, from the background parallax groups through
 * map layers, objects, hero and bullets to the foreground groups and the UI stages. When the level
 * ends, or the hero has been dead long enough, render switches to a GameOverScreen and disposes
 * this one.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Objects.AO_Jumper;
import com.symetra.Objects.AO_SecondJump;
import com.symetra.Objects.AO_Slider;
import com.symetra.Objects.Hero;
import com.symetra.Objects.ParallaxObject;
import com.symetra.Objects.Position;
import com.symetra.Objects._ActiveObject;
import com.symetra.Objects._Body;
import com.symetra.Objects._Bullet;
import com.symetra.Objects._DamagingObject;
import com.symetra.Objects._Item;
import com.symetra.Shiftboy;
import com.symetra.Tools.LevelCreator;
import com.symetra.Tools.ParallaxCamera;
import com.symetra.Tools.WorldContactListener;
import com.symetra.Widgets.Controller;
import com.symetra.Widgets.EndRightMenu;
import com.symetra.Widgets.InfoBar;
import com.symetra.Widgets.PauseRightMenu;
import com.symetra.Widgets.Popup;

import java.util.Iterator;

public class PlayScreen implements Screen {
    /**
     * Compile-time switches. In this class only viewControls is read: it decides whether the
     * controller stage is drawn each frame.
     */
    public final boolean viewTextures = true;
    public final boolean viewDebugBorder = false;
    public final boolean viewControls = true;
    public final boolean loadEnemies = true;

    public final boolean setProfiler = false;
    private GLProfiler profiler;

    private boolean setScreen = false;

    /**
     * Eased camera y in world units. The value 0 means not yet set, so on its first frame update
     * copies the target in directly instead of easing up from zero.
     */
    public float heroPositionY;

    private int secondWeapon;

    /**
     * Time the jump button has been held, in currentTimeMillis units scaled by motionSpeed. It is
     * compared with jumpPhase1Ends and jumpPhase2Ends to stretch the first jump.
     */
    public float jumpDuration;
    public boolean startOrientation;

    public boolean stopAttack;

    float accumulator = 0f;

    //Normal and slowmotion speed
    public float normalMotionSpeed = 1f, slowMotionSpeed = 1f, motionSpeed = 1f;
    public boolean slowMotion;
    public boolean  heroStop, stopGameOverScreen;
    public _Body hitBody;
    /**
     * While true, the landing checks in input do not reset jumpPhase to 0.
     */
    public boolean heroCanJump;
    /**
     * Hero start point in map pixels. The constructor moves startX forward by (1 +
     * currentHeroOffset) tiles before it places the camera.
     */
    public float startX = 140f, startY = 140f;
    /**
     * jumpPhase is 0 on the ground and 1 while the first jump can still be stretched by holding;
     * each later press up to maxJumps gives an air jump. At the default maxJumps of 1 the air-jump
     * branch is not reached, because phase 1 is taken by the hold branch; a value of 2 allows one
     * air jump.
     */
    public int jumpPhase = 0,  maxJumps = 1;
    public short speedLevel = 1;
    /**
     * Run speeds derived from the tile size. pausePlayScreen and unpausePlayScreen start the run
     * at speed1, and input then holds the body's x velocity at speed on every frame.
     */
    public float speed1 = Shiftboy.SQUARE_SIZE * 0.1354125f, speed2 = Shiftboy.SQUARE_SIZE * 0.15625f,
            speed3 = Shiftboy.SQUARE_SIZE * 0.25f, speed = 0f;
    public float startTime = 0.2f, nextSpeed = 0f;
    /**
     * Grows only in desktop dev mode with a devType other than 1, and only while the level is
     * neither finished nor lost; it is shown in the distance label.
     */
    public float totalLevelTime;
    /**
     * Hold window for the first jump: between 70 and 205 units of jumpDuration the jump gets extra
     * lift on every frame, and past 205 the hold ends.
     */
    private int jumpPhase1Ends = 70;
    public int jumpPhase2Ends = 205;
    public float acceleration = 6f, deceleration = 6f;
    /**
     * When stopHeroTime is true, update skips input, the object, bullet and parallax updates, and
     * the camera matrix refresh. The hero, controller and HUD keep updating.
     */
    public boolean stopTime, stopHeroTime;
    public boolean startUseTime;
    public float maxUseTimeDuration, useTimeDuration;

    private float currentHeroOffsetStep = 0f;
    /**
     * currentHeroOffset is the camera look-ahead in tiles, added to the hero's x to give
     * heroPositionX. update moves it toward maxHeroOffset at cameraSpeed tiles per second. Its
     * start value of 7 is made negative when the hero starts facing left.
     */
    public float startMaxHeroOffset = 9f;
    private float maxHeroOffset = 9f;
    public float currentHeroOffset = 7f;
    public float newHeroPositionY = 0f;
    public boolean lastNewHeroPositionYtop = true;
    /**
     * Length of the vertical camera ease in seconds: 0.25 while following the hero, 0 on the first
     * static-height frame, and 3.75 after that.
     */
    public float heroPositionYmovingTime = 0.25f;
    public float heroPositionYmovingCurrentTime = 0f;
    public boolean detectTouch;
    public float moveInLeftAttack,moveInRightAttack;


    public float changeWeaponTime, currentChangeWeaponTime;
    public boolean readyChangeWeaponTime;

    /**
     * cameraSpeed is the rate of change of the look-ahead, in tiles per second. It grows by
     * cameraSpeedAcc on each frame until it reaches cameraMaxSpeed.
     */
    private float cameraSpeed = 0f;
    private float cameraSpeedAcc = 25f * 0.032f;
    private float cameraMaxSpeed = 6f;

    private boolean isShake = false;
    private float shakeDuration = 0f, shakeMaxDuration = 0.7f, shakeDefIntensity = 0.25f;
    private float shakeCameraX = 0f, shakeCameraY = 0f;

    /**
     * When not 0, the camera height targets this value plus five tiles instead of following the
     * hero. firstCameraStaticY lets the first such frame jump there at once.
     */
    public float cameraStaticY = 0f;
    public int firstCameraStaticY = 1;

    public float startCameraX, startCameraY;

    /**
     * Factors passed to camera.calculateParallaxMatrix when each layer group is drawn. The main
     * layers use 1, the background groups use factors below 1 and the foreground groups use
     * factors above 1.
     */
    public float parallaxBackgroundSpeedX1 = 0.9f; //background 4
    public float parallaxBackgroundSpeedY1 = 0.985f;
    public float parallaxBackgroundSpeedX2 = 0.7f; //background 3
    public float parallaxBackgroundSpeedY2 = 0.8f;
    public float parallaxBackgroundSpeedX3 = 0.5f; //background 2
    public float parallaxBackgroundSpeedY3 = 0.3f;
    public float parallaxBackgroundSpeedX4 = 0.2f; //background 1
    public float parallaxBackgroundSpeedY4 = 0.3f;

    public float parallaxForegroundSpeedX1 = 1.9f; //foreground 1
    public float parallaxForegroundSpeedY1 = 1.015f;
    public float parallaxForegroundSpeedX2 = 1.8f; //foreground 2
    public float parallaxForegroundSpeedY2 = 1.03f;
    public float parallaxForegroundSpeedX3 = 1.7f; //foreground 3
    public float parallaxForegroundSpeedY3 = 1.045f;

    /**
     * Hard attack
     */
    private short currentHardAttackCount = 0;
    /**
     * When this flag is set and the hard-attack button is no longer pressed, input makes the hero
     * create weapon 22 and clears the flag. That branch is reached only when no type-2 slider
     * boost is active and currentHardAttackCount is 0.
     */
    private boolean hardAttackWasPressed = false;

    /**
     * Check stop
     */
    public int checkStopHit = 0;

    /**
     * Jump blocked
     */
    public boolean jumpBlocked = false;

    /**
     * Active objects the hero is touching, or null. input uses onJumper to auto-jump, onAirJumper
     * to allow a jump even while jumpBlocked is set, and onSlider to boost or unboost around a
     * slide.
     */
    public AO_SecondJump onAirJumper;
    public AO_Jumper onJumper;
    public AO_Slider onSlider;

    /**
     * Altitude
     */
    public float maxAltitudeSpeedLevel1 = 1f, maxAltitudeSpeedLevel2 = 1.1f, maxAltitudeSpeedLevel3 = 1.5f;
    public float minAltitude = 1f, maxAltitude = 1f;

    /**
     * Auto dash
     */
    public boolean autoDashPressed = false;
    public boolean setAutoDashPressed = false;

    public boolean inAirTunnel = false;
    public long segmentTime = 0;
    private float lastHeroPositionX = 0;
    private boolean noCount = true;
    /**
     * Set on each frame in update: 0 at the left map edge, 1 at the right edge, and 0.5 otherwise.
     */
    private float deviationX = 0.5f, deviationY = 0.5f;


    private long duration = 0;
    /**
     * Key attack pressed
     */
    public boolean blockFastAttackPressed = false;
    /**
     * Time, in game.currentTimeMillis units, after which input clears blockFastAttackPressed.
     * While the block lasts, fast-attack presses do nothing.
     */
    public long blockFastAttackPressedTime;
    /**
     * Cooldown in seconds between follower actions. blastTimeDelay starts at the minimum so the
     * first press acts at once, and it is set back to the minimum when the follower button is
     * hidden.
     */
    private float  minBlastTimeDelay = 0.75f, blastTimeDelay = 0.75f;

    /**
     * Hidden walls
     */
    public boolean hiddenWallHide1 = false, hiddenWallShow1 = false;
    /**
     * Fade state for the two hidden map layers. Setting hiddenWallHide or hiddenWallShow makes
     * render fade that layer's opacity linearly to 0 or to 1 over hiddenWallOpacityTime seconds. A
     * layer at opacity 0 is not drawn at all.
     */
    public float hiddenWallOpacityCurTime1 = 0f,hiddenWallOpacity1 = 1f;
    public boolean hiddenWallHide2 = false, hiddenWallShow2 = false;
    public float hiddenWallOpacityCurTime2 = 0f,hiddenWallOpacity2 = 1f;
    public float hiddenWallOpacityTime = 0.15f;


    /**
     * Finish
     */
    public boolean finish = false;
    public boolean heroFinish = false;
    /**
     * With the hero off a platform, the first fast-attack press only arms rdyToSlide. Later
     * presses slide if the hero is grounded and not dashing, and attack otherwise.
     */
    public boolean rdyToSlide = false;
    public boolean skipSlide = false;

    /**
     * Zoom level
     */
    public float startZoom = 1f;
    /**
     * zoomOut is the zoom in use. render moves it toward nextZoomOut by the step divided by
     * nextZoomOutSpeed on each frame and clamps it at the target, so a change of 1 takes 3
     * seconds. The direction is chosen by comparing startZoom, not zoomOut, with the target.
     */
    public float zoomOut = 1f;
    public float nextZoomOut = 1f;
    private float nextZoomOutSpeed = 3f;

    /**
     * Camera movable
     */
    public boolean stopCamera = true;

    /**
     * Start move time
     */
    private float startMoveTime = 1.3f;


    /**
     * Set when fast attack is pressed on a platform while the previous action was falling, jumping
     * or dashing. It keeps the platform branch in input running on each frame until that is no
     * longer so, and then the drop through the platform starts.
     */
    private boolean nextFallingFromPlatform = false;

    private float introSec = 727/1000f;
    private float loopSec = 69818/1000f;

    /**
     * Clear-colour channels, given as 0 to 255 values scaled to 0 to 1. The constructor swaps in
     * the Damage set when the level is a damage level with an objective above 0.
     */
    private float glClearColorRed = 249/255f;
    private float glClearColorGreen = 179/255f;
    private float glClearColorBlue = 96/255f;

    private float glClearColorRedDamage = 87/255f;
    private float glClearColorGreenDamage = 91/255f;
    private float glClearColorBlueDamage = 55/255f;
	
	 /**
	  * Read from the map's remove-pause property when the map has one.
	  */
	 public boolean removePause = false;
		
	/**
	 * Seconds the hero must have spent in the DEAD action, measured by hero.getActionTimer(),
	 * before gameOver returns true.
	 */
	public float gameOverTime = 1.75f;
	public int firstCheckpointPosition = 0;
	public Integer activeCheckpointId = 0;


    public Shiftboy game;
    public ParallaxCamera camera;
    public Viewport viewport;
    public Position cameraObject;

    public PauseRightMenu pauseRightMenu;
    public LevelCreator getLevelCreator() {
        return levelCreator;
    }

    private TiledMap map;
    public Popup popup;
    /**
     * tilePixelHeight comes from game.SQUARE_SIZE, not from the map. It is also used as the
     * horizontal tile size in the look-ahead maths, and mapPixelHeight is built from it.
     */
    public int tilePixelWidth, tilePixelHeight, mapPixelWidth, mapPixelHeight;
    /**
     * Draws with a unit scale of 0.01, so 100 map pixels make one world unit. This is why pixel
     * values are divided by 100f before they are compared with camera and body positions.
     */
    private OrthogonalTiledMapRenderer renderer;
    private Box2DDebugRenderer boxRenderer;
    private World world;
    private LevelCreator levelCreator;

    public InfoBar infoBar;
    public Controller controller;

    public Hero hero;
    public  boolean isMoved;
    public boolean stopControllers;

    public float heroPositionX;
    /**
     * Half the camera size in map pixels, taken from the tile counts. halfScreenWidth clamps the
     * camera to the map edges.
     */
    private int halfScreenWidth, halfScreenHeight;

    /**
     * Index lists of map layers, looked up by name in the constructor. Each list is drawn at a
     * separate point in render so that sprites can be drawn between them.
     */
    private int backgroundTopAndStatic[];
    private int backgroundBack[];
    private int backgroundH1[];
    private int backgroundH2[];
    private int foregroundStatic[];
    public EndRightMenu endRightMenu;

    /**
     * Played during the start countdown, in the frame where startMoveTime crosses 0.5 seconds.
     */
    private Sound goSound;

    /**
     * Track to play after the current one: the loop file at the start, and null after finish.
     */
    public String nextSoundtrackFile;
    public boolean nextSoundtrackLoop;

    public PlayScreen(Shiftboy game) {

        // Reset for each new screen; update adds the step to it on every frame that is not paused.
        game.playTime = 0;

        if (game.db.getLevel(game.userLevelId).damage_level && game.db.getLevel(game.userLevelId).objective > 0) {
            glClearColorRed = glClearColorRedDamage;
            glClearColorGreen = glClearColorGreenDamage;
            glClearColorBlue = glClearColorBlueDamage;
        }


        duration = game.currentTimeMillis();

        this.game = game;

        camera = new ParallaxCamera();
        // The world size is the virtual screen size divided by 100 to convert pixels to units. The
        // viewport may extend up to 1.5 times that size to fill other aspect ratios.
        viewport = new ExtendViewport(Shiftboy.V_WIDTH / 100f, Shiftboy.V_HEIGHT / 100f,
                (Shiftboy.V_WIDTH * 1.5f) / 100f, (Shiftboy.V_HEIGHT * 1.5f) / 100f, camera);
        camera.zoom = zoomOut; //multiplied size

        pauseRightMenu  = new PauseRightMenu(this, game);

        // The shared tileset map is fetched once and kept on the game. AssetManager.get throws if
        // the asset is not loaded yet.
        if (game.tilesetsMap == null)
            game.tilesetsMap = game.getAssetManager().get(game.assetsGraphicDir + "tilesets/preload.tmx");

        //Loading map
        map = game.getAssetManager().get(game.tiledFile);

        // Only a map with a tutorial property gets a Popup. Otherwise popup stays null, and each
        // use in this class checks for that.
        if (map.getProperties().containsKey("tutorial")) {
            popup = new Popup(this, game);
        }

        MapProperties mapProperties = map.getProperties();
        int mapTileWidth = mapProperties.get("width", Integer.class); //map width
        int mapTileHeight = mapProperties.get("height", Integer.class); //map height
        tilePixelWidth = mapProperties.get("tilewidth", Integer.class); //tile pixel width
        tilePixelHeight = (int) game.SQUARE_SIZE; //tile pixel height
        mapPixelWidth = mapTileWidth * tilePixelWidth; //map pixel width
        mapPixelHeight = mapTileHeight * tilePixelHeight; //map pixel height

        if (map.getProperties().containsKey("remove-pause")) {
            removePause = mapProperties.get("remove-pause", Boolean.class);
        }


        //create map renderer
        renderer = new OrthogonalTiledMapRenderer(map, 0.01f);

        //create box2d physics world
        world = new World(new Vector2(0, Shiftboy.SQUARE_SIZE * -0.5f), true);

        //Create map objects, hero, controller
        levelCreator = new LevelCreator(this);

        infoBar = new InfoBar(this.game, this);
        controller = new Controller(this.game, this);

        hero = new Hero(this);

        world.setContactListener(new WorldContactListener());

        isMoved = false;
        // The controls stay off until stopControllers is cleared; input skips all button handling
        // while it is true.
        stopControllers = true;


        // From here on, touch and key events go to the controller's stage.
        Gdx.input.setInputProcessor(controller.stage);

        // A hero facing left gets a negative look-ahead, so the start offsets below go to the
        // left.
        if (!hero.runningRight) {
            currentHeroOffset *= -1;
        }
        // For example, with 100-pixel tiles and an offset of 7, startX goes from 140 to 940 and
        // heroPositionX becomes 1640 pixels.
        startX += (1+currentHeroOffset)*tilePixelHeight;
        heroPositionX = startX + currentHeroOffset*tilePixelHeight;

        startCameraX = 0;

        // The first camera x is in world units. It is centred on startX when the start lies more
        // than half a screen from both map edges. Otherwise it is pinned to half the viewport
        // width at the left edge, or to the map width minus half a screen at the right edge.
        halfScreenWidth = MathUtils.ceil((Shiftboy.CAMERA_WIDTH_TILE/2f)*tilePixelWidth);

        if ((startX / 100f + tilePixelWidth / 100f) < mapPixelWidth / 100f - halfScreenWidth / 100f
                &&  startX / 100f > halfScreenWidth / 100f) {
            startCameraX = startX / 100f;
        } else if (startX / 100f < halfScreenWidth / 100f) {
            startCameraX = viewport.getWorldWidth() /2;
        } else if (startX / 100f > mapPixelWidth / 100f - halfScreenWidth / 100f) {
            startCameraX = mapPixelWidth / 100f - halfScreenWidth / 100f;
        }
        startCameraY = 0;
        halfScreenHeight = MathUtils.ceil((Shiftboy.CAMERA_HEIGHT_TILE/2f)*tilePixelHeight);
        // The camera starts half a tile above startY, converted to world units.
        startCameraY =  (startY+tilePixelHeight*0.5f) / 100f;

        camera.position.set(startCameraX, startCameraY, 0);

        //Opacity to false walls
        map.getLayers().get("Background Hidden").setOpacity(hiddenWallOpacity1);
        map.getLayers().get("Background Hidden2").setOpacity(hiddenWallOpacity2);

        // Layer indices are resolved once, by name, so that render can draw groups of layers by
        // index between sprite batches.
        backgroundTopAndStatic = new int[2];
        backgroundTopAndStatic[0] = map.getLayers().getIndex("Background Static");
        backgroundTopAndStatic[1] = map.getLayers().getIndex("Background Top");

        backgroundBack = new int[1];
        backgroundBack[0] = map.getLayers().getIndex("Background Back");

        backgroundH1 = new int[1];
        backgroundH1[0] = map.getLayers().getIndex("Background Hidden");
        backgroundH2 = new int[1];
        backgroundH2[0] = map.getLayers().getIndex("Background Hidden2");

        foregroundStatic = new int[1];
        foregroundStatic[0] = map.getLayers().getIndex("Foreground Static");

        endRightMenu = new EndRightMenu(this, game);

        // newScreen is cleared before the repeat check below, so that check always sees false and
        // only game.repeat decides.
        if (game.newScreen)
            game.newScreen = false;

        goSound = game.getAssetManager().get("audio/sounds/ui/GO.wav", Sound.class);

        // On a repeat the start overlay is skipped and the run starts after 0.1 s, which is too
        // short for the GO sound. Otherwise the intro track starts and repeat is set, so the next
        // screen counts as a repeat.
        if (game.repeat && !game.newScreen) {
            pauseRightMenu.startVisibleOnCamera = false;
            startMoveTime = 0.1f;
        } else {
            game.repeat = true;
            game.setSoundtrack(game.soundtrackFile);
        }

        nextSoundtrackFile = game.soundtrackFileLoop;
        nextSoundtrackLoop = true;

        // The soundtrack volume is the master sound level times the soundtrack level, both from
        // the user settings.
        if (game.soundtrack != null)
            game.soundtrack.setVolume(game.db.userInfo.sound*game.db.userInfo.soundtrack);
    }


    /**
     * Advances the game state by dt seconds, already scaled by motionSpeed. render calls it after
     * stepping the world, and only when the controller is not paused. The order is: start
     * countdown, input and object updates, camera look-ahead and vertical easing, hero and HUD,
     * then bullets, parallax groups and the camera matrix.
     */
    public void update(float dt) {

        // Start countdown. When it reaches 0 the run begins: either when the start animation runs
        // its queued action, which calls pausePlayScreen, or at once through unpausePlayScreen if
        // the overlay is not showing.
        if (startMoveTime > 0) {
            startMoveTime -= dt;
            if (startMoveTime <= 0) {
                startMoveTime = 0;

                if (pauseRightMenu.startVisibleOnCamera) {
                    pauseRightMenu.startAnimatedImage.addAction(Actions.sequence(Actions.run(new Runnable() {
                        public void run() {
                            pausePlayScreen();
                        }
                    })));
                } else {
                    unpausePlayScreen();
                }

            } else if (startMoveTime > 0.5f && startMoveTime <= (0.5f + dt)) {
                goSound.play(game.db.userInfo.sound*game.db.userInfo.soundeffects);
            }
        }


        //Stop hero time for end animation
        if (!stopHeroTime) {
            input(dt);

            // Damaging objects, item objects and items advance only while hero time runs. Bullets
            // and parallax groups are handled further down under the same flag.
            for (_DamagingObject damagingObject : levelCreator.getDO()) {
                damagingObject.update(dt);
            }
            for (_DamagingObject itemObject : levelCreator.getIO()) {
                itemObject.update(dt);
            }
            for (_Item item : levelCreator.getItems()) {
                item.update(dt);
            }
        }
        // The camera follows only while the hero is alive, so it stays where the hero died.
        if (!hero.isDead()) {

            //Camera movement if hero is running
            if (hero.runningRight && currentHeroOffset < maxHeroOffset && cameraSpeed < cameraMaxSpeed) {
                // Below the cap, the look-ahead speed grows by cameraSpeedAcc (0.8) on each frame,
                // so from 0 it reaches 6.4 on the eighth frame.
                cameraSpeed += cameraSpeedAcc;
            } else if (hero.runningRight && currentHeroOffset<maxHeroOffset && currentHeroOffset < 50 * maxHeroOffset / 100) {
                cameraSpeed = 6;
            } else if (hero.runningRight && currentHeroOffset <maxHeroOffset&& currentHeroOffset < 60 * maxHeroOffset / 100) {
                cameraSpeed = 5;
            } else if (hero.runningRight && currentHeroOffset <maxHeroOffset&& currentHeroOffset < 70 * maxHeroOffset / 100) {
                cameraSpeed = 4;
            } else if (hero.runningRight && currentHeroOffset <maxHeroOffset&& currentHeroOffset < 80 * maxHeroOffset / 100) {
                cameraSpeed = 3;
            } else if (hero.runningRight && currentHeroOffset <maxHeroOffset&& currentHeroOffset < 90 * maxHeroOffset / 100) {
                cameraSpeed = 2;
            } else if (hero.runningRight && currentHeroOffset <maxHeroOffset) {
                cameraSpeed = 1;
            } else if (hero.runningRight) {
                currentHeroOffset = maxHeroOffset;
                currentHeroOffsetStep = 0;
            }

            // The same ladder with negative speeds for a hero not running right. It acts only
            // while the offset is above maxHeroOffset; otherwise the offset is set to
            // maxHeroOffset.
            if (!hero.runningRight && currentHeroOffset > maxHeroOffset && cameraSpeed > -cameraMaxSpeed) {
                cameraSpeed -= cameraSpeedAcc;
            } else if (!hero.runningRight && currentHeroOffset>maxHeroOffset && currentHeroOffset > 50 * maxHeroOffset / 100) {
                cameraSpeed = -6;
            } else if (!hero.runningRight && currentHeroOffset >maxHeroOffset&& currentHeroOffset > 60 * maxHeroOffset / 100) {
                cameraSpeed = -5;
            } else if (!hero.runningRight && currentHeroOffset >maxHeroOffset&& currentHeroOffset > 70 * maxHeroOffset / 100) {
                cameraSpeed = -4;
            } else if (!hero.runningRight && currentHeroOffset >maxHeroOffset&& currentHeroOffset > 80 * maxHeroOffset / 100) {
                cameraSpeed = -3;
            } else if (!hero.runningRight && currentHeroOffset > maxHeroOffset&& currentHeroOffset > 90 * maxHeroOffset / 100) {
                cameraSpeed = -2;
            } else if (!hero.runningRight && currentHeroOffset >maxHeroOffset) {
                cameraSpeed = -1;
            } else if (!hero.runningRight) {
                currentHeroOffset = maxHeroOffset;
                currentHeroOffsetStep = 0;
            }

            // Applies this frame's speed: cameraSpeed 3 at dt 1/60 adds 0.05 tiles. The offset can
            // pass maxHeroOffset by up to one step, and the checks above pin it back in the next
            // frame.
            if (hero.runningRight && currentHeroOffset < maxHeroOffset ) {
                currentHeroOffsetStep = cameraSpeed * dt;
                currentHeroOffset += currentHeroOffsetStep;
            } else if (!hero.runningRight && currentHeroOffset > maxHeroOffset) {
                currentHeroOffsetStep = cameraSpeed * dt;
                currentHeroOffset += currentHeroOffsetStep;
            } else if (!hero.runningRight) {
                currentHeroOffset = maxHeroOffset;
                currentHeroOffsetStep = 0;
            } else if (hero.runningRight) {
                currentHeroOffset = maxHeroOffset;
                currentHeroOffsetStep = 0;
            }

            // The camera target x is the body x plus the look-ahead in tiles, converted to world
            // units.
            heroPositionX = hero.body.getPosition().x + (currentHeroOffset * tilePixelHeight / 100f);

            halfScreenWidth = MathUtils.ceil((Shiftboy.CAMERA_WIDTH_TILE / 2f) * tilePixelWidth);

            deviationX = 0.5f;
            deviationY = 0.5f;

            // Horizontal clamp. Between the edges the camera centres on heroPositionX. Near the
            // left edge it is pinned to half the viewport width, and near the right edge to the
            // map width minus half a screen. While stopCamera is set, x is left unchanged.
            if (!stopCamera) {
                if (heroPositionX < mapPixelWidth / 100f - halfScreenWidth / 100f
                        && heroPositionX > halfScreenWidth / 100f) {
                    camera.position.x = heroPositionX;
                } else if (heroPositionX < halfScreenWidth / 100f) {
                    deviationX = 0f;
                    camera.position.x = viewport.getWorldWidth() / 2;
                } else if (heroPositionX > (mapPixelWidth - halfScreenWidth) / 100f) {
                    deviationX = 1f;
                    camera.position.x = (mapPixelWidth - halfScreenWidth) / 100f;
                } else {
                    camera.position.x = heroPositionX;
                }
            }


            // A static height puts the target five tiles above cameraStaticY; otherwise the target
            // is 1.1 tiles above the hero's body.
            if (cameraStaticY != 0f) {
                if (firstCameraStaticY > 0) {
                    firstCameraStaticY--;
                    heroPositionYmovingTime = 0f;
                } else {
                    heroPositionYmovingTime = 3.75f;
                }

                newHeroPositionY =  cameraStaticY + 5*tilePixelHeight/ 100f;
            } else {
                heroPositionYmovingTime = 0.25f;
                newHeroPositionY =  hero.body.getPosition().y + 1.1f*tilePixelHeight/ 100f;
            }

            // Since 0 stands for unset, the first frame jumps straight to the target.
            if (heroPositionY == 0f)
                heroPositionY = newHeroPositionY;

            //switch top -> bot if diff < 0
            //switch bot -> top if diff > 0

            if (newHeroPositionY != heroPositionY) {
                // Restarting the timer on each reversal means a target that moves up and down
                // eases from the start again instead of jumping.
                if (lastNewHeroPositionYtop && (newHeroPositionY-heroPositionY) < 0) {
                    lastNewHeroPositionYtop = false;
                    heroPositionYmovingCurrentTime = 0f;
                }
                else if (!lastNewHeroPositionYtop && (newHeroPositionY-heroPositionY) > 0) {
                    lastNewHeroPositionYtop = true;
                    heroPositionYmovingCurrentTime = 0f;
                }
                // Once the timer reaches the moving time, the camera lands on the target. Until
                // then the timer advances at 0.5, 1, 2 or 3 times dt as it passes 0.5, 1 and 1.5
                // s. The camera keeps the remaining share of its gap: with a moving time of 0.25,
                // a timer of 0.05 and a gap of 1, the new gap is 1 × 0.2 / 0.25 = 0.8.
                if (heroPositionYmovingCurrentTime >= heroPositionYmovingTime) {
                    heroPositionYmovingCurrentTime = 0f;
                    heroPositionY = newHeroPositionY;
                } else {
                    if (heroPositionYmovingCurrentTime > 1.5f) {
                        heroPositionYmovingCurrentTime += 3*dt;
                    } else if (heroPositionYmovingCurrentTime > 1f) {
                        heroPositionYmovingCurrentTime += 2*dt;
                    } else if (heroPositionYmovingCurrentTime > 0.5f) {
                        heroPositionYmovingCurrentTime += 1*dt;
                    } else {
                        heroPositionYmovingCurrentTime += 0.5f*dt;
                    }

                    heroPositionY = newHeroPositionY+ ((heroPositionY-newHeroPositionY)* (heroPositionYmovingTime - heroPositionYmovingCurrentTime)/heroPositionYmovingTime);
                }

            } else {
                // Reaching the target clears the timer, ready for the next move.
                heroPositionYmovingCurrentTime = 0f;
            }

            halfScreenHeight = MathUtils.ceil((Shiftboy.CAMERA_HEIGHT_TILE / 2f) * tilePixelHeight);

            camera.position.y = heroPositionY;
        }

        // Unlike the object loops above, these still run while stopHeroTime is set.
        if (!controller.pause) {
            game.playTime +=dt;
            hero.update(dt);
            controller.update(dt);
            infoBar.update(dt);
        }

        //Stop hero time for end animation
        if (!stopHeroTime) {
            // Null entries are skipped, and each destroyed bullet is handed to unsetHeroBullets
            // right after its update.
            for (_Bullet bullet : levelCreator.getHeroBullets()) {
                if (bullet != null) {
                    bullet.update(dt);

                    if (bullet.isDestroyed())
                        levelCreator.unsetHeroBullets(bullet);
                }
            }

            for (ParallaxObject back : levelCreator.getBackgroundObject()) {
                back.update(dt);
            }

            for (ParallaxObject parallaxBackground1 : levelCreator.getParallaxObjectBackground1()) {
                parallaxBackground1.update(dt);
            }

            for (ParallaxObject parallaxBackground2 : levelCreator.getParallaxObjectBackground2()) {
                parallaxBackground2.update(dt);
            }

            for (ParallaxObject parallaxBackground3 : levelCreator.getParallaxObjectBackground3()) {
                parallaxBackground3.update(dt);
            }

            for (ParallaxObject fore : levelCreator.getForegroundObject()) {
                fore.update(dt);
            }

            for (ParallaxObject parallaxForeground1 : levelCreator.getParallaxObjectForeground1()) {
                parallaxForeground1.update(dt);
            }
            for (ParallaxObject parallaxForeground2 : levelCreator.getParallaxObjectForeground2()) {
                parallaxForeground2.update(dt);
            }
            for (ParallaxObject parallaxForeground3 : levelCreator.getParallaxObjectForeground3()) {
                parallaxForeground3.update(dt);
            }

            // lastHeroPositionX holds the hero's x from the previous frame. game.count rises at
            // most once per screen: on the first frame with a jump of more than 0.16 units after
            // the first position was taken.
            if (lastHeroPositionX + 0.16f < hero.body.getPosition().x) {
                infoBar.changeNextLiveLabelLabel(Float.toString(lastHeroPositionX));

                if (noCount && lastHeroPositionX > 0f) {
                    noCount = false;
                    game.count++;
                }
            }

            lastHeroPositionX = hero.body.getPosition().x;
            // camera.update recomputes the matrices after this frame's x, y and zoom changes, and
            // setView makes the map renderer use them.
            camera.update();
            renderer.setView(camera);

        }

    }

    /**
     * Turns the controller state into hero actions for one frame. It covers stuck detection, the
     * follower action, fast attack (slide, attack or platform drop), the attack-type toggle, run
     * speed, dash and the jump phases, then the menu exit and dev read-outs. Button handling is
     * skipped while the hero is dead or stopControllers is set.
     */
    public void input(float dt) {
        if (!hero.isDead()) {
            // Stuck detection. After the first update (lastHeroPositionX > 0), the run speed is
            // set but the body has no horizontal velocity, so something is blocking it and the
            // hero dies. checkStopHit counts those deaths and is cleared on the next unblocked
            // frame.
            if (lastHeroPositionX > 0f && speed > 0f && hero.body.getLinearVelocity().x == 0) {
                hero.dead();
                checkStopHit++;
            } else if (checkStopHit>0) {
                checkStopHit = 0;
            }
        }

        // While the hero has a follower, its button is shown, and a press counts only after
        // minBlastTimeDelay seconds since the last action. At 0.75 s and 60 steps per second, that
        // is 45 frames between actions.
        if (!hero.isDead()) {
            if (hero.follower != null) {
                if (!controller.isFastAttack2show()) {
                    controller.setFastAttack2show(true);
                }
                blastTimeDelay += dt;

                if (controller.isFastAttack2Pressed() &&
                        minBlastTimeDelay <= blastTimeDelay) {

                    blastTimeDelay = 0;
                    controller.setFastAttack2Pressed(false);
                    if (hero.follower != null)
                        hero.follower.action();
                }

            } else if (controller.isFastAttack2show()) {
                controller.setFastAttack2show(false);
                blastTimeDelay = minBlastTimeDelay;
            }
        }

        if (!hero.isDead() && !stopControllers) {

            // Without a fast-attack press, and with no pending platform drop, this frame handles
            // at most one of three things: it ends a type-2 slider boost, clears the hard-attack
            // count, or fires the hard attack on release.
            if (!controller.isFastAttackPressed() && !nextFallingFromPlatform) {
                if (hero.isBoosted && onSlider != null && hero.boostType == 2) {
                    onSlider.heroUnboost();
                } else if (currentHardAttackCount > 0) {
                    currentHardAttackCount = 0;
                } else if (hardAttackWasPressed && !controller.isHardAttackPressed()) {
                    hardAttackWasPressed = false;

                    hero.createWeapon(22, 2);
                    controller.setHardAttackPressed(false);
                }
            } else {
                // A timed block on fast attack runs out once the current time passes
                // blockFastAttackPressedTime.
                if (blockFastAttackPressed && blockFastAttackPressedTime < game.currentTimeMillis()) {
                    blockFastAttackPressed = false;
                }

                if (!blockFastAttackPressed) {
                    if (heroStop) {
                        hero.startRunning();
                    }
                    if (hero.platform == null && !nextFallingFromPlatform) {
                        if (rdyToSlide) {
                            // A slide needs a grounded body (zero vertical velocity) and no dash
                            // in progress; otherwise the press becomes an attack.
                            if (hero.currentAction != Hero.Action.DASHING && hero.body.getLinearVelocity().y == 0) {

                                if (onSlider != null)
                                    onSlider.heroBoost();

                                hero.slide();
                            } else {
                                hero.attack(secondWeapon, 2);
                            }
                        } else {
                            skipSlide = false;
                            rdyToSlide = true;
                            // If the hero has a last ground recorded, the collision categories of
                            // fixtures 0 to 3 are switched: 0 and 2 get NO_COLLISION, while 1 and
                            // 3 get the hero and feet bits. The body must have at least four
                            // fixtures in this order.
                            if (hero.lastBGround != null || hero.lastGround!=null) {
                                //Switch the hero fixtures' collision categories
                                Fixture fx = hero.body.getFixtureList().get(0);
                                Filter f = fx.getFilterData();
                                f.categoryBits = Shiftboy.NO_COLLISION;
                                fx.setFilterData(f);
                                fx = hero.body.getFixtureList().get(1);
                                f = fx.getFilterData();
                                f.categoryBits = Shiftboy.HERO_BIT;
                                fx.setFilterData(f);
                                fx = hero.body.getFixtureList().get(2);
                                f = fx.getFilterData();
                                f.categoryBits = Shiftboy.NO_COLLISION;
                                fx.setFilterData(f);
                                fx = hero.body.getFixtureList().get(3);
                                f = fx.getFilterData();
                                f.categoryBits = Shiftboy.HERO_FEET_BIT;
                                fx.setFilterData(f);
                            }
                        }
                    } else if (hero.previousAction != Hero.Action.FALLING && hero.previousAction != Hero.Action.JUMPING &&
                            hero.previousAction != Hero.Action.DASHING) {
                        nextFallingFromPlatform = false;
                        hero.fallingFromPlatform = true;
                        hero.playScreen.controller.setFastAttackPressed(false);
                    } else {
                        nextFallingFromPlatform = true;
                    }
                }
            }

            // The blast button toggles attack type between 1 and 2; any value other than 1 becomes
            // 1.
            if (controller.isBlastPressed()) {

                if (controller.attackType == 1) {
                    controller.setAttackType(2);
                } else {
                    controller.setAttackType(1);
                }

                controller.setBlastPressed(false);
            }

            // Sets the body's x velocity back to speed on each frame, overriding what physics did
            // to it. Any change also marks the hero as moved and running right.
            if (hero.body.getLinearVelocity().x != speed) { //Speed Running
                hero.body.setLinearVelocity(speed, hero.body.getLinearVelocity().y);
                isMoved = true;
                hero.runningRight = true;
            }

            // Landing resets the jump. The hero counts as standing when vertical velocity is 0, or
            // when it is not above a nonzero moving-object velocity. jumpPresseStartTime restarts
            // so that hold timing counts from the landing.
            if (jumpPhase!=0 && !heroCanJump && (hero.body.getLinearVelocity().y==0||
                    (hero.body.getLinearVelocity().y <= hero.movingObjectVelocity.y && hero.movingObjectVelocity.y!=0))) {
                jumpPhase = 0;
                controller.jumpPresseStartTime = game.currentTimeMillis();
            }

            // Releasing the button moves to the next phase, so a held first jump ends at release
            // and the next press is an air jump.
            if (!controller.isJumpPressed() && lastIsJumpPressed) {
                jumpPhase++;
            }

            //Dash or slide
            if (autoDashPressed || controller.isSlidePressed()) {

                if (heroStop) {
                    hero.startRunning();
                }

                hero.dash();
            }


            if ((!jumpBlocked||onAirJumper!=null) && controller.isJumpPressed()) {
                // On a jumper the jump is handed to the object, which is marked used and in action
                // while the hero auto-jumps; the phase logic is skipped.
                if (onJumper!= null) {
                    onJumper.currentAction = _ActiveObject.Action.Action;
                    onJumper.used = true;
                    hero.autoJump();
                } else {
                    if (heroStop) {
                        hero.startRunning();
                    }

                    jumpDuration = (game.currentTimeMillis() - controller.jumpPresseStartTime) * motionSpeed;

                    // A hero that is vertically still, without heroCanJump and not dashing, goes
                    // back to the first jump.
                    if (!heroCanJump && hero.currentAction!= Hero.Action.DASHING && (hero.body.getLinearVelocity().y==0||(hero.body.getLinearVelocity().y <= hero.movingObjectVelocity.y && hero.movingObjectVelocity.y!=0))) {
                        jumpPhase = 0;
                    }

                    // Pressing while already falling skips the first jump and its hold window, so
                    // only an air jump within maxJumps can follow.
                    if (jumpPhase == 0 && hero.currentAction == Hero.Action.FALLING) {
                        jumpPhase = 2;
                    }

                        //first jump
                    if (jumpPhase == 0) {
                        // The first jump zeroes vertical velocity so the impulse starts from rest.
                        // If the hero has moved since the last jump, the body is first moved 0.01
                        // units against its running direction.
                        hero.body.setLinearVelocity(hero.body.getLinearVelocity().x, 0f);

                        if (isMoved) {
                            if (hero.runningRight) {
                                hero.body.setTransform(hero.body.getPosition().x-0.01f, hero.body.getPosition().y,
                                        hero.body.getAngle());
                            } else {
                                hero.body.setTransform(hero.body.getPosition().x+0.01f, hero.body.getPosition().y,
                                        hero.body.getAngle());
                            }
                            isMoved = false;
                        }

                        // The impulse scales with hero.currentJump: a value of 16 gives an upward
                        // impulse of one SQUARE_SIZE.
                        hero.body.applyLinearImpulse(0, ((hero.currentJump) / 16f * Shiftboy.SQUARE_SIZE), hero.body.getPosition().x - 0, hero.body.getPosition().y, true);
                        jumpPhase++;
                    } else if (jumpPhase == 1) {//long jump at end of first jump
                        // While the button is held strictly between 70 and 205, each frame adds
                        // 60·dt·normalJump/16·SQUARE_SIZE, which at dt 1/60 is normalJump/16 of a
                        // square. Past 205 the phase ends and the press is cleared; at exactly 205
                        // neither branch runs.
                        if (jumpDuration > jumpPhase1Ends && jumpDuration < jumpPhase2Ends) {
                            hero.body.applyLinearImpulse(0, 60 * dt * ((hero.normalJump) / 16f) * Shiftboy.SQUARE_SIZE, hero.body.getPosition().x - 0, hero.body.getPosition().y, true);
                        } else if (jumpDuration > jumpPhase2Ends) {
                            jumpPhase++;
                            controller.setJumpPressed(false);
                        }
                    } else if (jumpPhase <= maxJumps) { //second or more jump

                        hero.body.setLinearVelocity(hero.body.getLinearVelocity().x, 0f);
                        hero.body.applyLinearImpulse(0, ((hero.doubleJump) / 16f) * Shiftboy.SQUARE_SIZE, hero.body.getPosition().x - 0, hero.body.getPosition().y, true);

                        // An air jump from an air jumper, in a phase above 1, triggers the object
                        // and lets the hero dash again.
                        if (onAirJumper != null && jumpPhase > 1) {
                            onAirJumper.currentAction = _ActiveObject.Action.Action;
                            hero.heroCanDash = true;
                        }
                        jumpPhase++;

                        controller.setJumpPressed(false);
                    }
                }
            }

            // Saved for release detection in the next call.
            lastIsJumpPressed = controller.isJumpPressed();

        } else if (hero.isDead()) {
            // A dead hero stops moving sideways but keeps falling.
            hero.body.setLinearVelocity(0, hero.body.getLinearVelocity().y);
        }

        // changeControls ends the run by killing the hero. Going to the menu stops the music and
        // clears repeat, so the next PlayScreen starts the intro track again. After a finish, the
        // intro track is set again here.
        if (controller.changeControls) {

            if (controller.goToMenu) {
                game.stopSoundtrack();

                game.goToMenu = true;
                game.repeat = false;
            } else if (finish) {
                game.setSoundtrack(game.soundtrackFile);
            }

            hero.dead();
        }

        if (controller.position) {
            Gdx.app.log("position: ",hero.body.getPosition().x*100+"");
            controller.position = false;
        }
        // Desktop dev mode reuses HUD labels. devType 1 shows the hero's x rounded to a whole
        // unit. Any other type shows unboostTime in the FPS label and totalLevelTime in the
        // distance label, both to one decimal.
        if (game.devMode && game.isDesktop) {

            if (game.devType == 1) {
                infoBar.changeDistance(Integer.toString(Math.round(hero.body.getPosition().x)));
            } else {
                if (!finish && !hero.isDead())
                    totalLevelTime += dt;
                infoBar.changeFPS(Float.toString(Math.round(hero.unboostTime* 10f) / 10f));
                infoBar.changeDistance(Float.toString(Math.round(totalLevelTime * 10f) / 10f));
            }
        }
    }

    /**
     * Controller jump state from the previous input call.
     */
    private boolean lastIsJumpPressed = false;

    /**
     * Each frame uses game.STEP_TIME times motionSpeed as its step and not the dt passed in, so
     * physics, state and fades advance by the same amount on every frame. The frame steps the
     * world, updates the state and eases the zoom. It then draws all layers and the UI, and
     * finally handles the checkpoint continue and the switch to GameOverScreen.
     */
    @Override
    public void render(float dt) {

        if (controller.recorder) {
            if (game.recorder!=null)
                game.recorderActive = true;
        }

        // A motionSpeed of 0.5 halves the step and slows the whole game by half.
        float tmpDt = game.STEP_TIME*motionSpeed;

        Gdx.gl.glClearColor(glClearColorRed, glClearColorGreen, glClearColorBlue, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); //clear and prevent drawing over and over

        // The world is stepped before update, so input and the camera see this frame's physics
        // results. Both are skipped while paused.
        if (!controller.pause) {
            //update world
            stepWorld(tmpDt);
        }

        if (!controller.pause) {
            update(tmpDt);
        }

        // update already refreshed the camera before this zoom change, so the matrices are
        // recomputed here.
        if (nextZoomOut != zoomOut) {
            if (startZoom < nextZoomOut) {
                zoomOut += tmpDt/nextZoomOutSpeed;
                if (zoomOut > nextZoomOut) {
                    zoomOut = nextZoomOut;
                }
            } else if (startZoom >= nextZoomOut) {
                zoomOut -= tmpDt/nextZoomOutSpeed;
                if (zoomOut < nextZoomOut) {
                    zoomOut = nextZoomOut;
                }
            }
            camera.zoom = zoomOut; //multiplied size
            camera.update();
        }

        viewport.apply();

        //Render parallax back background 4
        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxBackgroundSpeedX4,parallaxBackgroundSpeedY4));
        // One batch covers all four background groups, furthest first. Changing the projection
        // matrix inside begin and end flushes what was drawn, so each group is drawn with its own
        // matrix.
        game.sprites.begin();
        for (ParallaxObject parallaxBackground4 : levelCreator.getParallaxObjectBackground4()) {
            if (isParallaxObjectOnCamera(camera,parallaxBackground4))
                parallaxBackground4.draw(game.sprites);
        }

        //Render parallax back background 3
        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxBackgroundSpeedX3,parallaxBackgroundSpeedY3));
        for (ParallaxObject parallaxBackground3 : levelCreator.getParallaxObjectBackground3()) {
            if (isParallaxObjectOnCamera(camera,parallaxBackground3))
                parallaxBackground3.draw(game.sprites);
        }

        //Render parallax back background 2
        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxBackgroundSpeedX2,parallaxBackgroundSpeedY2));
        for (ParallaxObject parallaxBackground2 : levelCreator.getParallaxObjectBackground2()) {
            if (isParallaxObjectOnCamera(camera,parallaxBackground2))
                parallaxBackground2.draw(game.sprites);
        }

        //Render parallax back background 1
        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxBackgroundSpeedX1,parallaxBackgroundSpeedY1));
        for (ParallaxObject parallaxBackground1 : levelCreator.getParallaxObjectBackground1()) {
            if (isParallaxObjectOnCamera(camera,parallaxBackground1))
                parallaxBackground1.draw(game.sprites);
        }
        // The batch ends before the tile renderer draws, since the renderer draws with its own
        // batch.
        game.sprites.end();

        //Render background back layer
        renderer.render(backgroundBack);

        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(1f, 1f));
        game.sprites.begin();

        // Item objects are drawn behind the static and top map layers.
        for (_DamagingObject damagingObject : levelCreator.getIO()) {
            if (isOnCamera(camera, damagingObject))
                damagingObject.draw(game.sprites);
        }
        game.sprites.end();

        // The visible bounds are the camera rectangle scaled by zoomOut and centred on the camera.
        renderer.setView(camera.combined, camera.position.x-camera.viewportWidth*zoomOut/2, camera.position.y-camera.viewportHeight*zoomOut/2, camera.viewportWidth*zoomOut, camera.viewportHeight*zoomOut);
        renderer.render(backgroundTopAndStatic);

        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(1f, 1f));
        game.sprites.begin();
        for (ParallaxObject back : levelCreator.getBackgroundObject()) {
            if (isParallaxObjectOnCamera(camera,back))
                back.draw(game.sprites);
        }

        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(1f,1f));
        // The second call replaces the first: items and damaging objects are drawn with the
        // camera's combined matrix.
        game.sprites.setProjectionMatrix(camera.combined);
        for (_Item item : levelCreator.getItems()) {
            if (isOnCamera(camera, item))
                item.draw(game.sprites);
        }
        for (_DamagingObject damagingObject : levelCreator.getDO()) {
            if (isOnCamera(camera, damagingObject))
                damagingObject.draw(game.sprites);
        }
        game.sprites.end();

        // Linear fade. With a fade time of 0.15 s and a 1/60 step, hiding takes about 9 frames at
        // opacity 1 − t/0.15 and ends at exactly 0. The timer is cleared for the next fade.
        if (hiddenWallHide1) {
            hiddenWallOpacityCurTime1 += tmpDt;
            if (hiddenWallOpacityCurTime1 >= hiddenWallOpacityTime) {
                hiddenWallHide1 = false;
                hiddenWallOpacity1 = 0;
                hiddenWallOpacityCurTime1 = 0;
            } else {
                hiddenWallOpacity1 = 1-hiddenWallOpacityCurTime1/hiddenWallOpacityTime;
            }

            map.getLayers().get("Background Hidden").setOpacity(hiddenWallOpacity1);
        } else if (hiddenWallShow1) {
            hiddenWallOpacityCurTime1 += tmpDt;
            if (hiddenWallOpacityCurTime1 >= hiddenWallOpacityTime) {
                hiddenWallShow1 = false;
                hiddenWallOpacityCurTime1 = 0;
                hiddenWallOpacity1 = 1;
            } else {
                hiddenWallOpacity1 = hiddenWallOpacityCurTime1/hiddenWallOpacityTime;
            }

            map.getLayers().get("Background Hidden").setOpacity(hiddenWallOpacity1);
        }

        if (hiddenWallHide2) {
            hiddenWallOpacityCurTime2 += tmpDt;
            if (hiddenWallOpacityCurTime2 >= hiddenWallOpacityTime) {
                hiddenWallHide2 = false;
                hiddenWallOpacityCurTime2 = 0;
                hiddenWallOpacity2 = 0;
            } else {
                hiddenWallOpacity2 = 1-hiddenWallOpacityCurTime2/hiddenWallOpacityTime;
            }

            map.getLayers().get("Background Hidden2").setOpacity(hiddenWallOpacity2);
        } else if (hiddenWallShow2) {
            hiddenWallOpacityCurTime2 += tmpDt;
            if (hiddenWallOpacityCurTime2 >= hiddenWallOpacityTime) {
                hiddenWallShow2 = false;
                hiddenWallOpacityCurTime2 = 0;
                hiddenWallOpacity2 = 1;
            } else {
                hiddenWallOpacity2 = hiddenWallOpacityCurTime2/hiddenWallOpacityTime;
            }

            map.getLayers().get("Background Hidden2").setOpacity(hiddenWallOpacity2);
        }

        // A layer at opacity 0 is skipped entirely.
        if (hiddenWallOpacity1 > 0)
            renderer.render(backgroundH1);

        if (hiddenWallOpacity2 > 0)
            renderer.render(backgroundH2);

        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(1f,1f));
        game.sprites.setProjectionMatrix(camera.combined);
        // The hero and bullets are drawn over the hidden layers, and the foreground objects over
        // the hero.
        game.sprites.begin();
        hero.draw(game.sprites);

        for (_Bullet heroBullet : levelCreator.getHeroBullets()) {
            if (!heroBullet.isSetToDestroy() && isOnCamera(camera, heroBullet))
                heroBullet.draw(game.sprites);
        }

        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(1f,1f));
        for (ParallaxObject fore : levelCreator.getForegroundObject()) {
            if (isParallaxObjectOnCamera(camera,fore))
                fore.draw(game.sprites);
        }
        game.sprites.end();

        renderer.setView(camera.combined, camera.position.x - camera.viewportWidth * zoomOut / 2, camera.position.y - camera.viewportHeight * zoomOut / 2, camera.viewportWidth * zoomOut, camera.viewportHeight * zoomOut);
        // The static foreground layer covers the hero and the foreground objects.
        renderer.render(foregroundStatic);

        //Render parallax Foreground background 3
        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxForegroundSpeedX3,parallaxForegroundSpeedY3));
        // Foreground parallax groups go from 3 to 1, each with its own matrix, in one batch.
        game.sprites.begin();
        for (ParallaxObject parallaxForeground3 : levelCreator.getParallaxObjectForeground3()) {
            if (isParallaxObjectOnCamera(camera,parallaxForeground3))
                parallaxForeground3.draw(game.sprites);
        }

        //Render parallax Foreground background 2
        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxForegroundSpeedX2,parallaxForegroundSpeedY2));
        for (ParallaxObject parallaxForeground2 : levelCreator.getParallaxObjectForeground2()) {
            if (isParallaxObjectOnCamera(camera,parallaxForeground2))
                parallaxForeground2.draw(game.sprites);
        }

        //Render parallax Foreground background 1
        game.sprites.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxForegroundSpeedX1,parallaxForegroundSpeedY1));
        for (ParallaxObject parallaxForeground1 : levelCreator.getParallaxObjectForeground1()) {
            if (isParallaxObjectOnCamera(camera,parallaxForeground1))
                parallaxForeground1.draw(game.sprites);
        }
        game.sprites.end();

            // The HUD is always drawn, but its actors do not act while paused.
            infoBar.stage.getViewport().apply();
            infoBar.stage.draw();
            if (!controller.pause) {
                infoBar.stage.act();
            }

        if (viewControls) {
            controller.stage.getViewport().apply();
            controller.draw();
        }

        // The popup updates even while paused, so it can be shown and dismissed during a pause.
        if (popup != null) {
            popup.stage.getViewport().apply();
            popup.update(tmpDt);
            if (popup.visibleOnCamera)
                popup.draw();
        }

        // Drawn while the pause menu or the start overlay is showing.
        pauseRightMenu.stage.getViewport().apply();
        pauseRightMenu.update(tmpDt);
        if (pauseRightMenu.visibleOnCamera || pauseRightMenu.startVisibleOnCamera)
            pauseRightMenu.draw();

        endRightMenu.stage.getViewport().apply();

        // The end menu does not update while the HUD fade table is shown.
        if (!infoBar.fadeTableShowVisible)
            endRightMenu.update(tmpDt);

        if (endRightMenu.visibleOnCamera)
            endRightMenu.draw();

        // The token stage draws and acts even while paused.
        infoBar.stageToken.getViewport().apply();
        infoBar.stageToken.draw();
        infoBar.stageToken.act();

        // With an active checkpoint, once gameOver is true: a non-premium player without enough
        // tokens gets the fade table, and stopGameOverScreen blocks the switch below. Otherwise
        // startFromCheckpoint is set, and the switch below still happens in this frame.
        if (game.activeCheckpointId > 0 && gameOver() && !stopGameOverScreen) {
            if (game.db.userInfo.tokenCount < game.checkpointTokenPrice && game.db.userInfo.premium != 1) {
                pausePlayScreen();
                infoBar.fadeTableShow();
                stopGameOverScreen = true;
            } else {
                game.startFromCheckpoint = true;
            }
        }
        // setScreen makes sure the attempt is counted and the screen disposed only once. A finished
        // run was already counted, attempt and play time, by EndRightMenu, so it is not counted
        // again here nor in GameOverScreen. dispose() runs inside render, so this must stay the
        // last step of the frame.
        if ((game.newScreen && !endRightMenu.inAction) ||
                (gameOver() && !stopGameOverScreen)) {
            if (!setScreen) {
                setScreen = true;
                if (finish) game.playTime = 0; else game.db.getUserLevel(game.userLevelId).totalAttempts++;
                game.db.updateUserLevel(game.userLevelId);

                game.setScreen(new GameOverScreen(game));
                dispose();
            }
        }
    }


    //recalculate render size up to window resize
    @Override
    public void resize(int width, int height) {
        // The world viewport and every stage are resized together; the popup only when there is
        // one.
        viewport.update(width, height);
        infoBar.resize(width, height);
        controller.resize(width, height);
        if (popup != null)
            popup.resize(width, height);

        pauseRightMenu.resize(width, height);
        endRightMenu.resize(width, height);
    }

    @Override
    public void pause() {
        // Going to the background opens the pause menu, unless the end menu is showing or the
        // game-over prompt has stopped the screen switch.
        if (!endRightMenu.visibleOnCamera && !stopGameOverScreen)
            pauseRightMenu.show();
    }

    @Override
    public void resume() {
        // Asks the game to check the soundtrack again after a resume.
        game.forceCheckSoundtrack = true;
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    public TiledMap getMap() {
        return this.map;
    }

    public World getWorld() {
        return this.world;
    }

    public AssetManager getAssetManager() {
        return this.game.getAssetManager();
    }

    public InfoBar getInfoBar() {
        return this.infoBar;
    }


    @Override
    public void dispose() {
        // Called from render exactly once, right after switching to GameOverScreen.
        hero.dispose();
        map.dispose();
        renderer.dispose();
        world.dispose();
        infoBar.dispose();
        controller.dispose();
        pauseRightMenu.dispose();
        if (popup != null)
            popup.dispose();
        endRightMenu.dispose();
    }

    /**
     * True once the hero has been DEAD for longer than gameOverTime (1.75 s) by its action timer.
     * render checks this on every frame.
     */
    public boolean gameOver() {
        if (hero.currentAction == Hero.Action.DEAD &&
                hero.getActionTimer() > gameOverTime) {
            return true;
        }

        return false;
    }

    public void setStopTime(boolean stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Runs once. It sets finish, freezes the controls through heroFinish, starts the hero's finish
     * timer, switches to the end track with no follow-up track, and shows the end menu.
     */
    public void finish() {
        if (!finish) {
            finish = true;
            heroFinish();
            hero.currentHeroFinishTime = hero.heroFinishTime;

            game.setSoundtrack("audio/soundtrack/end.wav");

            nextSoundtrackFile = null;
            nextSoundtrackLoop = true;
            endRightMenu.show();
        }
    }

    /**
     * Runs once. It clears every held button so that no action carries into the end animation,
     * ends any boost, disables controls and attacks, and turns off HP loss.
     */
    public void heroFinish() {
        if (!heroFinish) {
            heroFinish = true;
            controller.setFastAttackPressed(false);
            controller.setJumpPressed(false);
            controller.setBlastPressed(false);
            controller.setSlidePressed(false);
            controller.setHardAttackPressed(false);
            hero.unboost();
            stopControllers = true;
            stopAttack = true;
            hero.reduceHP = false;
        }
    }

    /**
     * Uses 8 velocity and 3 position iterations per step; dt is the scaled fixed step from render.
     */
    private void stepWorld(float dt) {
        world.step(dt, 8, 3);
    }

    /**
     * Overlap test between the object's box, centred on getX and getY, and the camera rectangle
     * widened by SQUARE_SIZE on each side. For example, a camera at x 10 with a viewport width of
     * 12 accepts objects whose right edge is at least 4 − SQUARE_SIZE.
     */
    public static boolean isOnCamera(ParallaxCamera camera, _Body object) {
        float ax1 = camera.position.x - camera.viewportWidth/2 - Shiftboy.SQUARE_SIZE;
        float ay1 = camera.position.y + camera.viewportHeight/2 + Shiftboy.SQUARE_SIZE;
        float ax2 = camera.position.x + camera.viewportWidth/2 + Shiftboy.SQUARE_SIZE;
        float ay2 = camera.position.y - camera.viewportHeight/2 - Shiftboy.SQUARE_SIZE;

        float bx1 = object.getX() - object.getWidth()/2;
        float by1 = object.getY() + object.getHeight()/2;
        float bx2 = object.getX() + object.getWidth()/2;
        float by2 = object.getY() - object.getHeight()/2;


        if ( ax1 > bx2 || bx1 > ax2 || ay1 < by2 || by1 < ay2) { //no overlap of the camera and object rectangles
            return false;
        } else {
            return  true;
        }
    }

    /**
     * Same test for parallax objects. Their x and y are in map pixels and are divided by 100,
     * while w and h are used as they are. The camera's own position is used, not the
     * parallax-shifted one.
     */
    public static boolean isParallaxObjectOnCamera(ParallaxCamera camera,ParallaxObject object) {
        float ax1 = camera.position.x - camera.viewportWidth/2 - Shiftboy.SQUARE_SIZE;
        float ay1 = camera.position.y + camera.viewportHeight/2 + Shiftboy.SQUARE_SIZE;
        float ax2 = camera.position.x + camera.viewportWidth/2 + Shiftboy.SQUARE_SIZE;
        float ay2 = camera.position.y - camera.viewportHeight/2 - Shiftboy.SQUARE_SIZE;

        float bx1 = object.x/ 100f - object.w/2;
        float by1 = object.y/ 100f + object.h/2;
        float bx2 = object.x/ 100f + object.w/2;
        float by2 = object.y/ 100f - object.h/2;


        if ( ax1 > bx2 || bx1 > ax2 || ay1 < by2 || by1 < ay2) { //no overlap of the camera and object rectangles
            return false;
        } else {
            return  true;
        }
    }

    /**
     * Starts the run at speed1, hides the start overlay and sets the body moving. It is called by
     * the start animation's queued action and by the checkpoint prompt.
     */
    public void pausePlayScreen() {
        speed = speed1;
        pauseRightMenu.startAnimatedImage.setVisible(false);
        pauseRightMenu.startVisibleOnCamera = false;
        hero.body.setLinearVelocity(speed, hero.body.getLinearVelocity().y);
        isMoved = true;
        hero.runningRight = true;
    }

    /**
     * Same as pausePlayScreen, except that startVisibleOnCamera is left as it is; used when the
     * start overlay is not showing.
     */
    public void unpausePlayScreen() {
        speed = speed1;
        pauseRightMenu.startAnimatedImage.setVisible(false);
        hero.body.setLinearVelocity(speed, hero.body.getLinearVelocity().y);
        isMoved = true;
        hero.runningRight = true;
    }
}
