/*
 * Shows the same hero-and-lines loading screen before a level starts. The constructor queues
 * preload.tmx first, stores the chosen level id on the game, builds the stage, queues the game's
 * current tiledFile and resets the animations manager with setFirstLevelLoad enabled. Each render
 * frame advances the asset queue. Once preload.tmx is in memory, it drives the animations manager
 * until finish, then clears tutorialCheck. When the queue is done and that step has finished, it
 * opens ComicScreen for levels of type 2 and PlayScreen for all others.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Shiftboy;
import com.symetra.Tools.AnimatedImage;
import com.symetra.Tools.getAnimations;

public class LoadScreen implements Screen {

    public Stage stage;
    private boolean setScreen = false;
    private boolean filesLoad = false;
    private Shiftboy game;
    private Viewport viewport;
    private getAnimations loadAnimations;
    private Animation heroIntroAnimation;
    private Image leftLine;
    private Image rightLine;
    private AnimatedImage heroAnimatedImage;

    public LoadScreen(Shiftboy game, int userLevelId) {
        // Queued before anything else; render will not start the animations step until this file
        // reports loaded.
        game.assetManager.load(game.assetsGraphicDir + "tilesets/preload.tmx", TiledMap.class, game.tmxMapLoaderParameter);
        this.game = game;
        if (game.soundtrack != null) game.stopSoundtrack();

        // Stored on the game because the switch in render looks the level up again through
        // db.getLevel(game.userLevelId).
        this.game.userLevelId = userLevelId;
        viewport = new ExtendViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, Shiftboy.V_WIDTH * 1.2f, Shiftboy.V_HEIGHT * 1.2f, new OrthographicCamera());
        stage = new Stage(viewport, game.sprites);

        this.loadAnimations = new getAnimations(game);
        // The loading-screen tmx and both line textures must already be loaded, since get throws
        // for an asset that is not.
        this.loadAnimations.loadAnimations(((TiledMap) game.getAssetManager().get(game.assetsGraphicDir + "tilesets/animations/ui-menu/tmx/loading-screen.tmx")).getTileSets());

        heroIntroAnimation = this.loadAnimations.getTiledAnimation(this.loadAnimations.getAnimationId("loading-screen-idle"));

        leftLine = new Image((Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/loadingscreen/LeftLine.png"));
        leftLine.setPosition((viewport.getWorldWidth() / 2f) - (960f / Shiftboy.SCREEN_SCALE), (viewport.getWorldHeight() / 2f) + (3f / Shiftboy.SCREEN_SCALE), Align.center);
        stage.addActor(leftLine);
        rightLine = new Image((Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/loadingscreen/RightLine.png"));
        rightLine.setPosition((viewport.getWorldWidth() / 2f) + (960f / Shiftboy.SCREEN_SCALE), (viewport.getWorldHeight() / 2f) + (3f / Shiftboy.SCREEN_SCALE), Align.center);
        stage.addActor(rightLine);

        // Added after the lines, so the hero draws on top of them, the reverse of the map loading
        // screen.
        heroAnimatedImage = new AnimatedImage(heroIntroAnimation, true);
        heroAnimatedImage.setPosition(viewport.getWorldWidth() / 2f, viewport.getWorldHeight() / 2f, Align.center);
        stage.addActor(heroAnimatedImage);

        // tiledFile is not assigned here; whatever path the game already holds is queued.
        game.assetManager.load(game.tiledFile, TiledMap.class, game.tmxMapLoaderParameter);

        game.animationsManager.loadFiles = false;
        game.animationsManager.finish = false;
        // Only this screen sets setFirstLevelLoad.
        game.animationsManager.setFirstLevelLoad = true;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (!setScreen) {
            stage.act();
            stage.draw();

            // Unlike the map loading screen there is no minimum display time, so a fast load
            // switches on the first frame where both conditions hold.
            if (game.assetManager.update() && filesLoad) {
                setScreen = true;
                // stopUdpate is set before the next screen is created and shown.
                game.stopUdpate = true;
                if(game.db.getLevel(game.userLevelId).type == 2) game.setScreen(new ComicScreen(game));
                else game.setScreen(new PlayScreen(game));
                dispose();
            } else if(!filesLoad && game.assetManager.isLoaded(game.assetsGraphicDir + "tilesets/preload.tmx")){
                game.animationsManager.update();
                if(game.animationsManager.finish) {
                    // tutorialCheck is cleared only once, when the animations manager first
                    // reports finish.
                    game.tutorialCheck = false;
                    filesLoad = true;
                }
            }
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {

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
        stage.dispose();
    }
}
