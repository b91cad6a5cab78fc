/*
 * Runs the home screen: it builds a camera, a stage and the home images, and queues the gameplay
 * assets in the game's shared asset manager. Each frame advances that loading, plays the hero
 * intro and then the idle animation, and shows a tap-to-play prompt. The constructor picks one of
 * two layouts. One is an animated menu. The other is an update notice, used when the stored
 * version's major part differs from the running one. show() builds the actors from the fields the
 * constructor set, and render() drives them through the timing and loading flags. A click anywhere
 * is accepted only once `ready` is set; it then fades to black, switches to LoginBeforeMapScreen
 * and disposes this screen.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Shiftboy;
import com.symetra.Tools.AnimatedImage;
import com.symetra.Tools.AnimationsManager;
import com.symetra.Tools.getAnimations;

/**
 * 
 * Class for MainMenuScreen
 * 
 */
public class MainMenuScreen implements Screen{
	
	/**
	 * Reference to main game.
	 */
	private Shiftboy game;
	
	/**
	 * Reference to main camera.
	 */
	private OrthographicCamera camera;
	
	/**
	 * Reference to main viewport.
	 */
	private Viewport viewport;
	
	/**
	 * Reference to main stage.
	 */
	protected Stage stage;
	
	private Image background;
	private Image logo;
	private Image cactuses;
	/**
	 * Lets render() call setVisible(true) on the prompt only on the first frame it qualifies.
	 */
	private boolean showTapToPlayAnimatedImage = false;
	
	private getAnimations loadAnimations;
	private Animation heroIdleAnimation;
	private Animation heroIntroAnimation;
	private AnimatedImage heroAnimatedImage;
	private boolean heroIdle;
	private Animation tapToPlayAnimation;
	private AnimatedImage tapToPlayAnimatedImage;
	/**
	 * -1 means the hero intro has not started yet. render() sets it to 0 on the first frame after
	 * 1.1 s and then adds delta to it each frame.
	 */
	private float heroActionTime = -1;
	/**
	 * Seconds since the first render. It gates the hero intro at 1.1 s and the prompt at 2.4 s,
	 * and sets the 0.5 to 2 s window for refresh-rate sampling.
	 */
	private float actionTime = 0f;
	
	private Label versionNameLabel;
	
	/**
	 * Set on the first accepted click. It keeps ignoring clicks even after render() sets `ready`
	 * back to true.
	 */
	private boolean setScreen = false;
	/**
	 * Becomes true once the animations manager reports finish. From then on render() stops calling
	 * its update().
	 */
	private boolean filesLoad = false;
	/**
	 * Variable to check that all is ready
	 */
	private boolean ready = false;
	
	/**
	 * Chosen in the constructor from the version comparison. show() and render() both branch on
	 * it.
	 */
	private boolean updateScreen = false;
	
	/**
	 * Full-screen black overlay. It fades out when the screen opens and back in before the screen
	 * switch.
	 */
	public Table fadeTable;
	private Texture fadeTexture;
	
	/**
	 * Full-screen orange backdrop added in the constructor, so every actor added in show() draws
	 * above it. Its action queue also times the screen switch.
	 */
	private Table designTable;
	private Texture designTexture;
	
	/**
	 * MainMenuScreen constructor
	 * 
	 * @param game Reference to main game
	 */
	public MainMenuScreen(Shiftboy game) {
		this.game = game;
		
		// Fetched once and cached on the game. AssetManager.get throws if these sounds were not
		// already loaded before this screen was built.
		if (this.game.buttonSound == null) {
			this.game.buttonSound = this.game.getAssetManager().get("audio/sounds/ui/ACCEPT.wav", Sound.class);
			this.game.buttonSoundNeutral = this.game.getAssetManager().get("audio/sounds/ui/BUTTON.wav", Sound.class);
			this.game.buttonSoundDecline = this.game.getAssetManager().get("audio/sounds/ui/DECLINE.wav", Sound.class);
			this.game.mapSoundGoal = this.game.getAssetManager().get("audio/sounds/ui/MAP_GOAL.wav", Sound.class);
			this.game.mapSoundToken = this.game.getAssetManager().get("audio/sounds/ui/MAP_GOAL.wav", Sound.class);
			this.game.mapSoundUnlock = this.game.getAssetManager().get("audio/sounds/ui/UNLOCK.wav", Sound.class);
		}
		
		camera = new OrthographicCamera();
		// ExtendViewport keeps at least V_WIDTH by V_HEIGHT visible. Centering the camera on half
		// the viewport puts world (0,0) at the bottom-left, which all positions below rely on.
		viewport = new ExtendViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, camera);
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
		camera.update();
		
