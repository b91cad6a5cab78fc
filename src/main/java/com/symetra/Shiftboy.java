/*
 * Acts as the libGDX Game entry point and the shared state holder for the whole program. Static
 * fields hold layout sizes scaled by resolution and the Box2D collision bits, and instance fields
 * carry settings, loaded assets, fonts and flags that screens read and write. create() picks the
 * physics step for the platform and sets up file access. Only when that setup succeeds does it
 * queue the startup assets, generate fonts and build the optional recorder. render() runs the
 * current screen, advances the asset queue, switches once to the main-menu loader or an error
 * screen, loops the soundtrack, and relays ad and purchase requests to parent.
 */
package com.symetra;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.symetra.Screens.ErrorScreen;
import com.symetra.Screens.LoadMainMenuScreen;
import com.symetra.Screens.PlayScreen;
import com.symetra.Tools.AnimationsManager;
import com.symetra.Tools.DFileHandle;
import com.symetra.Tools.DatabaseManager;
import com.symetra.Tools.Parent;
import com.symetra.Tools.Recorder.Recorder;

import java.util.HashMap;
import java.util.Map;

import pl.mk5.gdx.fireapp.GdxFIRAnalytics;
import pl.mk5.gdx.fireapp.GdxFIRApp;
import pl.mk5.gdx.fireapp.GdxFIRCrash;
import pl.mk5.gdx.fireapp.auth.GdxFirebaseUser;

public class Shiftboy extends Game {

	// Main configuration variables size
	public static float MAIN_V_WIDTH = 1920;
	public static float MAIN_V_HEIGHT = 1080;
	public static float MAIN_SQUARE_SIZE = 64;
	public static float MAIN_CONTROLLER_SIZE = 75;
	public static float MAIN_CONTROLLER_SIZE_BIG_X = 360;
	public static float MAIN_CONTROLLER_SIZE_BIG_Y = 750;
	public static float MAIN_CONTROLLER_SIZE_X = 350;
	public static float MAIN_CONTROLLER_SIZE_Y = 750;
	/**
	 * Divisor for every derived size below: 1 keeps the 1920x1080 layout with 64-pixel squares,
	 * and 2 halves them. Static initializers run in declaration order, so the derived fields below
	 * read the values already set here.
	 */
	public static float SCREEN_SCALE = 1f;


	// Graphic configuration variables
	public static float V_WIDTH = MAIN_V_WIDTH / SCREEN_SCALE;
	public static float V_HEIGHT = MAIN_V_HEIGHT / SCREEN_SCALE;
	public static float SQUARE_SIZE = MAIN_SQUARE_SIZE / SCREEN_SCALE;
	/**
	 * Scales with the square size rather than dividing by SCREEN_SCALE directly. At scale 1 it is
	 * 75 * 64 / 16 = 300, and at scale 2 it is 75 * 32 / 16 = 150.
	 */
	public static float CONTROLLER_SIZE = (MAIN_CONTROLLER_SIZE * SQUARE_SIZE) / 16;
	public static float CONTROLLER_SIZE_BIG_X = MAIN_CONTROLLER_SIZE_BIG_X / SCREEN_SCALE;
	public static float CONTROLLER_SIZE_BIG_Y = MAIN_CONTROLLER_SIZE_BIG_Y / SCREEN_SCALE;
	public static float CONTROLLER_SIZE_X = MAIN_CONTROLLER_SIZE_X / SCREEN_SCALE;
	public static float CONTROLLER_SIZE_Y = MAIN_CONTROLLER_SIZE_Y / SCREEN_SCALE;
	public static final float PPM = 100;
	/**
	 * Seconds per physics step. 1/60 is about 0.0167 s until create() or changeRefreshRating()
	 * replaces it.
	 */
	public static float STEP_TIME = 1 / 60f;
	public static float refreshRating = 60.0f;

	// Game config
	public static int CAMERA_WIDTH_TILE = 30;
	/**
	 * With 64-pixel squares, 30 tiles span 1920 pixels, the full virtual width, and 17 tiles span
	 * 1088, just over the 1080 height.
	 */
	public static int CAMERA_HEIGHT_TILE = 17;
	public static float masterVolume = 0.5f;
	public static String purchaseManagerBundlePrice = "";
	public static String purchaseManagerPremiumPrice = "";
	public boolean recorderInit = false;
	public boolean recorderActive = false;
	public int recorderTreads = 8;
	public int recorderDelay = 90;

	public int mainExpansionVersion = 300;
	public int patchExpansionVersion = 0;
	public boolean useExpansion = true;

	// Version tracking
	public int versionNumber = 300;
	public String versionName = "";
	public boolean resetUserProgress = false;
	public Integer maxLevel = 52;
	public Integer maxCupCount = 36;
	public Integer activeCheckpointId = 0;
	public boolean startFromCheckpoint = false;
	public Integer checkpointTokenPrice = 1;
	public Integer objectiveTokenPrice = 5;
	public Integer tutorialTokens = 10;
	public Integer bundleTokens = 50;
	public Integer adTokens = 3;

