/*
 * Shows a loading screen, an idle hero animation between two line images, while the world map's
 * tiled file and optional soundtrack load through the shared asset manager, then switches to
 * WorldMapScreen. The constructor builds the stage from already-loaded assets, copies the map and
 * soundtrack paths into the game's current-file fields, queues those loads and clears the
 * animations manager's loadFiles and finish flags. Each render frame advances the asset queue.
 * Once the tiled file is in memory, render drives the animations manager until it reports finish.
 * The switch needs the queue done, that finish, and at least minActionTime seconds on screen.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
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

public class LoadMapScreen implements Screen {

    public Stage stage;
    private boolean setScreen = false;
    private boolean filesLoad = false;
    private float minActionTime = 1f;
    private float actionTime = 0f;
    private Shiftboy game;
    private Viewport viewport;
    private getAnimations loadAnimations;
    private Animation heroIntroAnimation;
    private AnimatedImage heroAnimatedImage;
    private Image leftLine;
    private Image rightLine;

    public LoadMapScreen(Shiftboy game) {
        this.game = game;
        // ExtendViewport keeps at least V_WIDTH by V_HEIGHT of world visible and lets the world
        // grow up to 1.2 times on each axis before bars appear; the world size read below comes
        // from it.
        viewport = new ExtendViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, Shiftboy.V_WIDTH * 1.2f, Shiftboy.V_HEIGHT * 1.2f, new OrthographicCamera());
        stage = new Stage(viewport, game.sprites);

        if (game.soundtrack != null) game.stopSoundtrack();

        this.loadAnimations = new getAnimations(game);
        // AssetManager.get throws if the loading-screen tmx is not already loaded, so it must be
        // loaded before this screen is built.
        this.loadAnimations.loadAnimations(((TiledMap) game.getAssetManager().get(game.assetsGraphicDir + "tilesets/animations/ui-menu/tmx/loading-screen.tmx")).getTileSets());

        heroIntroAnimation = this.loadAnimations.getTiledAnimation(this.loadAnimations.getAnimationId("loading-screen-idle"));
        heroAnimatedImage = new AnimatedImage(heroIntroAnimation, true);
        heroAnimatedImage.setPosition(viewport.getWorldWidth() / 2f, viewport.getWorldHeight() / 2f, Align.center);
        // The hero is added before the lines, so the stage draws the lines over it.
        stage.addActor(heroAnimatedImage);

        leftLine = new Image((Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/loadingscreen/LeftLine.png"));
        // Each line is centred 960/SCREEN_SCALE left or right of the world centre and
        // 3/SCREEN_SCALE above it; with a scale of 2 that is 480 units to the side and 1.5 up.
        leftLine.setPosition((viewport.getWorldWidth() / 2f) - (960f / Shiftboy.SCREEN_SCALE), (viewport.getWorldHeight() / 2f) + (3f / Shiftboy.SCREEN_SCALE), Align.center);
        stage.addActor(leftLine);
        rightLine = new Image((Texture) game.getAssetManager().get(game.assetsGraphicDir + "ui/loadingscreen/RightLine.png"));
        rightLine.setPosition((viewport.getWorldWidth() / 2f) + (960f / Shiftboy.SCREEN_SCALE), (viewport.getWorldHeight() / 2f) + (3f / Shiftboy.SCREEN_SCALE), Align.center);
        stage.addActor(rightLine);

        game.tiledFile = game.mapFile;
        game.soundtrackFile = game.soundtrackMap;
        // An empty soundtrackMap queues no music.
        if(!"".equals(game.soundtrackMap)) game.assetManager.load(game.soundtrackMap, Music.class);

        game.assetManager.load(game.tiledFile, TiledMap.class, game.tmxMapLoaderParameter);

        // Clearing finish makes render wait for a fresh completion signal from the animations
        // manager instead of reusing one from an earlier load.
        game.animationsManager.loadFiles = false;
        game.animationsManager.finish = false;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Seconds since the first frame, compared with minActionTime before the switch.
        actionTime = actionTime + (delta);

        if (!setScreen) {
            stage.act();
            stage.draw();

            // update() runs first so the queue advances every frame; with instant loads the
            // one-second minimum still keeps the screen up for about 60 frames at 60 fps.
            if (game.assetManager.update() && filesLoad && actionTime >= minActionTime) {
                setScreen = true;
                game.setScreen(new WorldMapScreen(game));
                // setScreen stays true, so this stage is not drawn again after it is disposed.
                dispose();
            } else if(!filesLoad && game.assetManager.isLoaded(game.tiledFile)){
                game.animationsManager.update();
                if(game.animationsManager.finish) filesLoad = true;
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
