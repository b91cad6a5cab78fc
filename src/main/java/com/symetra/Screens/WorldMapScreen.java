/*
 * Shows a horizontally scrollable tiled world map of levels, where the player can drag with
 * inertial coasting or tap a level to scroll to it and open a side menu about it. The constructor
 * loads the map from the asset manager and builds level and decoration objects from two object
 * layers. It also plays pending level actions and schedules at most one onboarding or review popup
 * on the info bar. render draws the scene stage, the map's background layers, decorations, levels
 * and pin, then the info bar, the two side menus (built lazily after a short delay) and the token
 * stage, and advances coasting or the scroll toward a chosen level. Input reaches this screen
 * first through an InputMultiplexer, and every handler here returns false, so the stages also see
 * each event. Touch handling follows one pointer: a drag pans the camera, and a near-stationary
 * release queries the Box2D world for a level under the finger.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Objects.map.MAE_pin;
import com.symetra.Objects.map.MAO_MapDecoration;
import com.symetra.Objects.map.MAO_MapLevel;
import com.symetra.Objects.map._MapActiveObject;
import com.symetra.Shiftboy;
import com.symetra.Widgets.MapInfoBar;
import com.symetra.Widgets.RightMenu;
import com.symetra.Widgets.SettingsRightMenu;

public class WorldMapScreen implements Screen, InputProcessor {

    public Shiftboy game;
    public Stage stage;
    public InputMultiplexer inputMultiplexer;

    protected Skin skin;

    private OrthographicCamera camera;
    private Viewport viewport;

    private TiledMap map;
    /**
     * Map size in pixels; dividing by 100 gives the world units used to clamp the camera's x
     * position.
     */
    private Integer mapPixelWidth, mapPixelHeight;
    /**
     * Layer indices passed to the renderer each frame, drawn in this order.
     */
    private int[] backgroundTopAndStatic;
    private OrthogonalTiledMapRenderer renderer;
    public World world;
    /**
     * Level markers from the "Levels" layer, drawn after the decorations so they appear above
     * them.
     */
    private Array<_MapActiveObject> levelObject;
    private MAE_pin pin;

    private Array<_MapActiveObject> backgroundObject;

    /**
     * Shared between touchUp, which unprojects the tap into it, and the query callback, which
     * reads it.
     */
    Vector3 testPoint = new Vector3();

    public String mapTiledFile;
    public String mapSoundtrackFile;
    public String mapSoundtrackFileLoop;

    private String buttonName;
    private int maxCupCount;

    /**
     * Latches on the first accepted level tap so later taps are ignored; nothing here resets it.
     */
    public boolean setScreen = false;

    public RightMenu rightMenu;
    public SettingsRightMenu settingsRightMenu;
    public Table fadeTable;
    private Texture backgroundFadeStageTexture;

    public MapInfoBar infoBar;

    public boolean rightMenuShow = false;
    /**
     * Seconds since the screen started, until the menu is ready: the menu is built once this
     * passes 0.2 and is drawn, and taps accepted, once it passes 0.5.
     */
    private float rightMenuReadyTimer = 0;

    public float settingsRightMenuReadyTimer = 0;
    /**
     * Written by the query callback during touchUp; null when no level lies under the tap.
     */
    public _MapActiveObject touchUpMapActiveObject = null;

    private boolean viewDebugBorder = false;

    private float actionTime = 0;

    /**
     * Sum of per-event finger movements in the current drag direction; touchUp turns it into an
     * average step that cameraMoveEnding uses as a coasting velocity.
     */
    private float cameraScrollStep = 0;
    private boolean cameraScrollEnding = false;
    private float selectLevelx = 0;
    private float cameraSpeed = 0;
    /**
     * Speed in world units per second when scrolling to a selected level, since render multiplies
     * it by delta.
     */
    private float cameraSpeedDef = 16;
    /**
     * Seconds to wait before the review popup; zero means no popup is due from this visit.
     */
    private float reviewPopupActionTime = 0;
    private boolean haveActionInPlay = false;


    public WorldMapScreen(Shiftboy game) {

        this.game = game;

        skin = new Skin(game.fileHandle.internal("uiskins/uiskin.json"));

        game.crowdSound = game.getAssetManager().get("audio/sounds/ui/CROWD.wav", Sound.class);

        camera = new OrthographicCamera();
        // Minimum world size is the virtual size at 100 pixels per unit, matching the renderer's
        // 0.01 unit scale; the width may extend to three times that on wide screens.
        viewport = new ExtendViewport(Shiftboy.V_WIDTH / 100f, Shiftboy.V_HEIGHT / 100f, Shiftboy.V_WIDTH * 3 / 100f, Shiftboy.V_HEIGHT / 100f, camera);
        // Centres the camera on half the viewport, so the view starts at the map's bottom-left
        // corner.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        stage = new Stage(viewport, game.sprites);

        // Creates the user level and gallery tables on first run, before any level lookup below
        // needs them.
        if (!game.db.checkUserLevels()) {
            game.db.initUserLevelDatabaase();
        }

        if (!game.db.checkUserGalleryImages()) {
            game.db.initUserGalleryDatabaase();
        }

        map = game.getAssetManager().get(game.tiledFile);
        MapProperties mapProperties = map.getProperties();
        int mapTiles = mapProperties.get("width", Integer.class);
        int mapTilesHeight = mapProperties.get("height", Integer.class);
        int tilePixelWidth = mapProperties.get("tilewidth", Integer.class);
        int tilePixelHeight = mapProperties.get("tileheight", Integer.class);

        // Example: 60 tiles of 32 pixels give 1920 pixels, which is 19.2 world units.
        mapPixelWidth = mapTiles * tilePixelWidth;
        mapPixelHeight = mapTilesHeight * tilePixelHeight;

        backgroundTopAndStatic = new int[3];
        backgroundTopAndStatic[0] = map.getLayers().getIndex("BackgroundBase");
        backgroundTopAndStatic[1] = map.getLayers().getIndex("BackgroundTop");
        backgroundTopAndStatic[2] = map.getLayers().getIndex("BackgroundRoads");

        // A unit scale of 0.01 maps 100 map pixels to one world unit.
        renderer = new OrthogonalTiledMapRenderer(map, 0.01f);

        // Box2D world holding the bodies of map objects; touchUp queries it to find which level
        // fixture lies under a tap.
        world = new World(new Vector2(0, -0.5f * Shiftboy.SQUARE_SIZE), true);

        levelObject = new Array<_MapActiveObject>();

        pin = new MAE_pin(this);

        if (map.getLayers().get("Levels") != null) {
            for (MapObject object : map.getLayers().get("Levels").getObjects().getByType(TiledMapTileMapObject.class)) {
                MAO_MapLevel mapLevel = new MAO_MapLevel(this, object);

                if (object.getProperties().containsKey("level")) {

                    Integer level = (Integer) object.getProperties().get("level");
                    //check if we set tiled object for activ
                    for (Integer goalLevel : game.mapObjectForAction) {
                        if (goalLevel.equals(level)) {
                            mapLevel.action();
                            game.mapObjectForAction.removeValue(level, true);
                            haveActionInPlay = true;
                        }
                    }

                    // Restores the previously selected level; the first render consumes
                    // selectedLevel to centre the camera on it.
                    if (game.db.userInfo.selectedLevel == level)
                    {
                        selectedLevel = mapLevel;
                        mapLevel.isSelected = true;
                    }
                }

                levelObject.add(mapLevel);
            }

            // Drops any pending actions whose level had no object on this map.
            game.mapObjectForAction.clear();

            //show review popup
            if (game.mapActionDelay > 0) {
                reviewPopupActionTime = game.mapReviewPopupActionDelayDef;

                if (haveActionInPlay)
                    reviewPopupActionTime += game.mapActionDelayDef;

                //reset action time for next scene
                game.mapActionDelay = 0;
            } else {
                reviewPopupActionTime = 0;
            }
            haveActionInPlay = false;
        }

        backgroundObject = new Array<_MapActiveObject>();

        if (map.getLayers().get("Decorations") != null) {
            for (MapObject object : map.getLayers().get("Decorations").getObjects().getByType(TiledMapTileMapObject.class)) {
                backgroundObject.add(new MAO_MapDecoration(this, object));
            }
        }

        infoBar = new MapInfoBar(this.game, this);

        // This screen receives events first, then the map stage, then the info bar stage.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(infoBar.stage);

        // The first matching branch wins, so at most one popup is scheduled. The token popup sends
        // input only to the token stage; the info and trophy branches and the review branch with a
        // link leave the input processor as it is. Only the last two paths install the
        // multiplexer.
        if (game.db.userInfo.tokenFromLvl == 0 && game.db.userInfo.currentLevel > 3) {
            Gdx.input.setInputProcessor(infoBar.stageToken);

            infoBar.fadeTable.addAction(Actions.sequence(
                    Actions.delay(game.mapActionDelayDef + (game.mapGoalAction ? game.mapActionDelayChange : 0)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            infoBar.showCloseImgTable = false;
                            infoBar.fadeTableShow();
                        }
                    })));

        } else if (game.db.userInfo.infoPopup == 0 && game.db.userInfo.currentLevel >= game.minLevelToViewInfoPopup && game.db.userInfo.currentLevel <= (game.minLevelToViewInfoPopup * 2)) {
            infoBar.fadeTable.addAction(Actions.sequence(
                    Actions.delay(game.mapActionDelayDef + (game.mapGoalAction ? game.mapActionDelayChange : 0)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            infoBar.showInfo();
                            infoBar.fadeTableShow();
                        }
                    })));
        } else if (game.db.userInfo.trophyInfoPopup == 0 && game.db.userInfo.currentLevel == 2) {
            infoBar.fadeTable.addAction(Actions.sequence(
                    Actions.delay(game.mapActionDelayDef + (game.mapGoalAction ? game.mapActionDelayChange : 0)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            infoBar.showTrophyExplanation();
                            infoBar.fadeTableShow();
                        }
                    })));
        } else if (reviewPopupActionTime > 0 && game.db.userInfo.goToReview == 0 && game.minLevelToViewReviewPopup <= game.db.userInfo.currentLevel && (System.currentTimeMillis() - game.db.userInfo.showReviewPopupTime) > game.mapReviewPopupDelayInMs)
        {
            // Android and desktop use the Android link and iOS uses the iOS link; any other case
            // gives an empty link, and no popup is shown.
            String storeLink = (Gdx.app.getType() == Application.ApplicationType.Android || game.isDesktop) && game.androidStoreLink != "" ? game.androidStoreLink : Gdx.app.getType() == Application.ApplicationType.iOS && game.iosStoreLink != "" ? game.iosStoreLink : "";
            if (storeLink != "")
            {
                infoBar.fadeTable.addAction(Actions.sequence(
                        Actions.delay(reviewPopupActionTime),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                infoBar.showReviewPopup();
                                infoBar.fadeTableShow();
                            }
                        })));
            } else {
                Gdx.input.setInputProcessor(inputMultiplexer);
            }
        }
        else
        {
            Gdx.input.setInputProcessor(inputMultiplexer);
        }

        // Keeps this screen's own asset names so dispose unloads them even if the game fields
        // change later.
        mapTiledFile = game.tiledFile;
        mapSoundtrackFile = game.soundtrackFile;
        mapSoundtrackFileLoop = game.soundtrackFileLoop;

        //change soundtrack for actual stroy
        game.setSoundtrack(mapSoundtrackFile);

        // The debug renderer exists only when viewDebugBorder is set, and render and dispose check
        // the same flag before using it.
        if (viewDebugBorder)
            boxRenderer = new Box2DDebugRenderer();
    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);

        // Lets queued background asset loading progress a little each frame.
        game.assetManager.update();

        // The stage is drawn before the map, so the map and its objects are painted over it.
        stage.getViewport().apply();
        stage.act();
        stage.draw();

        // Reapplies the map viewport, which also refreshes the camera matrices, after the stage
        // applied its own.
        viewport.apply();

        renderer.setView(camera);
        renderer.setView(camera);
        renderer.render(backgroundTopAndStatic);


        // Consumed once: selectLevel computes the target x, and the camera jumps straight there
        // with no scrolling.
        if (selectedLevel != null) {
            moveCamera(selectLevel(selectedLevel));
            selectedLevel = null;
        }

        // Advances the physics world with 8 velocity and 3 position iterations.
        world.step(delta,8, 3);

        game.sprites.setProjectionMatrix(camera.combined);
        game.sprites.begin();

        for (_MapActiveObject activeObject : backgroundObject) {

            activeObject.update(delta);
            activeObject.draw(game.sprites);
        }
        game.sprites.end();

        game.sprites.setProjectionMatrix(camera.combined);
        game.sprites.begin();

        for (_MapActiveObject activeObject : levelObject) {

            activeObject.update(delta);
            activeObject.draw(game.sprites);
        }
        game.sprites.end();

        // The pin is updated and drawn only while no map action delay is pending.
        if (pin != null && game.mapActionDelay <= 0)
        {
            pin.update(delta);

            game.sprites.setProjectionMatrix(camera.combined);
            game.sprites.begin();

            pin.draw(game.sprites);

            game.sprites.end();
        }

        infoBar.update(delta);
        infoBar.stage.getViewport().apply();
        infoBar.stage.draw();
        infoBar.stage.act();


        // Menus are built lazily: at about 60 frames per second the timer passes 0.2 near the 13th
        // frame, when the menu is built, and 0.5 near the 31st, when it starts being drawn. The
        // timer stops growing after that.
        if (rightMenuReadyTimer > 0.5f && rightMenu != null) {
            rightMenu.stage.getViewport().apply();
            rightMenu.update(delta);
            rightMenu.draw();
        } else if (rightMenuReadyTimer > 0.2f && rightMenu == null) {
            rightMenuReadyTimer += delta;
            rightMenu = new RightMenu(this, game);
        } else {
            rightMenuReadyTimer += delta;
        }

        if (settingsRightMenuReadyTimer > 0.5f && settingsRightMenu != null) {
            settingsRightMenu.stage.getViewport().apply();
            settingsRightMenu.update(delta);
            settingsRightMenu.draw();
        } else if (settingsRightMenuReadyTimer > 0.2f && settingsRightMenu == null) {
            settingsRightMenuReadyTimer += delta;
            settingsRightMenu = new SettingsRightMenu(this, game);
        } else {
            settingsRightMenuReadyTimer += delta;
        }

        // The token stage is drawn last so its popup sits above everything else.
        infoBar.stageToken.getViewport().apply();
        infoBar.stageToken.draw();
        infoBar.stageToken.act();

        if (cameraScrollEnding)
            cameraMoveEnding(delta);

        // A chosen level scrolls the camera at cameraSpeed per second. With speed 16, delta 0.016
        // and target 10, each step is 0.256, and it snaps once x passes 9.744.
        if (showRightMenuLevel > -1) {

            // snap to the target once it is reached (or there is nothing to scroll) and open the menu
            if (cameraSpeed == 0
                    || (cameraSpeed > 0 && camera.position.x > selectLevelx - cameraSpeed * delta)
                    || (cameraSpeed < 0 && camera.position.x < selectLevelx - cameraSpeed * delta)) {
                moveCamera(selectLevelx);
                showRightMenu(showRightMenuLevel);
                showRightMenuLevel = -1;
            } else {
                moveCamera(camera.position.x + delta * cameraSpeed);
            }
        }

        if (viewDebugBorder)
            boxRenderer.render(world, camera.combined);
    }

    /**
     * The target puts the camera a quarter of the minimum viewport width to the right of the level
     * body, so the level appears left of centre. Example: body at 12 with a minimum width of 8
     * gives 14. The target is clamped so the view never starts left of the map. An equal position
     * leaves the previous speed unchanged, and the pin is pointed at the object.
     */
    private float selectLevel(_MapActiveObject mapActiveObject) {
        selectLevelx = mapActiveObject.body.getPosition().x + (Shiftboy.V_WIDTH / 100f / 4f);

        if (selectLevelx <= viewport.getWorldWidth() / 2) {
            selectLevelx = viewport.getWorldWidth() / 2;
        }

        if (camera.position.x > selectLevelx) {
            cameraSpeed = cameraSpeedDef * -1;
        } else if (camera.position.x < selectLevelx) {
            cameraSpeed = cameraSpeedDef;
        }

        if (pin != null)
            pin.selectedObject(mapActiveObject);

        return selectLevelx;

    }

    /**
     * Set only by the constructor when a saved selection matches a level; render clears it after
     * use.
     */
    private MAO_MapLevel selectedLevel;

    /**
     * Only x changes; the next viewport.apply in render rebuilds the matrices.
     */
    private void moveCamera(float x) {
        camera.position.x = x;
    }

    /**
     * Covers the stage with a black 1x1 texture stretched by a fill-parent table and fades it out
     * over 0.3 seconds. The pixmap is freed after upload, while the texture is kept for dispose.
     */
    @Override
    public void show() {
        fadeTable = new Table();
        fadeTable.setFillParent(true);

        Pixmap backgroundFadePixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        backgroundFadePixmap.setColor(new Color(0, 0, 0, 1));
        backgroundFadePixmap.fill();
        backgroundFadeStageTexture = new Texture(backgroundFadePixmap);
        backgroundFadePixmap.dispose();
        TextureRegion backgroundFadeStageTextureRegion = new TextureRegion(backgroundFadeStageTexture);
        TextureRegionDrawable backgroundFadeStageTextureRegionDrawable = new TextureRegionDrawable(backgroundFadeStageTextureRegion);

        fadeTable.setBackground(backgroundFadeStageTextureRegionDrawable);

        stage.addActor(fadeTable);

        fadeTable.addAction(Actions.fadeOut(0.3f));
    }

    @Override
    public void resize(int width, int height) {
        // Recentres the camera on the map's left edge, so any scroll position is lost on resize;
        // the side menus are resized only once they exist.
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
        infoBar.resize(width, height);

        if (rightMenu != null)
            rightMenu.resize(width, height);

        if (settingsRightMenu != null)
            settingsRightMenu.resize(width, height);
    }

    public TiledMap getMap() {
        return map;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        // Unloads by the names copied in the constructor; the side menus and debug renderer are
        // disposed only when they were created.
        game.getAssetManager().unload(mapTiledFile);
        game.getAssetManager().unload(mapSoundtrackFile);
        game.animationsManager.removeMapAnimations();
        skin.dispose();

        map.dispose();
        renderer.dispose();
        world.dispose();

        infoBar.dispose();
        backgroundFadeStageTexture.dispose();

        if (rightMenu != null)
            rightMenu.dispose();

        if (settingsRightMenu != null)
            settingsRightMenu.dispose();

        if (viewDebugBorder)
            boxRenderer.dispose();
    }

    /**
     * Pointer being followed, or -1 when none; touches from other fingers are ignored until it
     * lifts.
     */
    private int touchId = -1;

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        // Positions are screen pixels divided by 100. starttouchDraggedX advances with each drag
        // event, while startTouchDraggedByX keeps the first x for tap detection. A new touch stops
        // any coasting.
        if (touchId == -1) {
            touchId = pointer;

            //get screen coordinates
            starttouchDraggedX = screenX / 100f;
            startTouchDraggedByX = starttouchDraggedX;
            cameraScrollEnding = false;
            dragTimeStart = game.currentTimeMillis();
        }

        return false;
    }

    /**
     * Box2D reports fixtures whose bounding boxes overlap the query. testPoint checks the actual
     * shape, and returning false ends the query at the first level hit.
     */
    QueryCallback callback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {

            if (fixture.testPoint(testPoint.x, testPoint.y) && fixture.getUserData() instanceof MAO_MapLevel) {
                touchUpMapActiveObject = (MAO_MapLevel) fixture.getUserData();
                return false;
            } else
                return true;
        }
    };

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        // Coasting starts when the last drag event moved more than 0.01 and there were fewer than
        // 15 events since the last direction change. The summed step is averaged: three events
        // totalling 0.6 give a step of 0.2.
        if (touchId == pointer) {
            touchId = -1;
            endtouchDraggedX = screenX / 100f;

            if (Math.abs(cameraScrollDis) > 0.01f && cameraScrollStepCount < 15) {
                if (cameraScrollStepCount > 0)
                    cameraScrollStep = cameraScrollStep / cameraScrollStepCount;
                else
                    cameraScrollStep = 0;

                cameraScrollEnding = true;
            } else {
                cameraScrollStep = 0;
            }
            cameraScrollStepCount = 0;

            dragTime = game.currentTimeMillis() - dragTimeStart;
            dragTimeStart = 0;
            // A tap moves less than 0.1, which is 10 screen pixels; it is unprojected to world
            // units and tested against a 0.2 by 0.2 box around the point.
            if (Math.abs(startTouchDraggedByX - endtouchDraggedX) < 0.1f) {
                testPoint.set(screenX, screenY, 0);
                camera.unproject(testPoint);
                touchUpMapActiveObject = null;
                world.QueryAABB(callback, testPoint.x - 0.1f, testPoint.y - 0.1f, testPoint.x + 0.1f, testPoint.y + 0.1f);

                // Requires the menu timer past 0.5, so rightMenu exists, and a level the user
                // database accepts. Input is then cut off, and render scrolls to the level and
                // opens the menu on arrival.
                if (touchUpMapActiveObject != null && rightMenuReadyTimer > 0.5f && touchUpMapActiveObject.tobj.getProperties().containsKey("level")) {

                    Integer level = (Integer) touchUpMapActiveObject.tobj.getProperties().get("level");
                    if (game.db.checkUserLevel(level)) {
                        if (!setScreen) {
                            setScreen = true;
                            Gdx.input.setInputProcessor(null);
                            selectLevel(touchUpMapActiveObject);
                            showRightMenuLevel = level;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Level waiting for the scroll to finish before its menu opens, or -1 when none.
     */
    private int showRightMenuLevel = -1;

    /**
     * Plays the button sound at the product of volume, sound and effects settings, so a zero
     * setting mutes it. Stores the selection and passes that level's database fields to the menu.
     */
    private void showRightMenu(int level) {
        game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
        game.db.userInfo.selectedLevel = level;
        rightMenuShow = true;
        rightMenu.show(level,
                game.db.getLevel(level).type, game.db.getLevel(level).file, game.db.getLevel(level).soundtrack, game.db.getLevel(level).objective,
                game.db.getLevel(level).name, game.db.getLevel(level).slide_btn, game.db.getLevel(level).dash_btn, game.db.getLevel(level).fuel_leak, game.db.getLevel(level).difficulty);
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    private float starttouchDraggedX = 0;
    private float startTouchDraggedByX = 0;
    private float endtouchDraggedX = 0;

    private float dragTimeStart = 0;
    private float dragTime = 0;

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // Drags from other pointers are ignored, as are drags while coasting, though touchDown
        // clears coasting first.
        if (touchId == pointer)
            if (!cameraScrollEnding)
                cameraMoveOnTouchDragged(screenX, screenY);

        return false;
    }

    /**
     * Each event measures movement since the previous event, not since touchDown. Example: the
     * finger moving from 300 to 280 pixels gives 3.0 to 2.8, so dragDistance is 0.2 and the camera
     * moves right by 0.3 times mapScrollSpeed.
     */
    private void cameraMoveOnTouchDragged(float screenX, float screenY) {
        //get screen coordinates

        endtouchDraggedX = screenX / 100f;

        // A positive dragDistance means the finger moved left, which moves the camera right.
        float dragDistance = starttouchDraggedX - endtouchDraggedX;
        cameraScrollDis = dragDistance;

        // cameraScrollRight is true while the finger moves right; reversing direction restarts the
        // step sum used for coasting.
        if (cameraScrollRight && cameraScrollDis > 0) {
            cameraScrollRight = false;
            cameraScrollStep = 0;
            cameraScrollStepCount = 0;

        } else if (!cameraScrollRight && cameraScrollDis < 0) {
            cameraScrollRight = true;
            cameraScrollStep = 0;
            cameraScrollStepCount = 0;
        }

        cameraScrollStep += (endtouchDraggedX - starttouchDraggedX);
        cameraScrollStepCount++;

        // Moves under 0.05 are dropped, not accumulated, because the start point still advances
        // below. Moves that would leave the strict bounds leave the camera still.
        if (Math.abs(dragDistance) > 0.05f) {
            float moveCameraX = camera.position.x + (starttouchDraggedX - endtouchDraggedX) * 1.5f * game.mapScrollSpeed;

            if (moveCameraX > viewport.getWorldWidth() / 2 && moveCameraX < mapPixelWidth / 100f - viewport.getWorldWidth() / 2)
                camera.position.x = moveCameraX;
        }
        starttouchDraggedX = endtouchDraggedX;
    }

    /**
     * Drag events since the last release or direction change; touchUp allows coasting only below
     * 15.
     */
    private int cameraScrollStepCount = 0;
    private boolean cameraScrollRight = true;
    private float cameraScrollDis = 0;
    private Box2DDebugRenderer boxRenderer;

    /**
     * The step decays by one thirtieth per call, not scaled by delta, and moves the camera against
     * the finger as dragging does. From 0.3 it falls below the 0.09 stop threshold after about 36
     * frames. Reaching a map edge stops it at once.
     */
    private void cameraMoveEnding(float delta) {
        if (Math.abs(cameraScrollStep) < 0.09f) {
            cameraScrollEnding = false;
            cameraScrollStep = 0;
        }

        if (cameraScrollEnding) {
            cameraScrollStep -= (cameraScrollStep / 30);

            float moveCameraX = camera.position.x - cameraScrollStep * 1f * game.mapScrollSpeed;

            if (moveCameraX > viewport.getWorldWidth() / 2 && moveCameraX < mapPixelWidth / 100f - viewport.getWorldWidth() / 2)
                camera.position.x = moveCameraX;
            else {
                cameraScrollEnding = false;
                cameraScrollStep = 0;
            }
        }
    }

    /**
     * Mouse movement and the wheel do not scroll the map; returning false passes them on.
     */
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