	// Colors
	public Color errorColor = new Color(1, 0, 0, 1);

	public Color greenColor = new Color(0.7254902f, 0.99215686f, 0.23921569f, 1);
	public Color blueColor = new Color(0.07058824f, 0.91764706f, 0.91764706f, 1);
	public Color redColor = new Color(1f, 0.30588236f, 0f, 1);
	public Color purpleColor = new Color(1f, 0.34117648f, 1f, 1);
	public Color orangeColor = new Color(1f, 0.827451f, 0f, 1);
	/**
	 * Update-screen text is held as three rows of two parts, each text field followed by its color
	 * field. The T21 and T31 colors read orangeColor in their initializers, so they must stay
	 * declared after it, because instance initializers run in textual order.
	 */
	public String updateScreenT11 = "THIS VERSION INCLUDES ";
	public Color updateScreenT11Color = Color.WHITE;
	public String updateScreenT12 = "";
	public Color updateScreenT12Color;
	public String updateScreenT21 = "VARIOUS BUG FIXES ";
	public Color updateScreenT21Color = orangeColor;
	public String updateScreenT22 = "";
	public Color updateScreenT22Color = Color.WHITE;
	public String updateScreenT31 = "";
	public Color updateScreenT31Color = orangeColor;
	public String updateScreenT32 = "";
	public Color updateScreenT32Color = Color.WHITE;

	// Marketing test
	public String marketingId = "";
	public String defMarketingId = "mb_abt1_organic";

	// Dev on real device
	public boolean devMode = false;
	public Integer devType = 2;

	public boolean forceCheckSoundtrack = false;

	// Object size graphic choose
	public int GRAPHIC_MODE = (int) SQUARE_SIZE;
	/**
	 * Both read the static SQUARE_SIZE once when the game object is constructed, giving 64 and
	 * "graphic-64/" at scale 1. changeGraphicMode() rebuilds them afterwards.
	 */
	public String assetsGraphicDir = "graphic-" + ((int) SQUARE_SIZE) + "/";


	public int count = 0;

	//----------------------------------- FIREBASE DATABASE -----------------------------------//

	public int userLevelId = 0;

	public DatabaseManager db;

	public boolean setStartScreen = false;
	public boolean isDesktop = true;

	public boolean goToMenu = false;
	public GdxFirebaseUser user = null;
	public boolean userSkipLogin = false;
	public String uid = null;

	//----------------------------------- FIREBASE DATABASE END -----------------------------------//

	//----------------------------------- FILE HANDLE CONFIG -----------------------------------//

	public DFileHandle fileHandle;

	//----------------------------------- FILE HANDLE CONFIG END -----------------------------------//

	public PlayScreen playScreen;

	public Parent parent;

	public AnimationsManager animationsManager;

	public int minLevelToViewReviewPopup = 7;
	// 2 days
	public long mapReviewPopupDelayInMs = 172800000L;
	public float mapReviewPopupActionDelayDef = 0.8f;

	public int minLevelToViewInfoPopup = 21;

	public Object asdf;


	/**
	 * Holds the result of DFileHandle.setup() from create(). It gates asset loading, the per-frame
	 * asset updates in render() and the font, generator and shader disposals in dispose().
	 */
	private boolean fileHandleSetup;

	//----------------------------------- LOADER TIME CALCULATION -----------------------------------//

	public long loadTime = 0;

	//----------------------------------- LOADER TIME CALCULATION END -----------------------------------//

	//----------------------------------- ASSET MANAGER START -----------------------------------//
	public AssetManager assetManager;
	public String tiledFile;
	public TiledMap tilesetsMap;
	public Sound buttonSound;
	public Sound buttonSoundDecline;
	public Sound buttonSoundNeutral;
	public Sound endGoalObjective;
	public Sound crowdSound;
	public Sound totalFailObjective;
	public Sound mapSoundGoal;
	public Sound mapSoundToken;
	public Sound mapSoundUnlock;
	public boolean repeat = false;

	public String soundtrackMainMenu = "audio/soundtrack/start-screen.wav";
	public String soundtrackMap = "audio/soundtrack/menu.wav";
	public String soundtrackFile;
	public String soundtrackFileLoop;
	public float startSoundVolume = 0.7f;
	public float startSoundtrackVolume = 0.13f;

	public Music soundtrack;
	public Music soundtrack2;

	public SpriteBatch sprites;


	//------------------------------- ShaderProgram -------------------------------//
	public ShaderProgram shaderProgram;

	/**
	 * Built once from assetsGraphicDir when the game object is constructed.
	 */
	public String mapFile = assetsGraphicDir + "prototypes/map.tmx";
	/**
	 * Both are set to linear min and mag filtering in loadAssets() and are passed with each queued
	 * map or texture.
	 */
	public TmxMapLoader.Parameters tmxMapLoaderParameter;
	public TextureLoader.TextureParameter textureParameter;

	public Texture microtransactionsButtonWhite;
	public Texture microtransactionsButtonWhiteDiscount;

	public Image mapProgressImage;

