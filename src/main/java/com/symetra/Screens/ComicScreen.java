/*
 * Plays a comic as a series of numbered slides, built from tiles of the current Tiled map that
 * carry a "stage" property, with next and back buttons to step through them. The constructor loads
 * the map's animations, builds the slides and buttons, counts a level attempt and shows slide 1;
 * show then lays the buttons over the slides. Each press moves currentSlide and calls showSlide,
 * which hides every slide and shows the current one along with the earlier slides it stacks on.
 * Stepping past the last slide marks the level complete, unlocks the levels that depend on it,
 * saves, and hands over to GameOverScreen with goToMenu set.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TiledMapTileSets;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.Level;
import com.symetra.Database.UserLevelAttempt;
import com.symetra.Shiftboy;
import com.symetra.Tools.ComicSlide;
import com.symetra.Tools.getAnimations;
import com.symetra.Widgets.ButtonAnimation;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ComicScreen implements Screen {
    /**
     * Highest "stage" number found by loadSlides, or 0 when no tile has one. currentSlide starts
     * at 0 and becomes 1 at the end of the constructor, so slide numbers run from 1 to lastSlide.
     */
    public int lastSlide = 0;
    public int currentSlide = 0;

    /**
     * Guards the completion branch of showNextSlide so the level is saved and the screen switched
     * only once, even if next is pressed again before the switch takes effect.
     */
    private boolean setScreen = false;

    private Integer order = 0;

    public Shiftboy game;
    private OrthographicCamera camera;
    public Viewport viewport;
    private getAnimations loadAnimations;
    public Stage stage;

    public Table table;
    public Table tableImg;

    private ButtonAnimation nextButtonAnimation;
    private ImageButton nextButtonImg;
    private ButtonAnimation previousButtonAnimation;
    private ImageButton previousButtonImg;

    /**
     * Slides keyed by their "stage" number. showSlide reads keys downward from currentSlide, so
     * every key it reaches must be present.
     */
    private HashMap<Integer, ComicSlide> slides;
    public HashMap<Integer, Image> slidesActor;


    public ComicScreen(Shiftboy shiftboy) {
        this.game = shiftboy;

        this.camera = new OrthographicCamera();
        this.viewport = new ExtendViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, camera);

        // SETTING UP CAMERA
        this.camera.position.set(this.camera.viewportWidth / 2, this.camera.viewportHeight / 2, 0);
        this.camera.update();

        // LOADING ASSETS
        this.loadAnimations = new getAnimations(this.game);
        // The button methods look up animation ids among what this call loads, so it has to run
        // before them.
        this.loadAnimations.loadAnimations(this.game.getAssetManager().get(this.game.tiledFile, TiledMap.class).getTileSets());

        // INITIALIZING STAGE, GAME SPECIFIC ASPECTS
        this.stage = new Stage(this.viewport, this.game.sprites);

        this.slides = new HashMap<>();
        this.slidesActor = new HashMap<>();
        this.loadSlides(this.game.getAssetManager().get(this.game.tiledFile, TiledMap.class).getTileSets());
        this.loadNextButton();
        this.loadPreviousButton();

        game.setSoundtrack(game.soundtrackMap);

        // USER TOTAL TRIES INCREMENT
        this.game.db.getUserLevel(this.game.userLevelId).totalAttempts++;
        // The attempt counter rises for every user, but the attempt record is only built and sent
        // when a uid is set.
        if(game.uid != null) {
            // CREATE LOG FOR NUMBER OF USER TRIES
            UserLevelAttempt userLevelAttempt = new UserLevelAttempt(game.userLevelId, 0, 4, game.db.userInfo.premium, 0, game.db.userInfo.gameVersion);
            userLevelAttempt.fBupdate(game.db);
        }

        // Moves currentSlide from 0 to 1 and displays it. With no slides, lastSlide is 0, so this
        // call already takes the completion path.
        showNextSlide();
    }

    @Override
    public void show() {
        // SET STAGE TO RECEIVE INPUT
        Gdx.input.setInputProcessor(this.stage);

        // ADD EMPTY SCREEN-SIZED TABLE
        this.tableImg = new Table();
        this.tableImg.setFillParent(true);
        // Empty cell sized to the virtual screen. setFillParent makes the table span the stage, so
        // the cell sits in the centre.
        this.tableImg.add().size(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT).center();
        this.stage.addActor(this.tableImg);


        // ADD NEXT AND PREVIOUS BUTTONS
        this.table = new Table();
        this.table.setFillParent(true);
        this.table.add(previousButtonImg).size(Shiftboy.CONTROLLER_SIZE, Shiftboy.CONTROLLER_SIZE).center().padLeft(30 / Shiftboy.SCREEN_SCALE);
        // The expanding empty middle cell pushes the back button to the left edge and the next
        // button to the right edge.
        this.table.add().expandX();
        this.table.add(nextButtonImg).size(Shiftboy.CONTROLLER_SIZE, Shiftboy.CONTROLLER_SIZE).center().padRight(30 / Shiftboy.SCREEN_SCALE);
        this.stage.addActor(this.table);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // BUTTON ANIMATOR
        this.nextButtonAnimation.update(delta);
        this.previousButtonAnimation.update(delta);

        // DRAWING
        this.stage.act();
        this.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        this.viewport.update(width, height);
        // Recentres after viewport.update has set the camera's world size, so world coordinate
        // (0,0) stays at the bottom-left corner.
        this.camera.position.set(this.camera.viewportWidth / 2, this.camera.viewportHeight / 2, 0);
        this.camera.update();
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
        this.stage.dispose();
    }

    protected void loadNextButton(){
        // Get Button
        this.nextButtonAnimation = new ButtonAnimation(this.loadAnimations.getTiledAnimation(this.loadAnimations.getAnimationId("button-next-action")));
        ButtonAnimation nextButtonAnimationImg = new ButtonAnimation(this.loadAnimations.getTiledAnimation(this.loadAnimations.getAnimationId("button-next-idle")));

        ImageButton.ImageButtonStyle nextImageButtonStyle = new ImageButton.ImageButtonStyle();
        // up is drawn while idle and down while pressed. The offsets shift the pressed drawing one
        // unit right and one unit down.
        nextImageButtonStyle.up = nextButtonAnimationImg;
        nextImageButtonStyle.down = this.nextButtonAnimation;
        nextImageButtonStyle.pressedOffsetX = 1;
        nextImageButtonStyle.pressedOffsetY = -1;

        this.nextButtonImg = new ImageButton(nextImageButtonStyle);
        this.nextButtonImg.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                nextButtonAnimation.resetActionTimer();

                // Volume is the product of three factors, so a zero in the user's sound or
                // sound-effects setting mutes the click.
                game.buttonSound.play(
                        game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects
                );

                // When currentSlide equals lastSlide, this press pushes it past the end, which
                // triggers completion in showNextSlide.
                if (currentSlide <= lastSlide) {
                    showNextSlide();
                }

                // Returning true marks the event handled and lets this listener receive the
                // matching touchUp.
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });
    }

    protected void loadPreviousButton(){
        // BACK BUTTON
        this.previousButtonAnimation = new ButtonAnimation(this.loadAnimations.getTiledAnimation(this.loadAnimations.getAnimationId("button-back-action")));
        ButtonAnimation previousButtonAnimationImg = new ButtonAnimation(this.loadAnimations.getTiledAnimation(this.loadAnimations.getAnimationId("button-back-idle")));

        ImageButton.ImageButtonStyle previousImageButtonStyle = new ImageButton.ImageButtonStyle();
        previousImageButtonStyle.up = previousButtonAnimationImg;
        previousImageButtonStyle.down = this.previousButtonAnimation;
        previousImageButtonStyle.pressedOffsetX = 1;
        previousImageButtonStyle.pressedOffsetY = -1;

        this.previousButtonImg = new ImageButton(previousImageButtonStyle);
        this.previousButtonImg.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                previousButtonAnimation.resetActionTimer();

                game.buttonSoundDecline.play(
                        game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects
                );

                // showPreviousSlide hides this button on slide 1, and invisible actors get no
                // touches, so this button does not take currentSlide below 1.
                if (currentSlide > 0) {
                    showPreviousSlide();
                }

                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });
        // Starts hidden because the screen opens on slide 1; showNextSlide reveals it from slide 2
        // on.
        this.previousButtonImg.setVisible(false);


    }

    public void loadSlides(TiledMapTileSets tiledMapTiles) {
        // ADDING SLIDES
        for (TiledMapTileSet tiledMapTileSet : tiledMapTiles) {

            for (TiledMapTile tiledMapTile : tiledMapTileSet) {
                if (tiledMapTile.getProperties().containsKey("stage")){

                    // The property value is unboxed as an int, so it must be stored as an integer.
                    // When several tiles share a number, only the last one stays in slides.
                    Integer stage = (int) tiledMapTile.getProperties().get("stage");
                    if(this.lastSlide < stage){
                        this.lastSlide = stage;
                    }

                    // Each slide receives this screen as well as its tile.
                    ComicSlide slide = new ComicSlide(this, tiledMapTile);
                    this.slides.put(stage, slide);
                }
            }
        }

        // ADDING SLIDE ACTORS TO STAGE
        for (Map.Entry<Integer, Image> oneSlide : new TreeMap<>(this.slidesActor).entrySet()){
            this.stage.addActor(oneSlide.getValue());
        }
    }

    public void showNextSlide() {
        // MOVE TO NEXT SLIDE
        this.currentSlide++;

        if (this.currentSlide > 1) {
            this.previousButtonImg.setVisible(true);
        }

        if (this.currentSlide > this.lastSlide) {
            if (!this.setScreen) {
                this.setScreen = true;

                // MARK LEVEL AS COMPLETED
                if (this.game.db.getUserLevel(this.game.userLevelId).successfulTry == 0) {
                    this.game.db.userInfo.progressUpdatedAt = System.currentTimeMillis();
                    this.game.db.updateUser();

                    this.game.db.getUserLevel(this.game.userLevelId).successfulTry = 1;
                    this.game.db.getUserLevel(this.game.userLevelId).successfulObjectiveTry = 1;
                }
                this.game.db.updateUserLevel(this.game.userLevelId);
                HashMap<String, Level> levels = this.game.db.levels.level;
                // Unlocks each level whose depend_id is this level and which the user does not
                // hold yet, so no level is added twice.
                for (Level level : levels.values()) {
                    if (level.depend_id == this.game.userLevelId && !game.db.checkUserLevel(level.id)) {
                        // UNLOCK NEW LEVEL
                        this.game.db.addUserLevel(level.id);
                    }
                }
                this.game.db.updateUserLevelDatabase();

                // goToMenu tells GameOverScreen to unload this map and go to LoadMapScreen instead
                // of PlayScreen.
                this.game.goToMenu = true;
                this.game.stopSoundtrack();
                this.game.setScreen(new GameOverScreen(this.game));
                dispose();
            }
        } else {
            showSlide();
        }
    }

    public void showPreviousSlide() {
        // MOVE TO PREVIOUS SLIDE
        this.currentSlide--;

        // Slide 1 has nothing before it, so the back button is hidden again.
        if (this.currentSlide == 1) {
            this.previousButtonImg.setVisible(false);
        }

        this.showSlide();
    }

    protected void showSlide() {

        // HIDE EVERY SLIDE
        for(Map.Entry<Integer, ComicSlide> oneSlide : this.slides.entrySet()){
            oneSlide.getValue().hide();
        }
        // SHOW ALL CORRESPONDING LAYERS
        this.order = this.slides.get(this.currentSlide).getInsOrder();
        for(int i = 0; i < this.order; i++){
            this.slides.get(this.currentSlide - i).show();
        }
    }
}
