/*
 * Shows the logo while the database manager is created and the main menu's textures are queued.
 * Once minShowTime has passed and the cactus texture is loaded, it fades the stage out and opens
 * MainMenuScreen.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Shiftboy;
import com.symetra.Tools.DatabaseManager;

public class LoadMainMenuScreen implements Screen {
    public DatabaseManager db;

    private float minShowTime = 2;
    private float currentShowTime = 0;
    private boolean setScreen = false;

    private Shiftboy game;
    private Viewport viewport;
    public Stage stage;

    private Image background;


    public LoadMainMenuScreen(Shiftboy game){
        this.game = game;
        // Replaces game.db with a new DatabaseManager; the version check below already reads its
        // userInfo.
        this.game.db = new DatabaseManager(game);

        this.viewport = new ExtendViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, Shiftboy.V_WIDTH * 1.2f, Shiftboy.V_HEIGHT * 1.2f, new OrthographicCamera());

        this.stage = new Stage(this.viewport, this.game.sprites);

        Texture texture = this.game.getAssetManager().get(this.game.assetsGraphicDir + "ui/homescreen/MagicBoxLogo.png", Texture.class);
        // Linear filtering smooths the logo when the viewport scales it.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background = new Image(texture);
        background.setPosition(this.viewport.getWorldWidth() / 2, this.viewport.getWorldHeight() / 2, Align.center);
        this.stage.addActor(background);

        // IF THERE IS UPDATE AVAILABLE, LOAD UPDATE BACKGROUND IMAGE
        if(game.versionNumber / 100 != game.db.userInfo.gameVersionNumber / 100L){
            this.game.assetManager.load(this.game.assetsGraphicDir + "ui/homescreen/UpdateBackgroundImage.jpg" , Texture.class, this.game.textureParameter);
        }

        // LOAD CACTUSES FOR MAIN MENU SCREEN
        this.game.assetManager.load(this.game.assetsGraphicDir + "ui/homescreen/Cactuses.png", Texture.class, this.game.textureParameter);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //Draw magicBox
        this.stage.act();
        this.stage.draw();

        // CHECK FOR CONTINUING
        this.currentShowTime += delta;
        // Only the cactus texture is checked here; the update background queued in the constructor
        // is not waited for.
        if (!this.setScreen &&
                this.currentShowTime >= this.minShowTime &&
                this.game.assetManager.isLoaded(this.game.assetsGraphicDir + "ui/homescreen/Cactuses.png")) {
            // Set at once so the fade sequence is added only one time, while the stage keeps
            // acting and drawing during the 0.7 s fade.
            this.setScreen = true;

            // Actions.run fires after the fade ends, inside stage.act, and switches to the main
            // menu.
            this.stage.addAction(Actions.sequence(Actions.fadeOut(.7f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // GO TO MAIN MENU
                    game.setScreen(new MainMenuScreen(game));

                    dispose();
                }
            })));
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