	public Image microtransactionsWatchAdImage;
	public Image microtransactionsTokenBundleImage;
	public Image microtransactionsPremiumImage;


	//Map Trophy Explanation
	public Image mapTrophyExplanationGraphicImage;

	public Image rightMenuJumpActiveImage;
	public Image rightMenuJumpActive2Image;
	public Image rightMenuJumpActiveImage2;
	public Image rightMenuDashActiveImage;
	public Image rightMenuDashActiveImage2;
	public Image rightMenuStompActiveImage;
	public Image rightMenuStompActiveImage2;
	public Image rightMenuDashDisabledImage;
	public Image rightMenuDashDisabledImage2;
	public Image rightMenuStompDisabledImage;
	public Image rightMenuStompDisabledImage2;
	public Image rightMenuTitleBarLeftImage;
	public Image rightMenuTitleBarRightImage;
	public Image rightMenuTitleBarLeftImage2;
	public Image rightMenuTitleBarRightImage2;
	public Image rightMenuTitleBarLeftImageEnd;
	public Image rightMenuTitleBarRightImageEnd;
	public Image rightMenuTitleBarLeftImageEnd2;
	public Image rightMenuTitleBarRightImageEnd2;
	public Image rightMenuTitleBarLeftImageEnd3;
	public Image rightMenuTitleBarRightImageEnd3;
	public Image rightMenuObjectiveBotsCompletedImage;
	public Image rightMenuObjectiveFinishCompletedImage;
	public Image rightMenuObjectiveRoboPartsCompletedImage;
	public Image rightMenuObjectiveBotsIdleImage;
	public Image rightMenuObjectiveBotsIdleImage2;
	public Image rightMenuObjectiveFinishIdleImage;
	public Image rightMenuObjectiveFinishIdleImage2;
	public Image rightMenuObjectiveRoboPartsIdleImage;
	public Image rightMenuObjectiveRoboPartsIdleImage2;

	public Image rightMenuObjectiveBotsCompletedImageBonus;
	public Image rightMenuObjectiveRoboPartsCompletedImageBonus;
	public Image rightMenuObjectiveBotsIdleImageBonus;
	public Image rightMenuObjectiveBotsIdleImage2Bonus;
	public Image rightMenuObjectiveRoboPartsIdleImageBonus;
	public Image rightMenuObjectiveRoboPartsIdleImage2Bonus;

	public TextureRegionDrawable rightMenuUIFrameImage;
	public TextureRegionDrawable rightMenuUIFrameBigImage;
	public Image rightMenuComicElementImage;
	public Image rightMenuGateImageImage;

	//------------------------------- ASSET MANAGER END -------------------------------//

	//-------------------------------------- FONT START -------------------------------------//
	public BitmapFont font96;
	public BitmapFont font66;
	public BitmapFont font56;
	public BitmapFont font34;
	public BitmapFont font44;
	public BitmapFont font54;
	public BitmapFont font34UTF;
	public BitmapFont font56UTF;
	Label.LabelStyle LabelStyle96;

	// Edit font
	public FreeTypeFontGenerator fontGenerator;
	public FreeTypeFontGenerator fontGeneratorUTF;

	//-------------------------------------- FONT END -------------------------------------//

	//-------------------------------------- PAUSE TIME -------------------------------------//
	public long pauseTime = 0;
	public long pauseTimeStart = 0;

	//-------------------------------------- PAUSE TIME END -------------------------------------//



	public boolean newScreen = false;

	//-------------------------------------- OTHERS -------------------------------------//

	public float playTime = 0;
	public float buttonSoundVolume = 0.3f;
	public float crowdSoundVolume = 2f;
	public float mapSoundGoalVolume = 0.4f;
	public float mapSoundTokenVolume = 0.4f;
	public float mapSoundUnlockVolume = 1.3f;

	public Recorder recorder;

	//-------------------------------------- OTHERS END -------------------------------------//


	//-------------------------------------- Box2d collisions Bits -------------------------------------//

	public static final short NO_COLLISION = 0;
	/**
	 * Each category is a distinct power of two, so several can be OR-ed into one Box2D category or
	 * mask short. The highest, 16384, still fits below the short limit of 32767.
	 */
	public static final short GROUND_BIT = 1;
	public static final short HERO_BIT = 2;
	public static final short LIGHT_BIT = 8;
	public static final short SOUL_DROP_BIT = 16;
	public static final short SENSOR_BIT = 32;
	public static final short E_BIT = 64;
	public static final short E_HEAD_BIT = 128;
	public static final short ITEM_BIT = 256;
	public static final short HERO_FEET_BIT = 512;
	public static final short POSITION_BIT = 2048;
	public static final short DAMAGE_BIT = 4096;
	public static final short PLATFORM_BIT = 8192;
	public static final short HERO_DAMAGE_BIT = 16384;

	//-------------------------------------- Box2d END -------------------------------------//

	//-------------------------------------- CHECKPOINT -------------------------------------//

	public float activeCheckpointObjective;
	public float activeCheckpointHP;
	public boolean activeCheckpointFollower;
	public float activeCheckpointMotionSpeed;
	public Integer activeCheckpointFollowerStationId;