		// The stage draws with the game's shared sprite batch instead of creating its own.
		stage = new Stage(viewport, game.sprites);
		
		// A controls value of 0 is treated as unset: it is set to 1 and written back through
		// updateUser().
		if (this.game.db.userInfo.controls == 0) {
			this.game.db.userInfo.controls = 1;
			this.game.db.updateUser();
		}
		
		// Compares major parts by integer division. For example, running 215 and stored 198 gives
		// 2 vs 1, so the update screen shows. Running 215 and stored 203 gives 2 vs 2, so the
		// normal menu shows. A stored value of 0 or less always gives the normal menu.
		if (this.game.db.userInfo.gameVersionNumber > 0 && this.game.versionNumber/100 != this.game.db.userInfo.gameVersionNumber/100) {
			updateScreen = true;
			background = new Image(((Texture) this.game.getAssetManager().get(this.game.assetsGraphicDir + "ui/homescreen/UpdateBackgroundImage.jpg")));
		}else{
			background = new Image(((Texture) this.game.getAssetManager().get(this.game.assetsGraphicDir + "ui/homescreen/BackgroundImage.jpg")));
		}
		
		logo = new Image(((Texture) this.game.getAssetManager().get(this.game.assetsGraphicDir + "ui/homescreen/ShiftboyLogo.png")));
		cactuses = new Image(((Texture) this.game.getAssetManager().get(this.game.assetsGraphicDir + "ui/homescreen/Cactuses.png")));

		// Builds animations from the tilesets of the home hero map. Each animation is then looked
		// up by its name through getAnimationId.
		loadAnimations = new getAnimations(game);
		loadAnimations.loadAnimations(((TiledMap) this.game.getAssetManager().get(this.game.assetsGraphicDir + "tilesets/animations/ui-home/tmx/HomeTilesetHero.tmx")).getTileSets());
		
