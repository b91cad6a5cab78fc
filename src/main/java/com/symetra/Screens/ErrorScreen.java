/*
 * Each frame clears the screen to black and draws one fixed message for the error code. It draws
 * through the game's shared sprite batch and its own FitViewport, so the text keeps the virtual
 * aspect ratio at any window size. The screen owns only its font; the batch belongs to the game.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Shiftboy;

/**
 * Tells the player which error stopped the game: 1 when the game files could not be set up, 2 when
 * there is no user. The assets and fonts may not exist, so it draws with libGDX's default font.
 */
public class ErrorScreen implements Screen {
    private final Shiftboy game;
    private final int errorType;
    private final Viewport viewport;
    private final BitmapFont font;

    public ErrorScreen(Shiftboy game, int errorType) {
        this.game = game;
        this.errorType = errorType;
        viewport = new FitViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, new OrthographicCamera());
        font = new BitmapFont();
        font.getData().setScale(3f);
    }

    public String getMessage() {
        // Codes 1 and 2 have their own text; any other code gives only its number, as "ERROR 3".
        if (errorType == 1) {
            return "ERROR 1\nTHE GAME FILES COULD NOT BE LOADED";
        } else if (errorType == 2) {
            return "ERROR 2\nNO USER IS SIGNED IN";
        }
        return "ERROR " + errorType;
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // apply() sets the GL viewport before the batch takes the camera's matrix; without it the
        // text lands in whatever viewport was set last.
        viewport.apply();
        game.sprites.setProjectionMatrix(viewport.getCamera().combined);
        game.sprites.begin();
        // The text is wrapped and centred in a box V_WIDTH wide. BitmapFont draws downward from y,
        // so starting one line height above the middle puts the two lines of codes 1 and 2 one
        // above and one below the centre.
        font.draw(game.sprites, getMessage(), 0, Shiftboy.V_HEIGHT / 2f + font.getLineHeight(), Shiftboy.V_WIDTH, Align.center, true);
        game.sprites.end();
    }

    @Override
    public void resize(int width, int height) {
        // true recentres the camera, so the virtual world's origin stays at the lower-left corner
        // after a resize.
        viewport.update(width, height, true);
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
        // Only the font is freed; game.sprites is left for the game to dispose.
        font.dispose();
    }
}
