/*
 * Builds and runs a four-page picture gallery screen: twenty-four slots laid out six per page,
 * each drawn either as an openable unlocked image or as a locked frame, depending on the user
 * database. Two stages share one viewport and sprite batch. The main stage holds the background,
 * the page tables and the previous/next controls, and the image stage holds a full-screen black
 * viewer with a close button, drawn on top. Opening a thumbnail gives input to the image stage
 * alone, and the close button's fade-out hands it back to the multiplexer of the main stage and
 * the info bar. Shared ButtonAnimation drawables are advanced once per frame in render, so every
 * button that uses one animates in step.
 */
package com.symetra.Screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.UserGalleryImage;
import com.symetra.Shiftboy;
import com.symetra.Tools.getAnimations;
import com.symetra.Widgets.ButtonAnimation;
import com.symetra.Widgets.GalleryInfoBar;

import java.util.HashMap;

/**
 * All setup happens in the constructor, which fetches the gallery textures and gallery.tmx with
 * AssetManager.get, so those assets must already be loaded before the screen is created.
 */
public class GalleryScreen implements Screen {
    public boolean setScreen = false;
    /**
     * Number of unlocked slots, incremented by galleryImage while the constructor builds the
     * pages, so it ends between 0 and 24.
     */
    public float currentGalleryImageCount = 0f;
    /**
     * Number of slots built, incremented once per galleryImage call; after the four pages of six
     * are built it is 24.
     */
    public float maxGalleryImage = 0f;

    /**
     * Page navigation compares currentPage against this value to hide the next button, so it must
     * match the number of page tables.
     */
    private int lastPage = 4;
    /**
     * One-based index of the visible page table; it starts at 1 because only designTablePage1 is
     * left visible.
     */
    private int currentPage = 1;

    private ButtonAnimation nextButtonAnimation;
    private ButtonAnimation previousButtonAnimation;
    private ButtonAnimation closeButtonAnimation;
    /**
     * The locked, unlocked and idle drawables are single instances shared by every slot that uses
     * them, so one update per frame drives them all.
     */
    private ButtonAnimation imageLockedAnimation;
    private ButtonAnimation imageUnlockedAnimation;
    private ButtonAnimation imageIdleAnimation;

    /**
     * The four page tables all fill the stage and sit on top of each other; exactly one is visible
     * at a time.
     */
    private Table designTablePage1;
    private Table designTablePage2;
    private Table designTablePage3;
    private Table designTablePage4;

    public GalleryInfoBar infoBar;
    public getAnimations loadAnimations;
    private ImageButton nextButtonImg;
    private ImageButton previousButtonImg;

    public Stage imgStage;
    public Table imgTable;
    private Texture blackTexture;
    private Table closeImgTable;
    /**
     * Full-size image per gallery id, filled only by unlockedImage, so locked ids have no entry.
     */
    private HashMap<Integer,Image> images;

    public Stage stage;
    private Shiftboy game;

    private Viewport viewport;
    private final OrthographicCamera camera;

    public InputMultiplexer inputMultiplexer;

    /**
     * Stays false until the viewer's fade-in finishes, and goes false again as soon as a close
     * starts, so the close button acts once per opening.
     */
    private boolean canBeClose = false;

    public Image progress;
    public Image title;

    public GalleryScreen(final Shiftboy game) {
        super();

        this.game = game;
        camera = new OrthographicCamera();
        viewport = new ExtendViewport(game.V_WIDTH, game.V_HEIGHT, camera);
        // ExtendViewport does not centre the camera by itself, so it is placed at the middle of
        // the viewport here and again in resize.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        camera.update();
        // The viewer stage uses the same viewport and batch as the main stage, so both scale
        // identically on resize.
        imgStage = new Stage(viewport,game.sprites);
        imgTable = new Table();
        imgTable.setFillParent(true);
        images =  new HashMap<Integer, Image>();
        // A one-pixel opaque black texture stretched over the viewer table as its background; the
        // pixmap can be freed once the texture is built, but the texture lives until dispose.
        Pixmap pixmap = new Pixmap(1, 1,Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0f, 0f, 0f, 1f));
        pixmap.fill();
        blackTexture = new Texture(pixmap);
        pixmap.dispose();
        TextureRegionDrawable background = new TextureRegionDrawable(new TextureRegion(blackTexture));
        imgTable.setBackground(background);
        imgTable.row();
        // This empty first cell is the slot that a thumbnail tap fills through getCells().get(0),
        // so it must remain the table's first cell.
        imgTable.add().center().center();
        imgTable.setVisible(false);
        imgStage.addActor(imgTable);

