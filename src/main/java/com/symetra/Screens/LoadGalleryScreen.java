/*
 * Shows a loading animation while the gallery's textures, thumbnails, animation map and soundtrack
 * load, then opens GalleryScreen. The constructor draws the hero animation and two lines from
 * assets that must already be loaded, queues the gallery assets and resets the animation manager's
 * flags. Each render drives the asset manager and, once the gallery map is loaded, runs the
 * animation manager until it reports finish. The screen switches only when both are done and at
 * least minActionTime has passed.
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
import com.symetra.Database.UserGalleryImage;
import com.symetra.Shiftboy;
import com.symetra.Tools.AnimatedImage;
import com.symetra.Tools.getAnimations;

public class LoadGalleryScreen implements Screen {
    private boolean setScreen = false;
    private boolean filesLoad = false;

    /**
     * Minimum time in seconds the loading screen stays up, so a fast load does not just flash it;
     * actionTime adds up render deltas against it.
     */
    private float minActionTime = 1f;
    private float actionTime = 0;

    private Shiftboy game;
    private Viewport viewport;
    public Stage stage;

    private getAnimations loadAnimations;
    private Animation heroIntroAnimation;
    private AnimatedImage heroAnimatedImage;
    private Image leftLine;
    private Image rightLine;


    public LoadGalleryScreen(Shiftboy game){
        this.game = game;

        // Always keeps at least the virtual size in view, and may extend the world up to 20%
        // further in either direction before bars appear.
        this.viewport = new ExtendViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, Shiftboy.V_WIDTH * 1.2f, Shiftboy.V_HEIGHT * 1.2f, new OrthographicCamera());

        this.stage = new Stage(this.viewport, this.game.sprites);

        if(this.game.soundtrack != null){
            this.game.stopSoundtrack();
        }

        // HERO ANIMATION
        this.loadAnimations = new getAnimations(this.game);
        // AssetManager.get throws if the file is not loaded yet, so the loading-screen map and the
        // line textures below must be loaded before this screen is built.
        this.loadAnimations.loadAnimations(this.game.getAssetManager().get(this.game.assetsGraphicDir + "tilesets/animations/ui-menu/tmx/loading-screen.tmx", TiledMap.class).getTileSets());
        this.heroIntroAnimation = this.loadAnimations.getTiledAnimation(this.loadAnimations.getAnimationId("loading-screen-idle"));

        this.heroAnimatedImage = new AnimatedImage(this.heroIntroAnimation, true);
        this.heroAnimatedImage.setPosition(this.viewport.getWorldWidth() / 2, this.viewport.getWorldHeight() / 2, Align.center);
        this.stage.addActor(this.heroAnimatedImage);

        // LOADING SCREEN LINES
        Texture leftLineTexture = this.game.getAssetManager().get(this.game.assetsGraphicDir + "ui/loadingscreen/LeftLine.png", Texture.class);
        this.leftLine = new Image(leftLineTexture);
        // The lines sit 960 scaled units left and right of centre and 3 scaled units above it, one
        // on each side of the hero.
        this.leftLine.setPosition(this.viewport.getWorldWidth() / 2 - 960f / Shiftboy.SCREEN_SCALE, this.viewport.getWorldHeight() / 2 + 3f / Shiftboy.SCREEN_SCALE, Align.center);
        this.stage.addActor(this.leftLine);

        Texture rightLineTexture = this.game.getAssetManager().get(this.game.assetsGraphicDir + "ui/loadingscreen/RightLine.png", Texture.class);
        this.rightLine = new Image(rightLineTexture);
        this.rightLine.setPosition(this.viewport.getWorldWidth() / 2 + 960f / Shiftboy.SCREEN_SCALE, this.viewport.getWorldHeight() / 2 + 3f / Shiftboy.SCREEN_SCALE, Align.center);
        this.stage.addActor(this.rightLine);

        // GALLERY ASSETS
        game.assetManager.load(game.assetsGraphicDir + "ui/gallery/background.jpg", Texture.class, this.game.textureParameter);
        game.assetManager.load(game.assetsGraphicDir + "ui/gallery/page.png", Texture.class, this.game.textureParameter);
        game.assetManager.load(game.assetsGraphicDir + "ui/gallery/page-active.png", Texture.class, this.game.textureParameter);
        game.assetManager.load(game.assetsGraphicDir + "ui/gallery/progress.png", Texture.class, this.game.textureParameter);
        game.assetManager.load(game.assetsGraphicDir + "ui/gallery/title.png", Texture.class, this.game.textureParameter);

        // GALLERY IMAGES
        for(UserGalleryImage userGalleryImage : game.db.userGalleryImages.galleryImages.values()){
            game.assetManager.load(game.assetsGraphicDir + "ui/gallery/Thumbnail" + game.db.getGalleryImage(userGalleryImage.id).file + ".jpg", Texture.class, this.game.textureParameter);
            game.assetManager.load(game.assetsGraphicDir + "ui/gallery/" + game.db.getGalleryImage(userGalleryImage.id).file + ".jpg", Texture.class, game.textureParameter);
        }

        // GALLERY ANIMATIONS MAP
        game.tiledFile = game.assetsGraphicDir + "tilesets/animations/ui-gallery/tmx/gallery.tmx";

        // ASSETS
        game.soundtrackFile = game.soundtrackMap;
        if(game.soundtrackMap != ""){
            game.assetManager.load(game.soundtrackMap, Music.class);
        }
        game.assetManager.load(game.tiledFile, TiledMap.class, this.game.tmxMapLoaderParameter);

        // Clearing these flags restarts the animation manager, whose finish flag render waits on
        // before setting filesLoad.
        game.animationsManager.loadFiles = false;
        game.animationsManager.finish = false;
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.actionTime += delta;

        if (!this.setScreen) {
            // DRAWING LOADING SCREEN
            this.stage.act();
            this.stage.draw();

            // assetManager.update() is evaluated first, so loading advances every frame. The
            // switch waits for all queued assets, the animation pass and minActionTime: assets and
            // animations ready after 0.4 s still wait until actionTime reaches 1 s.
            if(this.game.assetManager.update() && this.filesLoad && this.actionTime >= this.minActionTime) {
                this.setScreen = true;

                this.game.setScreen(new GalleryScreen(this.game));
                dispose();
            }else if(!this.filesLoad && this.game.assetManager.isLoaded(this.game.tiledFile)){
                this.game.animationsManager.update();
                if(this.game.animationsManager.finish){
                    this.filesLoad = true;
                }
            }
        }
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
        this.stage.dispose();
    }
}
