/*
 * Acts as a one-frame hand-off: on its first render it adds game.playTime to the current user
 * level's play time. It then either tears down the current map and returns to LoadMapScreen when
 * goToMenu is set, or opens a new PlayScreen.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.symetra.Shiftboy;

public class GameOverScreen implements Screen {
    private Shiftboy game;
    private boolean setScreen = false;

    public GameOverScreen(Shiftboy game) {
        this.game = game;
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        if (!this.setScreen) {
            this.setScreen = true;

            // ADD USER LEVEL PLAY TIME
            this.game.db.getUserLevel(game.userLevelId).playTime = this.game.db.getUserLevel(game.userLevelId).playTime + (int) this.game.playTime;

            if (this.game.goToMenu) {
                this.game.checkpointReset();

                // Clearing goToMenu and userLevelId and unloading the map, soundtrack and map
                // animations means the next LoadMapScreen starts without this level's assets.
                this.game.goToMenu = false;
                this.game.userLevelId = 0;
                // DISPOSE ALL ASSETS
                this.game.getAssetManager().unload(this.game.tiledFile);
                if (this.game.soundtrackFile != ""){
                    this.game.soundtrack = null;
                    this.game.getAssetManager().unload(this.game.soundtrackFile);
                }
                this.game.animationsManager.removeMapAnimations();

                this.game.stopUdpate = false;

                this.game.setScreen(new LoadMapScreen(this.game));
            } else {
                this.game.setScreen(new PlayScreen(this.game));
            }
            dispose();
        }

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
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

    }
}