	//-------------------------------------- CHECKPOINT END-------------------------------------//

	//-------------------------------------- MAP BONUS OBJECTIV -------------------------------------//

	public Array<Integer> mapObjectForAction;

	//-------------------------------------- MAP BONUS OBJECTIV END -------------------------------------//


	//-------------------------------------- MAP -------------------------------------//

	public String discordLink = "https://chat.example/invite";
	public String androidStoreLink = "https://store.example/android/app";
	public String iosStoreLink = "https://store.example/ios/app";

	//-------------------------------------- MAP END -------------------------------------//

	//-------------------------------------- TUTORIAL CHECK -------------------------------------//

	public boolean tutorialCheck = false;

	//-------------------------------------- TUTORIAL CHECK  END-------------------------------------//

	//-------------------------------------- MAP ACTION -------------------------------------//

	public HashMap<String,Float> soundtrackIntroDurations;
	/**
	 * Both maps are keyed by the same asset paths used to load the tracks. setSoundtrack() unboxes
	 * the looked-up values into floats, so a path missing from either map throws a
	 * NullPointerException.
	 */
	public HashMap<String,Float> soundtrackloopDurations;

	/**
	 * Copied from the maps by setSoundtrack() and read every frame by checkSoundtrack() to find
	 * the loop point.
	 */
	private float introDuration;
	private float loopDuration;


	/**
	 * While true, render() skips advancing the asset manager and falls to its second branch, which
	 * acts only while no start screen has been set.
	 */
	public boolean stopUdpate = false;

	/**
	 * Passes the vertex color and texture coordinates through unchanged and projects the position
	 * with the batch's projection matrix.
	 */
	private String vertexShader =
		"attribute vec4 a_position;\n"
			+ "attribute vec4 a_color;\n"
			+ "attribute vec2 a_texCoord0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "\n"
			+ "void main()\n"
			+ "{\n"
			+ "   v_color = a_color;\n"
			+ "   v_texCoords = a_texCoord0;\n"
			+ "   gl_Position =  u_projTrans * a_position;\n"
			+ "}\n";
	/**
	 * Multiplies the vertex color by the texture's alpha alone. A sprite drawn with shaderProgram
	 * therefore comes out as a flat silhouette in the batch color, keeping only the texture's
	 * transparency.
	 */
	private String fragmentShader =
		"#ifdef GL_ES\n"
			+ "#define LOWP lowp\n"
			+ "precision mediump float;\n"
			+ "#else\n"
			+ "#define LOWP \n"
			+ "#endif\n"
			+ "varying LOWP vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "void main()\n"
			+ "{\n"
			+ "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords).a;\n"
			+ "}";


	public boolean mapGoalAction = false;
	public boolean mapBonusGoalAction = false;
	public float mapActionDelayDef = 0.6f;
	public float mapActionDelayChange = 0.7f;
	public float mapActionDelay = 0.0f;
	public float mapScrollSpeed = 1.0f;

	//-------------------------------------- MAP ACTION END-------------------------------------//

	//-------------------------------------- REWARD AD-------------------------------------//

	public boolean showRewardedAd = false;
	public boolean rdyShowRewardedAd = false;
	/**
	 * A positive value asks render() to start that purchase through parent on the next frame.
	 * render() then copies the value to lastBuyPurchaseType and resets it to 0, so each request is
	 * sent once.
	 */
	public int buyPurchaseType = 0;
	public int lastBuyPurchaseType = 0;
	public float maxReturnFromPurchaseTime = 1f;
	public boolean successViewRewardedAd = false;
	public boolean closeViewRewardedAd = false;
	public boolean errorViewRewardedAd = false;
	public int errorViewRewardedAdSubType = 1;

	public boolean successBundlePurchase = false;
	public boolean successPremiumPurchase = false;
	public float premiumIsDiscountedPercent = 1.5f;
	public boolean purchaseError = false;
	public boolean purchaseCanceled = false;
	public boolean returnFromPurchase = false;
	public boolean buyPurchase = false;
	/**
	 * Callers fill this before calling logAnalyticsEvent(), which sends it and then empties it.
	 */
	public Map<String, String> analyticsParams;

	//-------------------------------------- REWARD END-------------------------------------//


	@Override
	public void create() {
		// pauseTime is still 0 at this point, so this equals the system clock.
		loadTime = currentTimeMillis();
		// Uses integer division: versionNumber 300 gives "3", and 350 would also give "3".
		versionName = "" + (versionNumber / 100);
		// Mobile takes the physics step from the configured refreshRating and starts Firebase.
		// Desktop takes it from the monitor's refresh rate, so 144 Hz gives about 0.00694 s. A
		// display that reports no rate (0) keeps the configured refreshRating.
		if(Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS) {

			if(Gdx.app.getType() == Application.ApplicationType.iOS) {
				mapScrollSpeed = 2.0f;
			}

			Gdx.app.setLogLevel(Application.LOG_DEBUG);

			STEP_TIME = 1 / refreshRating;

			isDesktop = false;
			// Firebase is configured first, and crash reporting is initialized on top of it.
			GdxFIRApp.inst().configure();
			GdxFIRCrash.inst().initialize();
		} else {
			int displayRefreshRate = Gdx.graphics.getDisplayMode().refreshRate;
			STEP_TIME = 1 / (displayRefreshRate > 0 ? displayRefreshRate : refreshRating);
		}
		// The file handle receives this game object and must exist before loadAssets(), which
		// opens both font files through it.
		fileHandle = new DFileHandle(Shiftboy.this);
		fileHandleSetup =  fileHandle.setup();

		// Switches to fullscreen at the current display mode on every platform, before any asset
		// is queued.
		Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());