		heroIdleAnimation = loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("home-hero-idle"));
		heroIntroAnimation = loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("home-hero-intro"));
		// Created with the non-looping intro. render() restarts the intro when it moves the hero
		// on-screen.
		heroAnimatedImage = new AnimatedImage(heroIntroAnimation, false);
		
		tapToPlayAnimation = loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("tap-to-play"));
		
		// The manager is created once and kept on the game. Its flags are reset here so that
		// render() runs a fresh load with update() until finish turns true.
		if (this.game.animationsManager == null) {
			this.game.animationsManager = new AnimationsManager(game);
		}
		
		this.game.animationsManager.loadFiles = false;
		this.game.animationsManager.finish = false;
		this.game.animationsManager.setFirstMapLoad = true;
		
			// Picks the map and soundtrack for play. The load() calls below only queue files; they
			// load step by step through assetManager.update() in render().
			this.game.tiledFile = this.game.mapFile;
			this.game.soundtrackFile = this.game.soundtrackMap;
			
	        // UI
	        this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ComicElement.png",Texture.class, this.game.textureParameter);
	        
	        this.game.assetManager.load(this.game.assetsGraphicDir + "ui/microtransactions/PremiumImage.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/microtransactions/TokenBundleImage.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/microtransactions/WatchAdImage.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/microtransactions/ButtonWhite.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/microtransactions/ButtonWhiteDiscount.png", Texture.class, this.game.textureParameter);
			
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/GateImage.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/UIFrame.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/TitleBarLEFT.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/TitleBarRIGHT.png",Texture.class, this.game.textureParameter);
			
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/DashActive.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/DashDisabled.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/JumpActive.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/JumpDisabled.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/StompActive.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/StompDisabled.png", Texture.class, this.game.textureParameter);
			
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresIdle.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresRdy.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsIdle.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsRdy.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveFinishIdle.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveFinishRdy.png", Texture.class, this.game.textureParameter);
			
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresIdleBonus.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveEnergyCoresRdyBonus.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsIdleBonus.png", Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/rightmenu/ObjectiveRoboPartsRdyBonus.png",Texture.class, this.game.textureParameter);
			
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/map/TrophyExplanationGraphic.png",Texture.class, this.game.textureParameter);
			this.game.assetManager.load(this.game.assetsGraphicDir + "ui/map/Progress.png", Texture.class, this.game.textureParameter);
	        // UI
	        
			this.game.assetManager.load(this.game.tiledFile, TiledMap.class, this.game.tmxMapLoaderParameter);
			// Music and sound effects for gameplay and the results screens, queued with the UI
			// images above.
			this.game.assetManager.load(this.game.soundtrackFile, Music.class);
			
			this.game.assetManager.load("audio/sounds/JUMP.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/SLIDE.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/TAKE_DAMAGE.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/DEATH.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/PUNCH.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/KICK.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/ACCELERATOR.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/ENDING_SLIDE.wav", Sound.class);
			
			this.game.assetManager.load("audio/sounds/ui/CROWD.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/ui/TOTAL_FAIL_OBJECTIVE.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/ui/END_GOAL.wav", Sound.class);
			this.game.assetManager.load("audio/sounds/ui/GO.wav", Sound.class);
			
			this.game.assetManager.load("audio/soundtrack/end.wav", Music.class);
			
			// render() waits until this map is loaded before it starts calling the animations
			// manager.
			this.game.assetManager.load(this.game.assetsGraphicDir + "tilesets/preload-map.tmx", TiledMap.class, this.game.tmxMapLoaderParameter);
		
		designTable = new Table();
		// A 1x1 pixmap filled with RGB (255, 180, 58) is uploaded as a texture and stretched over
		// the table. The pixmap is freed at once; the texture lives until dispose().
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(new Color(1f, 180f/255f, 58f/255f, 1));
		pixmap.fill();
		designTexture = new Texture(pixmap);
		pixmap.dispose();
		designTable.setBackground(new TextureRegionDrawable(new TextureRegion(designTexture)));
		designTable.top();
		designTable.setFillParent(true);
		stage.addActor(designTable);
		
		// Starts the menu music. dispose() later stops it and unloads this track.
		this.game.setSoundtrack(this.game.soundtrackMainMenu);
	}
	
	/**
	 * Initialize the screen
	 */
	@Override
	public void show() {
		// Routes input to the stage so the stage-wide click listener below receives taps.
		Gdx.input.setInputProcessor(stage);

		// Added before everything else in show(), so it draws under the hero, logo and labels but
		// above designTable.
		background.setPosition(0, 0, Align.bottomLeft);
		stage.addActor(background);
		
		// Loops, unlike the hero intro. It is kept hidden until render() decides the screen is
		// ready.
		tapToPlayAnimatedImage = new AnimatedImage(tapToPlayAnimation, true);

		if (!updateScreen) {
			// Starts one full reference height below the view, at y = -1080 / SCREEN_SCALE.
			// render() moves it up at 1.1 s.
			heroAnimatedImage.setPosition(1201 / Shiftboy.SCREEN_SCALE - heroAnimatedImage.getPrefWidth(), -1080 / Shiftboy.SCREEN_SCALE, Align.bottomLeft);
		    stage.addActor(heroAnimatedImage);
			
			logo.setPosition(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), -1080 / Shiftboy.SCREEN_SCALE, Align.bottomLeft);
			stage.addActor(logo);
			// Waits 1.3 s in total (0.7 + 0.4 + 0.2), then makes eight 0.04 s jumps. Its top edge
			// rises to 732, overshoots, and settles at 684 scaled units, ending near 1.62 s.
			// Subtracting the preferred height makes each target the top edge, not the bottom.
			logo.addAction(Actions.sequence(
					Actions.delay(0.7f),
					Actions.delay(0.4f),
					Actions.delay(0.2f),
					Actions.moveTo(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 160 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), 0.04f),
					Actions.moveTo(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 326 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), 0.04f),
					Actions.moveTo(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 564 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), 0.04f),
					Actions.moveTo(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 732 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), 0.04f),
					Actions.moveTo(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 717 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), 0.04f),
					Actions.moveTo(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 688 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), 0.04f),
					Actions.moveTo(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 686 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), 0.04f),
					Actions.moveTo(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 684 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), 0.04f)
				));
			
			cactuses.setPosition(0, -1080 / Shiftboy.SCREEN_SCALE, Align.bottomLeft);
			stage.addActor(cactuses);
			// After 0.7 s it makes nine 0.04 s jumps. The top edge climbs to 785 scaled units,
			// then settles back to 778, giving a small bounce.
			cactuses.addAction(Actions.sequence(
					Actions.delay(0.7f),
					Actions.moveTo(0, 157 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f),
					Actions.moveTo(0, 480 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f),
					Actions.moveTo(0, 650 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f),
					Actions.moveTo(0, 730 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f),
					Actions.moveTo(0, 768 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f),
					Actions.moveTo(0, 785 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f),
					Actions.moveTo(0, 779 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f),
					Actions.moveTo(0, 777 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f),
					Actions.moveTo(0, 778 / Shiftboy.SCREEN_SCALE - cactuses.getPrefHeight(), 0.04f)
				));
			
			// Float division turns a version number of 215 into "v. 2.15". fadeOut(0) hides the
			// label at once, and it fades in at 1.1 s, when the hero appears.
			versionNameLabel = new Label("v. "+game.versionNumber/100f,new Label.LabelStyle(game.font34, Color.WHITE));
			versionNameLabel.setPosition(20/Shiftboy.SCREEN_SCALE, 20/Shiftboy.SCREEN_SCALE, Align.bottomLeft);
			stage.addActor(versionNameLabel);
			versionNameLabel.addAction(Actions.sequence(
					Actions.fadeOut(0f), 
					Actions.delay(1.1f),
					Actions.fadeIn(0.1f)
			));
			
			// Placed for the normal layout and kept hidden. render() makes it visible later.
			tapToPlayAnimatedImage.setPosition(1607 / Shiftboy.SCREEN_SCALE - tapToPlayAnimatedImage.getPrefWidth(), 170 / Shiftboy.SCREEN_SCALE, Align.bottomLeft);
			tapToPlayAnimatedImage.setVisible(false);
			stage.addActor(tapToPlayAnimatedImage);
		}else{
			// In the update layout the logo sits in its final place with no animation, and the
			// hero is never added.
			logo.setPosition(1744 / Shiftboy.SCREEN_SCALE - logo.getPrefWidth(), 984 / Shiftboy.SCREEN_SCALE - logo.getPrefHeight(), Align.bottomLeft);
			stage.addActor(logo);
			
			Label textLine1Label = new Label("THE GAME HAS BEEN ", new Label.LabelStyle(game.font54, Color.WHITE));
			Label textLine2Label = new Label("UPDATED TO VERSION ", new Label.LabelStyle(game.font54, Color.WHITE));
			// Only the version number is orange, next to the right-aligned white prefix on the
			// same row.
			Label textVersionLabel = new Label(""+game.versionNumber/100f, new Label.LabelStyle(game.font54, Color.ORANGE));
			
			Table line2Table = new Table();
			line2Table.add(textLine2Label).align(Align.right);
			line2Table.add(textVersionLabel).align(Align.left);
			
			Table table1 = new Table();
			// Each optional line has two colored halves taken from game fields, and an empty half
			// is skipped. The fields must not be null, since equals() is called on them.
			if (!game.updateScreenT11.equals("")) {
				table1.add(new Label(game.updateScreenT11, new Label.LabelStyle(game.font54, game.updateScreenT11Color))).align(Align.right);
			}
			if (!game.updateScreenT12.equals("")) {
				table1.add(new Label(game.updateScreenT12, new Label.LabelStyle(game.font54, game.updateScreenT12Color))).align(Align.left);
			}
			
			Table table2 = new Table();
			if (!game.updateScreenT21.equals("")) {
				table2.add(new Label(game.updateScreenT21, new Label.LabelStyle(game.font54, game.updateScreenT21Color))).align(Align.right);
			}
			if (!game.updateScreenT22.equals("")) {
				table2.add(new Label(game.updateScreenT22, new Label.LabelStyle(game.font54, game.updateScreenT22Color))).align(Align.left);
			}
			
			Table table3 = new Table();
			if (!game.updateScreenT31.equals("")) {
				table3.add(new Label(game.updateScreenT31, new Label.LabelStyle(game.font54, game.updateScreenT31Color))).align(Align.right);
			}
			if (!game.updateScreenT32.equals("")) {
				table3.add(new Label(game.updateScreenT32, new Label.LabelStyle(game.font54, game.updateScreenT32Color))).align(Align.left);
			}
			
			Table descriptionsTable = new Table();
			descriptionsTable.add(textLine1Label).align(Align.center);
			descriptionsTable.row();
			descriptionsTable.add(line2Table).align(Align.center);
			// row().padTop pads the next row. This separates the two header lines from the
			// optional lines below.
			descriptionsTable.row().padTop(40/Shiftboy.SCREEN_SCALE);
			// A table joins the layout only if at least one of its halves is non-empty, so blank
			// lines leave no gaps.
			if (!game.updateScreenT11.equals("") || !game.updateScreenT12.equals("")) {
				descriptionsTable.add(table1).align(Align.center);
				descriptionsTable.row();
			}
			if (!game.updateScreenT21.equals("") || !game.updateScreenT22.equals("")) {
				descriptionsTable.add(table2).align(Align.center);
				descriptionsTable.row();
			}
			if (!game.updateScreenT31.equals("") || !game.updateScreenT32.equals("")) {
				descriptionsTable.add(table3).align(Align.center);
				descriptionsTable.row();
			}
			descriptionsTable.setPosition(1364 / Shiftboy.SCREEN_SCALE, 424 / Shiftboy.SCREEN_SCALE, Align.bottomLeft);
			stage.addActor(descriptionsTable);
			
			tapToPlayAnimatedImage.setPosition(1594 / Shiftboy.SCREEN_SCALE - tapToPlayAnimatedImage.getPrefWidth(), 70 / Shiftboy.SCREEN_SCALE, Align.bottomLeft);
		}
		
		// Runs for both layouts, so the prompt stays hidden until render() reveals it.
		tapToPlayAnimatedImage.setVisible(false);
		stage.addActor(tapToPlayAnimatedImage);
		
		// Starts as opaque black with its own 1x1 texture and fades out over 0.3 s. It is added
		// last, so it covers every other actor.
		fadeTable = new Table();
		fadeTable.setFillParent(true);
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(new Color(0, 0, 0, 1));
		pixmap.fill();
		fadeTexture = new Texture(pixmap);
		pixmap.dispose();
		TextureRegionDrawable drawable = new TextureRegionDrawable(
				new TextureRegion(fadeTexture));
		fadeTable.setBackground(drawable);
		stage.addActor(fadeTable);
		fadeTable.addAction(Actions.fadeOut(0.3f));

		// Listens on the stage itself, so a tap anywhere counts. It acts only when render() has
		// set ready and no switch has started yet.
		stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	if (ready && !setScreen) {
                    // Volume is the product of three factors, so a sound or sound-effects setting
                    // of 0 mutes it.
                    game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                    
                	// Both flags change before the delayed switch. Taps during the 0.6 s wait are
                	// ignored even though render() keeps setting ready to true.
                	setScreen = true;
                	ready = false;
                	
                        // The fade-in starts at 0.3 s and ends at 0.6 s, when designTable's run
                        // action fires, so the switch happens under full black.
                        fadeTable.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeIn(0.3f)));
						designTable.addAction(Actions.sequence(Actions.delay(0.6f), Actions.run(new Runnable() {
							@Override
							public void run() {
		                    	// The new screen is set first, and dispose() then unloads this
		                    	// screen's assets and textures. Nothing here may be used after
		                    	// that.
		                    	game.setScreen(new LoginBeforeMapScreen(game));
		                        dispose();
							}
						})));
            	}
            }
        });
	}
	
	/**
	 * Main screen render method
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // Loads part of the queued assets on each frame, so the menu keeps animating while files
        // load.
        game.assetManager.update();
        
		actionTime += delta;
		
		// Only the normal layout has a hero. On the first frame at 1.1 s or later, the hero jumps
		// from below the view to y = 282 scaled and its intro starts from time 0.
		if (!updateScreen && actionTime >= 1.1f) {
			if (heroActionTime == -1) {
				heroAnimatedImage.setPosition(1201 / Shiftboy.SCREEN_SCALE - heroAnimatedImage.getPrefWidth(), 282 / Shiftboy.SCREEN_SCALE, Align.bottomLeft);
		    	heroAnimatedImage.setAnimation(heroIntroAnimation, false);
		    	heroActionTime = 0;
			}
			
			heroActionTime += delta;
		        
			if (!heroIdle) {
				// Once the intro's duration has passed, the hero switches to the looping idle and
				// the timer resets. heroIdle keeps this check from running again.
				if (heroIntroAnimation.isAnimationFinished(heroActionTime)) {
					heroIdle = true;
					heroActionTime = 0;
					heroAnimatedImage.setAnimation(heroIdleAnimation, true);
				}
			}
		}

		// Nothing below runs until the preload map is loaded. Then the animations manager updates
		// each frame until it finishes. After that, once 2.4 s have passed, the prompt shows and
		// clicks are accepted.
		if (game.assetManager.isLoaded(game.assetsGraphicDir + "tilesets/preload-map.tmx")) {
			if (filesLoad && actionTime >= 2.4f) {
				if (!showTapToPlayAnimatedImage) {
					showTapToPlayAnimatedImage = true;
					tapToPlayAnimatedImage.setVisible(true);
				}
                // Set on every qualifying frame, not just once. Only setScreen keeps a second
                // click from starting another switch.
                ready = true;
			}else if (!filesLoad) {
                // LOAD ALL FILES
                game.animationsManager.update();
                
                if (game.animationsManager.finish) {
                    filesLoad = true;
                }
            }
		}
		
		// Actions and animated images advance here, after the flag logic above, so a visibility
		// change shows in this same frame.
		stage.act();
        stage.draw();
        
        // Refresh rating
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
			// On Android only, between 0.5 and 2 s, the measured FPS is snapped up to a common
			// panel rate. For example, 58 becomes 60, 88 becomes 90 and 130 becomes 144. Values
			// above 245 pass through unchanged. changeRefreshRating runs only when the snapped
			// value differs from Shiftboy.refreshRating.
			if (actionTime >= .5f && actionTime <= 2f) {
				int fps = Gdx.graphics.getFramesPerSecond();
				if (fps <= 65) {
					fps = 60;
				}else if (fps <= 95) {
					fps = 90;
				}else if (fps <= 125) {
					fps = 120;
				}else if (fps <= 149) {
					fps = 144;
				}else if (fps <= 165) {
					fps = 160;
				}else if (fps <= 185) {
					fps = 180;
				}else if (fps <= 245) {
					fps = 240;
				}
				
				if (fps != Shiftboy.refreshRating) {
					game.changeRefreshRating(fps);
				}
			}
        }
	}

	/**
	 * Method that is called when game is resized
	 */
	@Override
	public void resize(int w, int h) {
		// After the viewport resizes, the camera is re-centered on half the new viewport size, so
		// world (0,0) stays at the bottom-left.
		viewport.update(w, h);
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
		camera.update();
	}
	
	/**
	 * Dispose data
	 */
	@Override
	public void dispose() {
		// Clears the game's soundtrack reference after stopping it and unloads the home-screen
		// assets. The update background is unloaded only when it is loaded. The two pixmap
		// textures belong to no asset manager, so they are disposed directly.
		game.stopSoundtrack();
		game.soundtrack = null;
		
		this.game.getAssetManager().unload(game.soundtrackMainMenu);
		this.game.getAssetManager().unload(this.game.assetsGraphicDir + "ui/homescreen/MagicBoxLogo.png");
		this.game.getAssetManager().unload(this.game.assetsGraphicDir + "ui/homescreen/BackgroundImage.jpg");
		this.game.getAssetManager().unload(this.game.assetsGraphicDir + "ui/homescreen/ShiftboyLogo.png");
		this.game.getAssetManager().unload(this.game.assetsGraphicDir + "tilesets/animations/ui-home/tmx/HomeTilesetHero.tmx");
		this.game.getAssetManager().unload(this.game.assetsGraphicDir + "ui/homescreen/Cactuses.png");
		
		if (game.assetManager.isLoaded(game.assetsGraphicDir + "ui/homescreen/UpdateBackgroundImage.jpg")) {
			this.game.getAssetManager().unload(this.game.assetsGraphicDir + "ui/homescreen/UpdateBackgroundImage.jpg");
		}
		designTexture.dispose();
		fadeTexture.dispose();
	}

	/**
	 * These lifecycle callbacks do no work. Cleanup happens in dispose(), which the click handler
	 * calls after switching screens.
	 */
	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
