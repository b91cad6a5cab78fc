/*
 * Shows a world-map menu with one button per level, sorted and laid out seven to a row, followed
 * by Settings and Discord buttons and a trophy count. Locked levels get a lock colour and no
 * listener. Clicking an unlocked level passes that level's data to rightMenu.show, and Discord
 * opens bigRightMenu. render() draws the main stage and then each menu's own stage once its ready
 * timer passes half a second, and resize() and dispose() pass their calls on to whichever menus
 * exist. The constructor takes input, makes sure the user-level table exists and starts the map
 * soundtrack, and dispose unloads the map file captured at that point.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.Level;
import com.symetra.Shiftboy;
import com.symetra.Widgets.BigRightMenu;
import com.symetra.Widgets.RightMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class _WorldMapScreen implements Screen {
    protected Skin skin;
    public Stage stage;
    public Table fadeTable;
    private Texture fadeTexture;
    private OrthographicCamera camera;
    private Viewport viewport;
    private Shiftboy game;
    private String buttonName;

    /**
     * Copied from the game at construction time, so dispose unloads the map that was current when
     * the screen opened, even if game.tiledFile changes afterwards.
     */
    public String mapTiledFile;
    public String mapSoundtrackFile, mapSoundtrackFileLoop;
    private boolean setScreen = false;

    /**
     * Counts type 1 levels that have a positive objective; it is incremented while show builds the
     * buttons.
     */
    private int maxCupCount;
    private RightMenu rightMenu;
    /**
     * Seconds since the screen started, advanced in render; clicks on level or Discord buttons are
     * ignored until the matching timer passes 0.5.
     */
    private float rightMenuReadyTimer = 0;
    private BigRightMenu bigRightMenu;
    private float bigRightMenuReadyTimer = 0;

    public _WorldMapScreen(Shiftboy game) {
        this.game = game;

        skin = new Skin(game.fileHandle.internal("uiskins/uiskin.json"));

        camera = new OrthographicCamera();
        viewport = new ExtendViewport(game.V_WIDTH, game.V_HEIGHT, camera);

        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        stage = new Stage(viewport, game.sprites);

        // Creates the user-level records if checkUserLevels reports they are missing, before show
        // queries them for each button.
        if (!game.db.checkUserLevels()) {
            game.db.initUserLevelDatabaase();
        }

        // The input processor is set in the constructor here, unlike the settings screen, which
        // sets it in show.
        Gdx.input.setInputProcessor(stage); //Start taking input from the ui

        mapTiledFile = game.tiledFile;
        mapSoundtrackFile = game.soundtrackFile;
        mapSoundtrackFileLoop = game.soundtrackFileLoop;

        game.setSoundtrack(mapSoundtrackFile);
    }

    @Override
    public void show() {
        final Table table = new Table();
        table.setFillParent(true);

        Collection<Level> valueSet = game.db.levels.level.values();
        ArrayList<Level> levelArrayList = new ArrayList<>(valueSet);
        // Sorting relies on Level's natural ordering, so the button order follows compareTo rather
        // than the map's iteration order.
        Collections.sort(levelArrayList);

        final float buttonHeight = game.CONTROLLER_SIZE / 3;

        // counts level buttons so a new row starts after every seventh
        int buttonCount = 0;
        for(final Level level: levelArrayList) {
            buttonCount++;
            // keep only the part of level.name after its last space
            buttonName = level.name;
            // For a name such as "World 1-3" this keeps "1-3"; with no space, lastIndexOf gives
            // -1, so the whole name is kept.
            buttonName = buttonName.substring(buttonName.lastIndexOf(" ") + 1);
            if (!game.db.checkUserLevel(level.id)) buttonName += " (L)";

            final TextButton levelButton = new TextButton(buttonName, skin, "default");
            levelButton.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
            // Locked buttons are tinted; unlocked ones get the ready colours once an objective has
            // been met, hard colours if they are bonus levels not yet met, and the skin's default
            // colours otherwise.
            if (!game.db.checkUserLevel(level.id)) {
                levelButton.setColor(game.lockLevelBoxColor);
                levelButton.getLabel().setColor(game.lockLevelBoxColor);
            } else {
                if (game.db.getUserLevel(level.id).successfulObjectiveTry != 0) {
                    levelButton.setColor(game.readyLevelBoxColor);
                    levelButton.getLabel().setColor(game.readyLevelTextColor);

                } else if (level.bonus) {
                    levelButton.setColor(game.hardLevelBoxColor);
                    levelButton.getLabel().setColor(game.hardLevelTextColor);
                }
            }
            if (level.type == 1 && level.objective > 0) maxCupCount++;
            if (game.db.checkUserLevel(level.id)) {
                // The level's fields are copied into final locals so the listener can capture the
                // values taken at the time show runs.
                final int levelId = level.id;
                final int type = level.type;
                final String levelFile = level.file;
                final String soundtrackFile = level.soundtrack;
                final int objective = level.objective;
                final String levelName = level.name;
                final boolean slideBtn = level.slide_btn;
                final boolean dashBtn = level.dash_btn;
                final boolean fuelLeak = level.fuel_leak;
                final int difficulty = level.difficulty;

                levelButton.addListener(new ClickListener()
                {
                    @Override
                    public void clicked(InputEvent event, float x, float y)
                    {
                        // This click gate shares its timer with render, which only starts drawing
                        // rightMenu after the same half second.
                        if (rightMenuReadyTimer > 0.5f) {
                            game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                            rightMenu.show(
                                    levelId,
                                    type,
                                    levelFile,
                                    soundtrackFile,
                                    objective,
                                    levelName,
                                    slideBtn,
                                    dashBtn,
                                    fuelLeak,
                                    difficulty
                            );
                        }
                    }
                });
            }
            // Button width is SQUARE_SIZE*50/16, and the height is a third of CONTROLLER_SIZE, set
            // in buttonHeight above.
            table.add(levelButton).size(game.SQUARE_SIZE*50/16, buttonHeight)
                    .padTop(10 / game.SCREEN_SCALE).padLeft(5 / game.SCREEN_SCALE).padRight(5 / game.SCREEN_SCALE);
            // With 16 levels, rows end after buttons 7 and 14, leaving buttons 15 and 16 in an
            // open row.
            if (buttonCount % 7 == 0) {
                table.row();
            }
        }
        // Closes a partial last row, as in the 16-level case; with exactly 14 levels the loop has
        // already ended the row, so no empty row is added.
        if (buttonCount % 7 != 0) {
            table.row();
        }

        final TextButton settingsButton = new TextButton("Settings", skin, "default");
        settingsButton.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
        settingsButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                // The fade and guarded screen switch work as in the settings screen's Back button:
                // only the first completed action switches to settings and disposes this screen.
                stage.addAction(Actions.sequence(Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            public void run() {
                                if (!setScreen) {
                                    setScreen = true;
                                    game.setScreen(new _SettingsScreen(game));
                                    dispose();
                                }
                            }
                        })
                ));
            }
        });

        final TextButton discordButton = new TextButton("Discord", skin, "default");
        discordButton.getLabel().setFontScale(2.0f / game.SCREEN_SCALE, 2.0f / game.SCREEN_SCALE);
        discordButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (bigRightMenuReadyTimer > 0.5f) {
                    game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                    bigRightMenu.show();
                }
            }
        });

        table.add(settingsButton).size(game.SQUARE_SIZE*50/16, buttonHeight).padTop(50 / game.SCREEN_SCALE);
        table.add(discordButton).size(game.SQUARE_SIZE*50/16, buttonHeight).padTop(50 / game.SCREEN_SCALE);
        // The trophy label reads userInfo.cupCount once, so the number shown does not change until
        // show runs again.
        table.add(new Label("COLLECTED TROPHIES: " + game.db.userInfo.cupCount, new Label.LabelStyle(game.font54, Color.WHITE))).colspan(6).padTop(70 / game.SCREEN_SCALE);

        table.row(); //opens a new row where the next element will be placed on new row

        stage.addActor(table); //add table to stage

        // The stage alpha is set to 0 and then raised over 0.7 seconds, so the map fades in on
        // entry.
        stage.addAction(Actions.sequence(Actions.alpha(0f), Actions.fadeIn(0.7f)));

        //black fadeout table
        fadeTable = new Table();
        fadeTable.setFillParent(true);

        // A single black pixel is stretched by the fill-parent table into a full-screen black
        // overlay.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0, 0, 0, 1f));
        pixmap.fill();

        fadeTexture = new Texture(pixmap);
        // The pixels have already been uploaded into fadeTexture, so the pixmap can be freed; the
        // texture itself is kept for dispose.
        pixmap.dispose();

        TextureRegionDrawable block = new TextureRegionDrawable(new TextureRegion(fadeTexture));

        fadeTable.setBackground(block);

        stage.addActor(fadeTable);
        // The overlay is added last, so it sits above the buttons while it fades out over 0.3
        // seconds.
        fadeTable.addAction(Actions.fadeOut(0.3f));
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.assetManager.update();

        // Each stage applies its own viewport before drawing, because the menus apply theirs later
        // in the frame and the last one applied would otherwise carry over to the next frame.
        stage.getViewport().apply();
        stage.act(); //update stage
        stage.draw(); //draw stage regardless of what is in stage

        // Once the timer passes 0.5 and the menu exists, the menu is updated and drawn each frame
        // and the timer stops advancing; until then every frame adds delta.
        if (rightMenuReadyTimer > 0.5f && rightMenu != null) {
            rightMenu.stage.getViewport().apply();
            rightMenu.update(delta);
            rightMenu.draw();
        } else if (rightMenuReadyTimer > 0.2f && rightMenu == null) {
            rightMenuReadyTimer += delta;
        } else {
            rightMenuReadyTimer += delta;
        }

        // The Discord menu uses the same timing rule with its own timer.
        if (bigRightMenuReadyTimer > 0.5f && bigRightMenu != null) {
            bigRightMenu.stage.getViewport().apply();
            bigRightMenu.update(delta);
            bigRightMenu.draw();
        } else if (bigRightMenuReadyTimer > 0.2f && bigRightMenu == null) {
            bigRightMenuReadyTimer += delta;
        } else {
            bigRightMenuReadyTimer += delta;
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);

        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        // The menus are resized only if they exist, since a null menu has nothing to resize.
        if (rightMenu != null) {
            rightMenu.resize(width, height);
        }
        if (bigRightMenu != null) {
            bigRightMenu.resize(width, height);
        }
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
        // Unloads the map file recorded in the constructor from the asset manager and removes the
        // map animations before freeing this screen's own resources.
        game.getAssetManager().unload(mapTiledFile);
        game.animationsManager.removeMapAnimations();
        skin.dispose();
        if (rightMenu != null) {
            rightMenu.dispose();
        }
        if (bigRightMenu != null) {
            bigRightMenu.dispose();
        }
        // Frees the overlay texture that show created from the pixmap.
        fadeTexture.dispose();
    }
}