		analyticsParams = new HashMap<>();

		// The batch is created whether or not setup succeeds, so dispose() always has one to
		// release.
		sprites = new SpriteBatch();
		//Load assets into the asset manager
		if(fileHandleSetup){
			// Load gfx and audio assets
			loadAssets();

			// Window title
			Gdx.graphics.setTitle("Shiftboy - Spikes and fuel");
			//-------------------------------------- FONTS -------------------------------------//
			FreeTypeFontGenerator.FreeTypeFontParameter parameter96 = new FreeTypeFontGenerator.FreeTypeFontParameter();
			// Each size is divided by SCREEN_SCALE, so at scale 2 the 96-point font becomes 48
			// points to match the halved virtual resolution.
			parameter96.size = (int) (96f / SCREEN_SCALE);
			parameter96.color = Color.WHITE;
			font96 = fontGenerator.generateFont(parameter96);
			LabelStyle96 = new Label.LabelStyle(font96,Color.WHITE);

			FreeTypeFontGenerator.FreeTypeFontParameter parameter56 = new FreeTypeFontGenerator.FreeTypeFontParameter();
			parameter56.size = (int) (56f / SCREEN_SCALE);
			parameter56.color = Color.WHITE;
			font56 = fontGenerator.generateFont(parameter56);
			// Enabling markup lets text drawn with this font switch color inline through bracket
			// color tags.
			font56.getData().markupEnabled = true;

			FreeTypeFontGenerator.FreeTypeFontParameter parameter54 = new FreeTypeFontGenerator.FreeTypeFontParameter();
			parameter54.size = (int) (48f / SCREEN_SCALE);
			parameter54.color = Color.WHITE;
			font54 = fontGenerator.generateFont(parameter54);

			FreeTypeFontGenerator.FreeTypeFontParameter parameter34 = new FreeTypeFontGenerator.FreeTypeFontParameter();
			parameter34.size = (int) (34f / SCREEN_SCALE);
			parameter34.color = Color.WHITE;
			parameter34.kerning = true;
			font34 = fontGenerator.generateFont(parameter34);

			FreeTypeFontGenerator.FreeTypeFontParameter parameter44 = new FreeTypeFontGenerator.FreeTypeFontParameter();
			parameter44.size = (int) (44f / SCREEN_SCALE);
			parameter44.color = Color.WHITE;
			parameter44.kerning = true;
			font44 = fontGenerator.generateFont(parameter44);
			font44.getData().markupEnabled = true;

			FreeTypeFontGenerator.FreeTypeFontParameter parameter66 = new FreeTypeFontGenerator.FreeTypeFontParameter();
			parameter66.size = (int) (66f / SCREEN_SCALE);
			parameter66.color = Color.WHITE;
			font66 = fontGenerator.generateFont(parameter66);

			FreeTypeFontGenerator.FreeTypeFontParameter parameter56UTF = new FreeTypeFontGenerator.FreeTypeFontParameter();
			parameter56UTF.size = (int) (48f / SCREEN_SCALE);
			parameter56UTF.color = Color.WHITE;

			StringBuilder sb = new StringBuilder();
			// Collects every defined UTF-16 code unit from 0 to 65534 into one string. Both UTF
			// fonts reuse this string as their glyph set, so they can draw characters beyond the
			// default set the title font is generated with.
			for (int i = 0; i < 65535; i++) {
				if (Character.isDefined((char)i)) {
					sb.append((char)i);
				}
			}
			parameter56UTF.characters = sb.toString();

			// Uses the second generator, so the two UTF fonts come from the other TTF file rather
			// than from the title font.
			font56UTF = fontGeneratorUTF.generateFont(parameter56UTF);


			FreeTypeFontGenerator.FreeTypeFontParameter parameter34UTF = new FreeTypeFontGenerator.FreeTypeFontParameter();
			parameter34UTF.size = (int) (34f / SCREEN_SCALE);
			parameter34UTF.color = Color.WHITE;

			parameter34UTF.characters = sb.toString();

			font34UTF = fontGeneratorUTF.generateFont(parameter34UTF);


			//-------------------------------------- FONTS END-------------------------------------//

			assetManager.update();

			// The six level colors are assigned only on this successful-setup path. After a failed
			// setup they stay null.
			hardLevelBoxColor = new Color(0.69803923f, 0.13333334f, 0.13333334f, 1f);
			hardLevelTextColor = new Color(1, 1, 1, 1);

			readyLevelBoxColor = new Color(0.5294118f, 0.80784315f, 0.98039216f, 1f);
			readyLevelTextColor = new Color(1, 1, 1, 1);

			lockLevelBoxColor = new Color(0.8627451f, 0.8627451f, 0.8627451f, 0.8f);
			lockLevelTextColor = new Color(0, 0, 0, 0.8f);

			// The recorder is built only on desktop, and only when a recorder flag is set. Active
			// recording raises the delay from 90 to 300 before construction.
			if(isDesktop && (recorderInit || recorderActive)) {
				if(recorderActive) {
					recorderDelay = 300;
				}
				recorder = new Recorder(recorderTreads, recorderDelay);
			}
		}