        TextureRegionDrawable backgroundgallery = new TextureRegionDrawable(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/background.jpg", Texture.class)));

        progress = new Image(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/progress.png", Texture.class));
        title = new Image(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/title.png", Texture.class));

        loadAnimations = new getAnimations(game);
        // The tile sets must be loaded into loadAnimations before any getAnimationId lookup below.
        loadAnimations.loadAnimations((((TiledMap) game.getAssetManager().get(game.assetsGraphicDir + "tilesets/animations/ui-gallery/tmx/gallery.tmx")).getTileSets()));

        closeButtonAnimation = new ButtonAnimation(loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("button-close-action")));

        ButtonAnimation closeIdle = new ButtonAnimation(loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("button-close-idle")));
        ImageButton.ImageButtonStyle closeButtonStyle = new ImageButton.ImageButtonStyle();
        closeButtonStyle.up = closeIdle;
        closeButtonStyle.down = closeButtonAnimation;

        closeButtonStyle.pressedOffsetX = 1;
        closeButtonStyle.pressedOffsetY = -1;

        ImageButton closeButtonImg = new ImageButton(closeButtonStyle);

        closeButtonImg.addListener(new InputListener() {
            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            }
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // The press animation restarts on every touch, even when a close is not allowed
                // yet.
                closeButtonAnimation.resetActionTimer();

                // Ignores touches during the fade-in and after a close has begun, so two quick
                // taps cannot queue two fade-outs.
                if(canBeClose) {
                    canBeClose = false;
                    // Effective volume is the product of the base volume and the two user
                    // settings, so either setting at zero mutes it.
                    game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                    closeImgTable.addAction(sequence(fadeOut(0.5f),run(new Runnable() {
                        @Override
                        public void run() {
                            closeImgTable.setVisible(false);
                            // Input returns to the gallery only when the fade-out ends, so the
                            // gallery buttons cannot be touched while the viewer is still fading.
                            Gdx.input.setInputProcessor(inputMultiplexer);
                        }
                    })));
                    imgTable.addAction(sequence(fadeOut(0.5f),run(new Runnable() {
                        @Override
                        public void run() {
                            imgTable.setVisible(false);
                        }
                    })));
                }
                return true;
            }
        });


        closeImgTable = new Table();
        // Pins the close button to the top right; the empty expanding cell before it pushes it
        // against the right edge.
        closeImgTable.top().padTop(10/game.SCREEN_SCALE).padRight(20/game.SCREEN_SCALE);
        closeImgTable.setFillParent(true);
        closeImgTable.add().expandX().right().top();
        closeImgTable.add(closeButtonImg).right().top().padRight(40/game.SCREEN_SCALE);
        closeImgTable.setVisible(false);
        imgStage.addActor(closeImgTable);


        stage = new Stage(viewport, game.sprites);

        Animation imageLocked = loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("image-locked"));
        // Locked and unlocked frames loop forever; the button and idle animations keep their
        // default play mode.
        imageLocked.setPlayMode(Animation.PlayMode.LOOP);
        imageLockedAnimation = new ButtonAnimation(imageLocked);

        Animation imageUnlocked = loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("image-unlocked"));
        imageUnlocked.setPlayMode(Animation.PlayMode.LOOP);
        imageUnlockedAnimation = new ButtonAnimation(imageUnlocked);

        imageIdleAnimation = new ButtonAnimation(loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("image-idle")));

        // Both calls must come before controlsTable is built, because they create the
        // previousButtonImg and nextButtonImg it adds.
        setupPreviousButton();
        setupNextButton();

        // Added to the stage first, so it is drawn behind the page tables and controls.
        Table tableBackground = new Table();
        tableBackground.setFillParent(true);
        tableBackground.setBackground(backgroundgallery);
        stage.addActor(tableBackground);

        designTablePage1 = new Table();
        designTablePage1.top();
        designTablePage1.setFillParent(true);
        designTablePage1.padTop(165/game.SCREEN_SCALE);
        designTablePage1.row();
        // Slots are built in id order 1 to 24, six per page; the 145-unit outer paddings inset the
        // three-column grid from the screen edges.
        designTablePage1.add(galleryImage(1)).align(Align.center).expandX().padLeft(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage1.add(galleryImage(2)).align(Align.center).expandX().padTop(18/game.SCREEN_SCALE);
        designTablePage1.add(galleryImage(3)).align(Align.center).expandX().padRight(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage1.row();
        designTablePage1.add(galleryImage(4)).align(Align.center).expandX().padLeft(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage1.add(galleryImage(5)).align(Align.center).expandX().padTop(18/game.SCREEN_SCALE);
        designTablePage1.add(galleryImage(6)).align(Align.center).expandX().padRight(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        Table pageIndicator1 =new Table();
        pageIndicator1.row();
        // The indicator marks this page by using the active image in position one; the other pages
        // move it to positions two, three and four.
        pageIndicator1.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page-active.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator1.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator1.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator1.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        designTablePage1.row().padTop(60/game.SCREEN_SCALE);;
        designTablePage1.add(pageIndicator1).align(Align.center).colspan(3).expandX() ;
        stage.addActor(designTablePage1);

        designTablePage2 = new Table();
        designTablePage2.top();
        designTablePage2.setFillParent(true);
        designTablePage2.padTop(165/game.SCREEN_SCALE);
        designTablePage2.row();
        designTablePage2.add(galleryImage(7)).align(Align.center).expandX().padLeft(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage2.add(galleryImage(8)).align(Align.center).expandX().padTop(18/game.SCREEN_SCALE);
        designTablePage2.add(galleryImage(9)).align(Align.center).expandX().padRight(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage2.row();
        designTablePage2.add(galleryImage(10)).align(Align.center).expandX().padLeft(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage2.add(galleryImage(11)).align(Align.center).expandX().padTop(18/game.SCREEN_SCALE);
        designTablePage2.add(galleryImage(12)).align(Align.center).expandX().padRight(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        Table pageIndicator2 =new Table();
        pageIndicator2.row();
        pageIndicator2.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator2.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page-active.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator2.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator2.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        designTablePage2.row().padTop(60/game.SCREEN_SCALE);;
        designTablePage2.add(pageIndicator2).align(Align.center).colspan(3).expandX() ;
        // Only page 1 starts visible; the navigation listeners switch visibility later.
        designTablePage2.setVisible(false);
        stage.addActor(designTablePage2);

        designTablePage3 = new Table();
        designTablePage3.top();
        designTablePage3.setFillParent(true);
        designTablePage3.padTop(165/game.SCREEN_SCALE);
        designTablePage3.row();
        designTablePage3.add(galleryImage(13)).align(Align.center).expandX().padLeft(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage3.add(galleryImage(14)).align(Align.center).expandX().padTop(18/game.SCREEN_SCALE);
        designTablePage3.add(galleryImage(15)).align(Align.center).expandX().padRight(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage3.row();
        designTablePage3.add(galleryImage(16)).align(Align.center).expandX().padLeft(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage3.add(galleryImage(17)).align(Align.center).expandX().padTop(18/game.SCREEN_SCALE);
        designTablePage3.add(galleryImage(18)).align(Align.center).expandX().padRight(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        Table pageIndicator3 =new Table();
        pageIndicator3.row();
        pageIndicator3.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator3.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator3.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page-active.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator3.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        designTablePage3.row().padTop(60/game.SCREEN_SCALE);;
        designTablePage3.add(pageIndicator3).align(Align.center).colspan(3).expandX() ;
        stage.addActor(designTablePage3);
        designTablePage3.setVisible(false);

        designTablePage4 = new Table();
        designTablePage4.top();
        designTablePage4.setFillParent(true);
        designTablePage4.padTop(165/game.SCREEN_SCALE);
        designTablePage4.row();
        designTablePage4.add(galleryImage(19)).align(Align.center).expandX().padLeft(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage4.add(galleryImage(20)).align(Align.center).expandX().padTop(18/game.SCREEN_SCALE);
        designTablePage4.add(galleryImage(21)).align(Align.center).expandX().padRight(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage4.row();
        designTablePage4.add(galleryImage(22)).align(Align.center).expandX().padLeft(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        designTablePage4.add(galleryImage(23)).align(Align.center).expandX().padTop(18/game.SCREEN_SCALE);
        designTablePage4.add(galleryImage(24)).align(Align.center).expandX().padRight(145/game.SCREEN_SCALE).padTop(18/game.SCREEN_SCALE);
        Table pageIndicator4 =new Table();
        pageIndicator4.row();
        pageIndicator4.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator4.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator4.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        pageIndicator4.add(new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/page-active.png", Texture.class)))).padRight(20/game.SCREEN_SCALE);
        designTablePage4.row().padTop(60/game.SCREEN_SCALE);;
        designTablePage4.add(pageIndicator4).align(Align.center).colspan(3).expandX() ;
        stage.addActor(designTablePage4);
        designTablePage4.setVisible(false);

        // previous / next page buttons
        Table controlsTable = new Table();
        // Previous and next buttons are centred vertically, with an expanding empty cell between
        // them pushing each to its own side.
        controlsTable.center();
        controlsTable.setFillParent(true);

        controlsTable.add(previousButtonImg).size(game.CONTROLLER_SIZE, game.CONTROLLER_SIZE).center().padLeft(30/game.SCREEN_SCALE);
        controlsTable.add().expandX();
        controlsTable.add(nextButtonImg).size(game.CONTROLLER_SIZE, game.CONTROLLER_SIZE).center().padRight(30/game.SCREEN_SCALE);

        stage.addActor(controlsTable);

        game.setSoundtrack(game.soundtrackMap);

        // Created after all 24 slots are built, so the counters are final by the time the info bar
        // receives this screen.
        infoBar = new GalleryInfoBar(game, this);

        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(infoBar.stage);

        // The multiplexer offers touches to the page stage first and then to the info bar stage.
        Gdx.input.setInputProcessor(inputMultiplexer);

        // count this visit for every image the user owns
        for(UserGalleryImage d : game.db.userGalleryImages.galleryImages.values()) {
            game.db.getUserGalleryImage(d.id).open = game.db.getUserGalleryImage(d.id).open +1;
        }
        // Saves the incremented counts right away, so this visit is counted even if the screen is
        // never disposed.
        game.db.updateUserGalleryDatabase();

    }

    /**
     * Builds one grid cell and counts it: for example, if ids 2 and 5 are owned, page 1 leaves
     * maxGalleryImage at 6 and currentGalleryImageCount at 2.
     */
    private Table galleryImage(int id) {
        maxGalleryImage += 1f;
        if(game.db.checkUserGalleryImage(id)) {
            currentGalleryImageCount += 1f;
            return unlockedImage(id);
        }
        return lockedImage();
    }

    @Override
    public void show() {

    }

    @Override
    public void render(final float delta) {
        // Clears to opaque black before the stages draw.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act();
        stage.draw();

        // The info bar's viewport is applied before its stage draws, because it keeps its own
        // viewport separate from the gallery one.
        infoBar.update(delta);
        infoBar.stage.getViewport().apply();
        infoBar.stage.draw();
        infoBar.stage.act();

        // Advances the shared button and frame animations by frame time; each drawable is updated
        // once, however many buttons use it.
        nextButtonAnimation.update(delta);
        previousButtonAnimation.update(delta);
        closeButtonAnimation.update(delta);
        imageLockedAnimation.update(delta);
        imageUnlockedAnimation.update(delta);

        // The viewer stage is acted and drawn last, so when open it covers the gallery and the
        // info bar.
        imgStage.act();
        imgStage.draw();
    }

    @Override
    public void resize(final int width, final int height) {
        // Updating the viewport changes the camera size, so the camera is re-centred with the new
        // size.
        viewport.update(width, height);
        infoBar.resize(width, height);
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        camera.update();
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
        // Unloads the textures the constructor fetched from the asset manager.
        game.getAssetManager().unload(game.assetsGraphicDir + "ui/gallery/background.jpg");
        game.getAssetManager().unload(game.assetsGraphicDir + "ui/gallery/page.png");
        game.getAssetManager().unload(game.assetsGraphicDir + "ui/gallery/page-active.png");
        game.getAssetManager().unload(game.assetsGraphicDir + "ui/gallery/progress.png");
        game.getAssetManager().unload(game.assetsGraphicDir + "ui/gallery/title.png");

        // Unloads the thumbnail and full-size image for each owned entry, the same file names
        // unlockedImage built.
        for(UserGalleryImage d : game.db.userGalleryImages.galleryImages.values()) {
            game.assetManager.unload(game.assetsGraphicDir + "ui/gallery/Thumbnail"+ game.db.getGalleryImage(d.id).file + ".jpg");
            game.assetManager.unload(game.assetsGraphicDir + "ui/gallery/" + game.db.getGalleryImage(d.id).file + ".jpg");
        }

        game.getAssetManager().unload(game.assetsGraphicDir + "tilesets/animations/ui-gallery/tmx/gallery.tmx");
        infoBar.dispose();
        stage.dispose();
        blackTexture.dispose();
    }

    /**
     * Builds the back button; its press animation is kept in a field so render can advance it and
     * the listener can restart it.
     */
    private void setupPreviousButton() {
        previousButtonAnimation = new ButtonAnimation(loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("button-back-action")));

        ButtonAnimation idle = new ButtonAnimation(loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("button-back-idle")));
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = idle;
        imageButtonStyle.down = previousButtonAnimation;

        imageButtonStyle.pressedOffsetX = 1;
        imageButtonStyle.pressedOffsetY = -1;

        previousButtonImg = new ImageButton(imageButtonStyle);

        previousButtonImg.addListener(new InputListener() {
            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            }
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                previousButtonAnimation.resetActionTimer();
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

                // The button is hidden on page 1, so this decrement only runs from page 2 or later
                // and cannot drop below 1.
                currentPage -= 1;

                // Example: from page 2 a tap gives 1, which hides this button and shows next,
                // since 1 is below lastPage 4.
                if(currentPage <= 1) {
                    previousButtonImg.setVisible(false);
                }
                if(currentPage < lastPage) {
                    nextButtonImg.setVisible(true);
                }

                // All pages are hidden first, so exactly one table is shown after the branch
                // below.
                designTablePage1.setVisible(false);
                designTablePage2.setVisible(false);
                designTablePage3.setVisible(false);
                designTablePage4.setVisible(false);

                // Pages 1 to 3 are matched explicitly; any other value shows page 4.
                if(currentPage == 1) {
                    designTablePage1.setVisible(true);
                } else if(currentPage == 2) {
                    designTablePage2.setVisible(true);
                } else if(currentPage == 3) {
                    designTablePage3.setVisible(true);
                } else {
                    designTablePage4.setVisible(true);
                }

                return true;
            }
        });

        // Hidden at start because the screen opens on page 1.
        previousButtonImg.setVisible(false);

    }

    /**
     * Builds the forward button the same way as the back button; it starts visible because page 1
     * is below lastPage.
     */
    private void setupNextButton() {
        nextButtonAnimation = new ButtonAnimation(loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("button-next-action")));

        ButtonAnimation idle = new ButtonAnimation(loadAnimations.getTiledAnimation(loadAnimations.getAnimationId("button-next-idle")));
        ImageButton.ImageButtonStyle nextButtonStyle = new ImageButton.ImageButtonStyle();
        nextButtonStyle.up = idle;
        nextButtonStyle.down = nextButtonAnimation;

        nextButtonStyle.pressedOffsetX = 1;
        nextButtonStyle.pressedOffsetY = -1;

        nextButtonImg = new ImageButton(nextButtonStyle);

        nextButtonImg.addListener(new InputListener() {
            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            }
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                nextButtonAnimation.resetActionTimer();
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

                // The button is hidden on the last page, so the page cannot pass lastPage.
                currentPage += 1;

                if(currentPage > 1) {
                    previousButtonImg.setVisible(true);
                }

                // Example: from page 3 a tap gives 4, which equals lastPage and hides this button,
                // while 4 > 1 shows previous.
                if(currentPage >= lastPage) {
                    nextButtonImg.setVisible(false);
                }

                designTablePage1.setVisible(false);
                designTablePage2.setVisible(false);
                designTablePage3.setVisible(false);
                designTablePage4.setVisible(false);

                if(currentPage == 1) {
                    designTablePage1.setVisible(true);
                } else if(currentPage == 2) {
                    designTablePage2.setVisible(true);
                } else if(currentPage == 3) {
                    designTablePage3.setVisible(true);
                } else {
                    designTablePage4.setVisible(true);
                }

                return true;
            }
        });

    }

    /**
     * Builds an owned slot as a thumbnail with an animated frame button laid over it, and
     * registers the full image so a tap can show it in the viewer.
     */
    public Table unlockedImage(int id) {
        Image thumbnail = new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/Thumbnail"+ game.db.getGalleryImage(id).file + ".jpg", Texture.class)));
        Image fullImage = new Image(new TextureRegion(game.getAssetManager().get(game.assetsGraphicDir + "ui/gallery/" + game.db.getGalleryImage(id).file + ".jpg", Texture.class)));
        // Stores the full image by id for the tap listener, which places it in the viewer's single
        // cell.
        images.put(id,fullImage);

        Table imgStack = new Table();
        imgStack.padTop(50/game.SCREEN_SCALE);
        imgStack.row();
        // Thumbnail size in scaled units, smaller than the 500 by 350 frame drawn over it.
        imgStack.add(thumbnail).size(410/game.SCREEN_SCALE,230/game.SCREEN_SCALE);

        ImageButton.ImageButtonStyle imageStyle = new ImageButton.ImageButtonStyle();
        // The count is read once here, before the constructor increments it, and the listener
        // below keeps this value.
        int openCount = game.db.getUserGalleryImage(id).open;
        if(game.db.getUserGalleryImage(id).open == 0) {
            imageStyle.up = imageUnlockedAnimation;
        } else {
            imageStyle.up = imageIdleAnimation;
        }

        imageStyle.pressedOffsetX = 1;
        imageStyle.pressedOffsetY = -1;

        ImageButton frameButton = new ImageButton(imageStyle);

        frameButton.addListener(new InputListener() {
            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            }

            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                // Only the viewer stage gets input while it is open; the close button's fade-out
                // end restores the multiplexer.
                Gdx.input.setInputProcessor(imgStage);
                imgTable.setVisible(true);

                closeImgTable.setVisible(true);
                // Puts this id's full image in the viewer's only cell, replacing whichever image
                // was shown before.
                imgTable.getCells().get(0).setActor(images.get(id));

                // fadeOut(0) sets alpha to zero at once, so each opening fades in from transparent
                // even if a previous close left it partly faded; canBeClose turns true only once
                // the fade-in has ended.
                closeImgTable.addAction(sequence(fadeOut(0f),fadeIn(0.5f), run(new Runnable() {
                    @Override
                    public void run() {
                        canBeClose = true;
                    }
                })));

                imgTable.addAction(sequence(fadeOut(0f),fadeIn(0.5f)));

                // A newly unlocked image swaps its unlocked animation for the idle frame the first
                // time it is opened.
                if(openCount == 0) {
                    ImageButton.ImageButtonStyle idleStyle = new ImageButton.ImageButtonStyle();
                    idleStyle.up = imageIdleAnimation;
                    idleStyle.pressedOffsetX = 1;
                    idleStyle.pressedOffsetY = -1;
                    frameButton.setStyle(idleStyle);
                }
                return true;
            }
        });

        // The negative top pad pulls the frame row up over the thumbnail; the nominal height is 50
        // + 230 − 280 + 350 = 350 scaled units, with width 500.
        imgStack.row().padTop(-280/game.SCREEN_SCALE);
        imgStack.add(frameButton).size(500/game.SCREEN_SCALE,350/game.SCREEN_SCALE);
        return imgStack;
    }

    /**
     * Builds a slot the user does not own: a frame that only plays the decline sound when touched.
     */
    public Table lockedImage() {
        ImageButton.ImageButtonStyle imageStyle = new ImageButton.ImageButtonStyle();
        imageStyle.up = imageLockedAnimation;

        imageStyle.pressedOffsetX = 1;
        imageStyle.pressedOffsetY = -1;

        ImageButton lockedButton = new ImageButton(imageStyle);
        lockedButton.addListener(new InputListener() {
            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            }

            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                game.buttonSoundDecline.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                return true;
            }
        });

        // Padding of 21 on each side around a 458 by 308 button gives 500 by 350, the same outer
        // size as an unlocked slot, so the grid cells line up.
        Table imgStack = new Table();
        imgStack.padTop(21/game.SCREEN_SCALE);
        imgStack.padBottom(21/game.SCREEN_SCALE);
        imgStack.padLeft(21/game.SCREEN_SCALE);
        imgStack.padRight(21/game.SCREEN_SCALE);
        imgStack.row();
        imgStack.add(lockedButton).size(458/game.SCREEN_SCALE, 308/game.SCREEN_SCALE);
        return imgStack;
    }
}
