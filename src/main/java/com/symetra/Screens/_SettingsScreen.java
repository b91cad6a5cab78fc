/*
 * Builds a settings menu of buttons on a scene2d stage that toggle sound, soundtrack and sound
 * effects, unlock or reset level progress, and go back to the map screen. Each toggle writes its
 * new value into game.db.userInfo and saves it with updateUserDatabase, so the choice lasts beyond
 * the screen. Every click sound is played at buttonSoundVolume times sound times soundeffects, so
 * either setting at zero silences it. The widgets are built in show() rather than the constructor.
 * The Back action switches screens and disposes this one once, guarded by the setScreen flag.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.Level;
import com.symetra.Shiftboy;

public class _SettingsScreen implements Screen {
    protected Skin skin;
    protected Stage stage;
    private OrthographicCamera camera;
    private Shiftboy game;
    private Viewport viewport;

    /**
     * Set by the first Back fade action that runs; every later queued action sees it and does
     * nothing, so the screen is switched and disposed only once.
     */
    private boolean setScreen = false;

    public _SettingsScreen(Shiftboy game) {

        this.game = game;

        skin = new Skin(game.fileHandle.internal("uiskins/uiskin.json"));

        camera = new OrthographicCamera();
        // FitViewport keeps the V_WIDTH by V_HEIGHT world at a fixed aspect ratio and letterboxes
        // the rest of the window.
        viewport = new FitViewport(game.V_WIDTH, game.V_HEIGHT, camera);
        viewport.apply();

        // Centring the camera on half the viewport size puts world (0,0) at the bottom-left
        // corner, which the fill-parent table relies on.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        // The stage draws with the game's shared sprite batch instead of creating its own.
        stage = new Stage(viewport, game.sprites);

    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage); //Start taking input from the ui

        final Table table = new Table();
        table.setFillParent(true);
        table.top();

        // Each label starts from the stored value, so a sound level of 0 shows OFF and any
        // positive level shows ON.
        String soundText = game.db.userInfo.sound > 0 ? "Sound ON" : "Sound OFF";
        final TextButton soundButton = new TextButton(soundText, skin, "default");
        // Dividing by SCREEN_SCALE keeps text the same on-screen size; with SCREEN_SCALE 2 the
        // font scale is 1, with 1 it is 2.
        soundButton.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
        soundButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The click sound plays before the toggle, so it uses the old setting: turning
                // sound back on from 0 plays at volume 0.
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                if (game.db.userInfo.sound > 0) {
                    soundButton.setText("Sound OFF");
                    game.db.userInfo.sound = 0;
                } else {
                    soundButton.setText("Sound ON");
                    // Turning sound on restores startSoundVolume rather than the level it had
                    // before it was switched off.
                    game.db.userInfo.sound = game.startSoundVolume;
                }
                // The music volume is the product of the master sound level and the soundtrack
                // level, so it has to be recomputed whenever either one changes.
                game.soundtrack.setVolume(game.db.userInfo.sound * game.db.userInfo.soundtrack);
                // Writes userInfo back to storage so the toggle survives a restart.
                game.db.updateUserDatabase();
            }
        });

        String soundtrackText = game.db.userInfo.soundtrack > 0 ? "Soundtrack ON" : "Soundtrack OFF";
        final TextButton soundtrack = new TextButton(soundtrackText, skin, "default");
        soundtrack.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
        soundtrack.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                if (game.db.userInfo.soundtrack > 0) {
                    soundtrack.setText("Soundtrack OFF");
                    game.db.userInfo.soundtrack = 0;
                } else {
                    soundtrack.setText("Soundtrack ON");
                    // As with sound, re-enabling restores the game's start volume, not an earlier
                    // custom level.
                    game.db.userInfo.soundtrack = game.startSoundtrackVolume;
                }
                game.soundtrack.setVolume(game.db.userInfo.sound * game.db.userInfo.soundtrack);
                game.db.updateUserDatabase();
            }
        });

        String soundeffectsText = game.db.userInfo.soundeffects > 0 ? "Soundeffects ON" : "Soundeffects OFF";
        final TextButton soundeffects = new TextButton(soundeffectsText, skin, "default");
        soundeffects.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
        soundeffects.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                if (game.db.userInfo.soundeffects > 0) {
                    soundeffects.setText("Soundeffects OFF");
                    game.db.userInfo.soundeffects = 0;
                } else {
                    soundeffects.setText("Soundeffects ON");
                    // Sound effects act as an on/off multiplier of 1 or 0, and the music volume is
                    // not recomputed because that product does not include soundeffects.
                    game.db.userInfo.soundeffects = 1;
                }
                game.db.updateUserDatabase();
            }
        });

        final TextButton backButton = new TextButton("Back ", skin, "default");
        backButton.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
        backButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                // The whole stage fades out over half a second, and only then does the run action
                // change screens.
                stage.addAction(Actions.sequence(Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            public void run() {
                                if (!setScreen) {
                                    setScreen = true;
                                    game.setScreen(new LoadMapScreen(game));
                                    // Disposes this screen's skin once the map screen has replaced
                                    // it.
                                    dispose();
                                }
                            }
                        })
                ));
            }
        });

        // The button is always created, but it only gets a listener and a table cell on desktop,
        // so elsewhere it is never shown.
        final TextButton unlockButton = new TextButton("Unlock levels", skin, "default");
        if (game.isDesktop) {
            unlockButton.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
            unlockButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                    unlockLevels();
                }
            });
        }

        final TextButton resetButton = new TextButton("Reset progress", skin, "default");
        resetButton.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
        resetButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                // Progress is reset when the soundtrack is on or sound effects are off; with the
                // soundtrack off and sound effects on, the same click unlocks every level instead.
                if (game.db.userInfo.soundtrack != 0 || game.db.userInfo.soundeffects == 0) {
                    game.db.resetUserProgress();
                } else {
                    unlockLevels();
                }
            }
        });

        // Every button gets the same cell: CONTROLLER_SIZE wide, a quarter of that high, and
        // padding divided by SCREEN_SCALE so the spacing scales with the text.
        table.add(soundButton).size(game.CONTROLLER_SIZE, game.CONTROLLER_SIZE / 4).padTop(90 / game.SCREEN_SCALE).padRight(10 / game.SCREEN_SCALE);
        table.row();
        table.add(soundtrack).size(game.CONTROLLER_SIZE, game.CONTROLLER_SIZE / 4).padTop(90 / game.SCREEN_SCALE).padRight(10 / game.SCREEN_SCALE);
        table.row();
        table.add(soundeffects).size(game.CONTROLLER_SIZE, game.CONTROLLER_SIZE / 4).padTop(90 / game.SCREEN_SCALE).padRight(10 / game.SCREEN_SCALE);
        table.row();
        // This check matches the one that wired the unlock button, so the row exists only where
        // the button has a listener.
        if (game.isDesktop) {
            table.add(unlockButton).size(game.CONTROLLER_SIZE, game.CONTROLLER_SIZE / 4).padTop(90 / game.SCREEN_SCALE).padRight(10 / game.SCREEN_SCALE);
            table.row();
        }
        table.add(resetButton).size(game.CONTROLLER_SIZE, game.CONTROLLER_SIZE / 4).padTop(90 / game.SCREEN_SCALE).padRight(10 / game.SCREEN_SCALE);
        table.row();
        table.add(backButton).size(game.CONTROLLER_SIZE, game.CONTROLLER_SIZE / 4).padTop(90 / game.SCREEN_SCALE).padRight(10 / game.SCREEN_SCALE);

        stage.addActor(table);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Called every frame so that assets queued on the shared manager keep loading while this
        // screen is up.
        game.assetManager.update();

        stage.act(); //update stage
        stage.draw(); //draw stage regardless of what is in stage
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport is updated; the camera is then re-centred because the update can
        // change the camera's viewport size.
        viewport.update(width, height);

        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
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

    /**
     * Adds every level known to game.db.levels to the user's unlocked set, including ones that are
     * already there.
     */
    public void unlockLevels() {
        for (Level level: game.db.levels.level.values()) {
            game.db.addUserLevel(level.id);
        }
        // The level table is saved once after the loop rather than after each addition.
        game.db.updateUserLevelDatabase();
    }

    @Override
    public void dispose() {
        skin.dispose();
    }
}