		// The duration maps are filled on every path, including a failed setup. This runs after
		// the setup block, so it also happens even when no soundtrack was queued.
		soundtrackIntroDurations = new HashMap<>();

		soundtrackIntroDurations.put("audio/soundtrack/start-screen.wav", 0.000f);
		soundtrackIntroDurations.put("audio/soundtrack/menu.wav", 25.600f);
		soundtrackIntroDurations.put("audio/soundtrack/level1.wav", 0.727f);
		soundtrackIntroDurations.put("audio/soundtrack/level2.wav", 10.666f);
		soundtrackIntroDurations.put("audio/soundtrack/factory.wav", 0.000f);
		soundtrackIntroDurations.put("audio/soundtrack/portals.wav", 0.000f);
		soundtrackIntroDurations.put("audio/soundtrack/damage.wav", 42.666f);
		soundtrackIntroDurations.put("audio/soundtrack/speed.wav", 13.793f);
		soundtrackIntroDurations.put("audio/soundtrack/hard.wav", 13.793f);
		soundtrackIntroDurations.put("audio/soundtrack/end.wav", 1.736f);

		soundtrackloopDurations = new HashMap<>();

		soundtrackloopDurations.put("audio/soundtrack/start-screen.wav", 33.103f);
		soundtrackloopDurations.put("audio/soundtrack/menu.wav", 63.500f);
		soundtrackloopDurations.put("audio/soundtrack/level1.wav", 69.818f);
		soundtrackloopDurations.put("audio/soundtrack/level2.wav", 64.000f);
		soundtrackloopDurations.put("audio/soundtrack/factory.wav", 47.500f);
		soundtrackloopDurations.put("audio/soundtrack/portals.wav", 65.828f);
		soundtrackloopDurations.put("audio/soundtrack/damage.wav", 85.333f);
		soundtrackloopDurations.put("audio/soundtrack/speed.wav", 45.017f);
		soundtrackloopDurations.put("audio/soundtrack/hard.wav", 45.017f);
		soundtrackloopDurations.put("audio/soundtrack/end.wav", 33.103f);

		mapObjectForAction = new Array<Integer>();
	}


	/**
	 * Sends the event with the parameters gathered so far, then clears them so the next event
	 * starts with an empty map.
	 */
	public void logAnalyticsEvent(String id) {
		GdxFIRAnalytics.inst().logEvent(id, analyticsParams);
		analyticsParams.clear();
	}

	/**
	 * The font generators are created directly rather than through the asset manager, so create()
	 * can generate fonts at once. Everything else is only queued here and loads as update() is
	 * called.
	 */
	private void loadAssets(){
		fontGenerator = new FreeTypeFontGenerator(fileHandle.internal("fonts/builttitlingbd.ttf"));
		fontGeneratorUTF = new FreeTypeFontGenerator(fileHandle.internal("fonts/noto-sans.bold.ttf"));
		assetManager = new AssetManager();

		tmxMapLoaderParameter = new TmxMapLoader.Parameters();
		tmxMapLoaderParameter.textureMagFilter= Texture.TextureFilter.Linear;
		tmxMapLoaderParameter.textureMinFilter=Texture.TextureFilter.Linear;

		textureParameter = new TextureLoader.TextureParameter();
		textureParameter.magFilter = Texture.TextureFilter.Linear;
		textureParameter.minFilter = Texture.TextureFilter.Linear;

		// The map loader must be registered before the .tmx files are queued below.
		assetManager.setLoader(TiledMap.class, new TmxMapLoader(new InternalFileHandleResolver()));
		assetManager.load( assetsGraphicDir + "ui/homescreen/MagicBoxLogo.png", Texture.class,textureParameter );
		assetManager.load( assetsGraphicDir + "ui/homescreen/BackgroundImage.jpg", Texture.class,textureParameter);
		assetManager.load( assetsGraphicDir + "ui/homescreen/ShiftboyLogo.png", Texture.class,textureParameter);
		assetManager.load( assetsGraphicDir + "ui/loadingscreen/LeftLine.png", Texture.class,textureParameter);
		assetManager.load( assetsGraphicDir + "ui/loadingscreen/RightLine.png", Texture.class,textureParameter);
		assetManager.load( "audio/sounds/ui/ACCEPT.wav", Sound.class);
		assetManager.load( "audio/sounds/ui/DECLINE.wav", Sound.class);
		assetManager.load( "audio/sounds/ui/BUTTON.wav", Sound.class);
		assetManager.load( "audio/sounds/ui/MAP_GOAL.wav", Sound.class);
		assetManager.load( "audio/sounds/ui/UNLOCK.wav", Sound.class);
		// Turning pedantic off after compiling means that setting a uniform the shader does not
		// declare no longer throws.
		shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
		ShaderProgram.pedantic = false;
		assetManager.load(   assetsGraphicDir +"tilesets/animations/ui-menu/tmx/loading-screen.tmx", TiledMap.class, tmxMapLoaderParameter);
		assetManager.load(   assetsGraphicDir +"tilesets/animations/ui-home/tmx/HomeTilesetHero.tmx", TiledMap.class, tmxMapLoaderParameter);
		// Queued as Music so that setSoundtrack() can later fetch it from the manager by this same
		// path.
		assetManager.load( soundtrackMainMenu, Music.class);
	}

	@Override
	public void render () {
		super.render(); // Delegates to the current {@link Screen}, must be called for the current screen to be rendered.
		if(fileHandleSetup && !stopUdpate) {
			assetManager.update();
			// setStartScreen makes the switch happen only once. It waits for the logo texture,
			// which is the first asset queued.
			if(!setStartScreen && assetManager.isLoaded( assetsGraphicDir + "ui/homescreen/MagicBoxLogo.png")) {
				setStartScreen = true;
				setScreen(new LoadMainMenuScreen(this));
			}
		} else if (!setStartScreen){
			// Reached when setup failed, or when stopUdpate is set before any start screen was
			// chosen. Error code 1 is passed to the screen.
			setStartScreen = true;
			setScreen(new ErrorScreen(this, 1));
		}
		// Records on every render while recording is active. The recorder itself is constructed in
		// create().
		if (recorderActive) recorder.record();
		if(soundtrack != null) {
			checkSoundtrack();
		}

		// The flag is not cleared here, so parent is asked again on every frame while it stays
		// true.
		if(showRewardedAd) {
			this.parent.showRewardedAd();
		}
		if(buyPurchaseType > 0) {
			this.parent.buyPurchase(buyPurchaseType);
			lastBuyPurchaseType = buyPurchaseType;
			buyPurchaseType = 0;
		}

	}

	/**
	 * The track must be a key in both duration maps and must already be loaded as Music, since
	 * AssetManager.get() throws for an asset that is not loaded. db must also be set. Volume is
	 * the product of the user's sound and soundtrack settings, so 0.5 and 0.4 give 0.2. Any
	 * previous track is stopped before the switch, so only one plays.
	 */
	public void setSoundtrack(String track) {
			introDuration = soundtrackIntroDurations.get(track);
			loopDuration = soundtrackloopDurations.get(track);
			if(soundtrack != null) {
				stopSoundtrack();
			}

			soundtrack = this.getAssetManager().get(track, Music.class);
			soundtrack.setVolume(db.userInfo.sound * db.userInfo.soundtrack);
			soundtrack.play();
	}

	/**
	 * Desktop stops the track outright. Other platforms pause it and rewind to 0, so the next play
	 * starts from the beginning.
	 */
	public void stopSoundtrack() {
		if(isDesktop) {
			soundtrack.stop();
		}
		else {
			soundtrack.pause();
			soundtrack.setPosition(0.0f);
		}
	}

	/**
	 * The loop point is 80 ms before the end of intro plus loop. For menu.wav that is 25.6 + 63.5
	 * = 89.1 s, so past about 89.02 s the track jumps back to 25.6 s. The intro plays once and
	 * only the loop part repeats. On desktop, forceCheckSoundtrack triggers the jump at once and
	 * is then cleared.
	 */
	public void checkSoundtrack() {
		if ((isDesktop && forceCheckSoundtrack) || soundtrack.getPosition() > introDuration + loopDuration - 0.080000006f) {
			forceCheckSoundtrack = false;
			stopSoundtrack();
			if(isDesktop) {

				// Desktop playback was fully stopped above, so it is started again here before the
				// seek below.
				soundtrack.play();
			}
			soundtrack.setPosition(introDuration);
			soundtrack.play();
		}
	}

	public AssetManager getAssetManager(){
		return assetManager;
	}

	public SpriteBatch getSprites(){
		return sprites;
	}

	/**
	 * Marks the start of a pause. pauseTimeEnd() must follow for the pause to count.
	 */
	public void pauseTimeStart() {
		pauseTimeStart = System.currentTimeMillis();
	}

	/**
	 * Adds the elapsed pause to the running total: a pause from 10000 to 13000 ms adds 3000.
	 * Called without a matching start, pauseTimeStart is 0 and the whole clock value would be
	 * added.
	 */
	public void pauseTimeEnd() {
		pauseTime = pauseTime + (System.currentTimeMillis()-pauseTimeStart);
		pauseTimeStart = 0;
	}

	/**
	 * Wall-clock time minus every completed pause. After the 3000 ms pause above, all later
	 * readings are 3000 ms lower than System.currentTimeMillis().
	 */
	public long currentTimeMillis() {
		return System.currentTimeMillis()-pauseTime;
	}

	/**
	 * Recomputes every scaled static size and the asset directory from the MAIN_ values. With
	 * scale 2, SQUARE_SIZE becomes 32, CONTROLLER_SIZE becomes 150 and V_WIDTH becomes 960.
	 */
	public void changeGraphicMode(float scale) {
		SCREEN_SCALE = scale;
		SQUARE_SIZE = MAIN_SQUARE_SIZE / scale;
		GRAPHIC_MODE = (int) SQUARE_SIZE;
		CONTROLLER_SIZE = (MAIN_CONTROLLER_SIZE * SQUARE_SIZE) / 16;
		CONTROLLER_SIZE_X = MAIN_CONTROLLER_SIZE_X / SCREEN_SCALE;
		CONTROLLER_SIZE_Y = MAIN_CONTROLLER_SIZE_Y / SCREEN_SCALE;
		CONTROLLER_SIZE_BIG_X = MAIN_CONTROLLER_SIZE_BIG_X / SCREEN_SCALE;
		CONTROLLER_SIZE_BIG_Y = MAIN_CONTROLLER_SIZE_BIG_Y / SCREEN_SCALE;
		// Graphic configuration variables
		V_WIDTH = MAIN_V_WIDTH / SCREEN_SCALE;
		V_HEIGHT = MAIN_V_HEIGHT / SCREEN_SCALE;
		// Later asset paths come from this directory: scale 2 gives "graphic-32/". Assets already
		// queued or loaded keep their old paths.
		assetsGraphicDir = "graphic-" + ((int) SQUARE_SIZE) + "/";

	}

	/**
	 * refreshRating is rounded while STEP_TIME uses the exact value: 59.94 gives refreshRating 60
	 * and STEP_TIME 1/59.94, about 0.01668 s.
	 */
	public void changeRefreshRating(float refresh) {
		refreshRating = Math.round(refresh);
		STEP_TIME = 1 / refresh;
	}

	/**
	 * Returns every checkpoint field to its zero or false default and turns off starting from a
	 * checkpoint.
	 */
	public void checkpointReset() {
		startFromCheckpoint = false;
		activeCheckpointId = 0;
		activeCheckpointObjective = 0.0f;
		activeCheckpointHP = 0.0f;
		activeCheckpointFollower = false;
		activeCheckpointMotionSpeed = 0.0f;
		activeCheckpointFollowerStationId = 0;
	}

	public void setMarketingId(String id) {
		marketingId = id;
	}

	public Color hardLevelBoxColor;
	public Color hardLevelTextColor;
	public Color readyLevelBoxColor;
	public Color readyLevelTextColor;
	public Color lockLevelBoxColor;
	public Color lockLevelTextColor;

	@Override
	public void dispose () {
		super.dispose();
		sprites.dispose();
		// assetManager is null when setup failed, because loadAssets() never ran. Disposing the
		// manager releases every texture, sound, map and music track it loaded.
		if(assetManager!=null) {
			assetManager.dispose();
		}
		// Fonts and the shader exist only when the file setup succeeded (see create()).
		if(fileHandleSetup) {
			fontGenerator.dispose();
			fontGeneratorUTF.dispose();

			font96.dispose();
			font66.dispose();
			font56.dispose();
			font54.dispose();
			font34.dispose();
			font44.dispose();
			font34UTF.dispose();
			font56UTF.dispose();
			shaderProgram.dispose();
		}
		// Gives the recorder its exit call only while recording is active.
		if (recorderActive) recorder.onExit();
	}

	/**
	 * Starts from versionNumber / 100, so 300 gives "3". For a stored marketing id beginning with
	 * "mb_abt2", Math.random() * 3 is cast to 0, 1 or 2, each about a third of the time, which
	 * appends "a", "b" or "c". Any other id, or a null one, leaves the plain number.
	 */
	public String findGameVersion() {
		String value = "" + (versionNumber / 100);
		if(db.userInfo.marketingId != null && ((db.userInfo.marketingId.equals("mb_abt2") || db.userInfo.marketingId.startsWith("mb_abt2"))))
		{
			int rndVersion = (int) (Math.random() * 3);
			if(rndVersion == 0) {
				value = value + "a";
			}
			else if(rndVersion == 1) {
				value = value + "b";

			}
			else {

				value = value + "c";
			}
		}
		return value;
	}

	/**
	 * Maps the stored game version to the ad token reward: "1a" gives 10, "1b" gives 5 and "1c"
	 * gives 3. Any other value leaves adTokens unchanged. A null gameVersion throws when equals is
	 * called on it.
	 */
	public void modifyConfigByGameVersion() {
		if(db.userInfo.gameVersion.equals("1a")) {
			adTokens = 10;
		} else if (db.userInfo.gameVersion.equals("1b")) {
			adTokens = 5;
		} else if (db.userInfo.gameVersion.equals("1c")) {
			adTokens = 3;
		}
	}
}
