/*
 * Builds and runs a slide-in side panel over the world map that shows a selected level's details
 * and starts or cancels it. The constructor builds every layout once, and `show` swaps their rows
 * into the three fixed cells of `innerTable` by index, picking them from the level type. `show`
 * and `hide` share `levelId` and `setScreen` as guards and slide the panel with scene2d actions.
 * The play button ends the world map and switches to a `LoadScreen`. The owner must call `update`
 * and `draw` each frame, `resize` on window changes and `dispose` at the end.
 */
package com.symetra.Widgets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Screens.LoadScreen;
import com.symetra.Screens.WorldMapScreen;
import com.symetra.Shiftboy;

public class RightMenu {

    /**
     * Set true once the play sequence starts, which blocks further play taps and any `hide` while
     * the screen change runs.
     */
    public boolean setScreen = false;

    /**
     * Id of the level now shown, or -1 when the panel is closed; `show` compares against it and
     * `hide` and play only act when it is above -1.
     */
    public int levelId = -1;

    /**
     * Level and soundtrack base names stored by `show` and turned into asset paths when play
     * finishes.
     */
    private String levelFile;
    private String soundtrackFile;
    private Shiftboy game;
    private WorldMapScreen worldMapScreen;

    // the camera
    public OrthographicCamera camera;
    // the extend viewort in order to support multiple resolutions
    public Viewport viewport;
    // the stage used to construct the hud
    public Stage stage;

    /**
     * Pressed-state animation shared by both close buttons through one style, so a tap on either
     * resets the same timer.
     */
    private ButtonAnimation closeButtonAnimation;

    public ImageButton closeBtn;

    /**
     * Second close button for the gate layout, because a scene2d actor can only sit in one table
     * at a time.
     */
    public ImageButton closeBtn2;
    public ImageButton closeBtn3;

    private ButtonAnimation playButtonAnimation;

    public ImageButton playBtn;

    // LAYOUT 1
    private Label levelLabel;
    /**
     * Title row: left bar image, level name, right bar image, with the bars expanding to centre
     * the name.
     */
    private Table levelRowTable;

    // LAYOUT 2
    private Label comicLabel;
    /**
     * Title row for the comic layout, using the end-style bar images and a smaller font.
     */
    private Table comicTitleRowTable;

    // LAYOUT 3
    // common level data
    private Table objectiveRowTable;
    /**
     * One label per difficulty so each keeps its own colour; `show` puts the right one into the
     * first cell of `objectiveRowTable`.
     */
    private Label difficultyLabelNormal;
    private Label difficultyLabelEasy;
    private Label difficultyLabelHard;
    private Label difficultyLabelInsane;
    private Label objectiveLabel;

    /**
     * Single-cell tables whose image `show` swaps between idle, completed and bonus variants; the
     * negative top padding pulls the image up under the objective text.
     */
    private Table objectiveBotsIdleTable;
    private Table objectiveRoboPartsTable;
    private Table objectiveFinishIdleTable;

    // skill row
    private Table skillRowTable;

    // comic
    private Table comicRowTable;

    // gate
    private Label gateLabel;
    // column
    private Table gateRowTable;

    // buttons
    private Table gateBtnRowTable;

    /**
     * Close and play buttons shared by the objective and comic layouts.
     */
    private Table btnRowTable;

    /**
     * Body of the objective layout: cell 0 holds the difficulty and objective text, cell 1 the
     * objective image table that `show` replaces, cell 2 the skill row.
     */
    public Table innerInnerTable;

    /**
     * The visible panel; its three cells (title, body, buttons) are the slots `show` fills, so
     * their order of creation must match the indices used there.
     */
    public Table innerTable;

    /**
     * Full-screen root that right-aligns `innerTable` against the top right of the stage.
     */
    public Table designTable;

	/**
	 * Builds the camera, stage, buttons and every layout once, leaving the panel hidden until
	 * `show` runs.
	 */
	public RightMenu(WorldMapScreen worldMapScreen, Shiftboy game) {
        super();
        this.game = game;
        this.worldMapScreen = worldMapScreen;

        // setup the camera
        this.camera = new OrthographicCamera();

        // setup the viewport
        this.viewport = new ExtendViewport(game.V_HEIGHT, game.V_HEIGHT, this.camera);

        // setup the stage using the viewport
        this.stage = new Stage(this.viewport, game.sprites);

        // apply the camera position
        this.camera.position.set(this.camera.viewportWidth / 2, this.camera.viewportHeight / 2, 0);
        // Centring the camera puts world (0,0) at the bottom-left corner of the viewport.
        this.camera.update();

        // down button
        closeButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-cancel-action")));

        // up button
        final ButtonAnimation closeButtonAnimationUp = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-cancel-idle")));

        // define the style
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        // Idle animation while released and action animation while pressed; the 1,-1 offset nudges
        // the image right and down on press.
        imageButtonStyle.up = closeButtonAnimationUp;
        imageButtonStyle.down = closeButtonAnimation;
        imageButtonStyle.pressedOffsetX = 1;
        imageButtonStyle.pressedOffsetY = -1;

        // create the button
        closeBtn = new ImageButton(imageButtonStyle);

        // add a listener
        closeBtn.addListener(new InputListener() {

            // Returning true claims the touch so scene2d sends the later `touchUp` for this
            // pointer to this listener.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Restarts the press animation, plays the decline sound scaled by the master,
                // sound and effects settings, then slides the panel out.
                closeButtonAnimation.resetActionTimer();
                game.buttonSoundDecline.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                hide();
                return true;
            }

            // Left empty on purpose; only `touchDown` acts.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        // create another version of the button
        closeBtn2 = new ImageButton(imageButtonStyle);

        // add a listener
        closeBtn2.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeButtonAnimation.resetActionTimer();
                game.buttonSoundDecline.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                hide();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        // down button
        playButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-play-action")));

        // up button
        final ButtonAnimation playButtonAnimationUp = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-play-idle")));

        // define the style
        ImageButton.ImageButtonStyle imageButtonStyle2 = new ImageButton.ImageButtonStyle();
        imageButtonStyle2.up = playButtonAnimationUp;
        imageButtonStyle2.down = playButtonAnimation;
        imageButtonStyle2.pressedOffsetX = 1;
        imageButtonStyle2.pressedOffsetY = -1;

        playBtn = new ImageButton(imageButtonStyle2);

        // add a listener
        playBtn.addListener(new InputListener() {

            // Guarded by an open panel and no play already running, so extra taps during the
            // transition queue nothing.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playButtonAnimation.resetActionTimer();
                if (levelId > -1 && !setScreen) {
                    game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                    setScreen = true;

                    // Timing lines up: the fade starts at 0.6s and ends at 0.9s, the same moment
                    // the panel slide (0.3 delay + 0.3 move + 0.3 delay) reaches the runnable.
                    worldMapScreen.fadeTable.addAction(Actions.sequence( Actions.delay(0.6f), Actions.fadeIn(0.3f) ));

                    // Slides the panel 1075/SCREEN_SCALE to the right, off screen, and then
                    // switches screens.
                    innerTable.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveBy(1075f/game.SCREEN_SCALE, 0, 0.3f), Actions.delay(0.3f), Actions.run(new Runnable() {

                        @Override
                        public void run() {

                            // The world map is disposed before the new screen is set; its
                            // `mapSoundtrackFile` field is still read below.
                            worldMapScreen.dispose();

                        // Example: levelFile "forest1" gives assetsGraphicDir +
                        // "prototypes/forest1.tmx"; the soundtrack becomes
                        // "audio/soundtrack/<name>.wav".
                        game.tiledFile = game.assetsGraphicDir + "prototypes/" + levelFile + ".tmx";

                        game.soundtrackFile = "audio/soundtrack/" + soundtrackFile + ".wav";

                        game.stopSoundtrack();
                        game.soundtrack = null;

                        // Unloads the map music only when the level uses a different track, so a
                        // shared track stays loaded in the asset manager.
                        if (!worldMapScreen.mapSoundtrackFile.equals(game.soundtrackFile))
                            game.getAssetManager().unload(worldMapScreen.mapSoundtrackFile);

                            // Stores the chosen level in the user record before the load screen
                            // takes over.
                            game.db.userInfo.selectedLevel = levelId;
                            game.db.updateUser();
                        game.setScreen(new LoadScreen(game, levelId));
                        }
                    })));
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        // Font parameter object created here but not passed to any call.
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

        // LAYOUT 1
        levelLabel = new Label("LEVEL 45", new Label.LabelStyle(game.font96, Color.WHITE));

        levelRowTable = new Table();
        // With expandX on both bar images and right/left alignment, the bars hug the label from
        // each side and the label stays centred.
        levelRowTable.add(game.rightMenuTitleBarLeftImage).expandX().right();
        levelRowTable.add(levelLabel).padLeft(20f/game.SCREEN_SCALE).padRight(20f/game.SCREEN_SCALE);
        levelRowTable.add(game.rightMenuTitleBarRightImage).expandX().left();

        // LAYOUT 2
        comicLabel = new Label("LEVEL 45", new Label.LabelStyle(game.font54, Color.WHITE));

        comicTitleRowTable = new Table();
        comicTitleRowTable.padTop(60f/game.SCREEN_SCALE);
        comicTitleRowTable.add(game.rightMenuTitleBarLeftImageEnd).expandX().right();
        comicTitleRowTable.add(comicLabel).padLeft(20f/game.SCREEN_SCALE).padRight(20f/game.SCREEN_SCALE);
        comicTitleRowTable.add(game.rightMenuTitleBarRightImageEnd).expandX().left();

        // LAYOUT 3
        // common
        objectiveRowTable = new Table();

        // Only the normal label starts with text, and it is the one first placed in the difficulty
        // cell.
        difficultyLabelNormal = new Label("Difficulty - Normal", new Label.LabelStyle(game.font54, game.blueColor));
        difficultyLabelEasy = new Label("", new Label.LabelStyle(game.font54, game.greenColor));
        difficultyLabelHard = new Label("", new Label.LabelStyle(game.font54, game.redColor));
        difficultyLabelInsane = new Label("", new Label.LabelStyle(game.font54, game.purpleColor));

        objectiveRowTable.add(difficultyLabelNormal).padTop(8f/game.SCREEN_SCALE);
        objectiveRowTable.row();

        objectiveLabel = new Label("", new Label.LabelStyle(game.font54, Color.WHITE));

        // Cell 1 of `objectiveRowTable`; cell 0 is the difficulty slot that `show` replaces.
        objectiveRowTable.add(objectiveLabel).padTop(60f/game.SCREEN_SCALE);

        // objective bots
        objectiveBotsIdleTable = new Table();
        objectiveBotsIdleTable.add(game.rightMenuObjectiveBotsIdleImage).expandX().padTop(-140f/game.SCREEN_SCALE).padLeft(40f/game.SCREEN_SCALE);

        // objective robo parts
        objectiveRoboPartsTable = new Table();
        objectiveRoboPartsTable.add(game.rightMenuObjectiveRoboPartsIdleImage).expandX().padTop(-140f/game.SCREEN_SCALE).padLeft(40f/game.SCREEN_SCALE);

        // objective finish idle table
        objectiveFinishIdleTable = new Table();
        objectiveFinishIdleTable.add(game.rightMenuObjectiveFinishIdleImage).expandX().padTop(-100f/game.SCREEN_SCALE).padLeft(40f/game.SCREEN_SCALE);

        // skills
        skillRowTable = new Table().padTop(-10f/game.SCREEN_SCALE);
        // The heading spans the three image columns of the two rows below it.
        skillRowTable.add(new Label("ACTIVE ABILITIES", new Label.LabelStyle(game.font54, Color.WHITE))).colspan(3).expandX().padTop(-80f/game.SCREEN_SCALE).padBottom(20f/game.SCREEN_SCALE);
        skillRowTable.row();
        // Children of this table in add order: 0 heading, 1–3 jump, dash disabled and stomp
        // disabled, 4–6 jump, dash active and stomp active. `show` toggles children 2/5 and 3/6 by
        // these indices.
        skillRowTable.add(game.rightMenuJumpActiveImage).expandX().right();
        skillRowTable.add(game.rightMenuDashDisabledImage).padLeft(55f/game.SCREEN_SCALE).padRight(55f/game.SCREEN_SCALE);
        skillRowTable.add(game.rightMenuStompDisabledImage).expandX().left();
        // The -110 top pad stacks the second row over the first, so each ability shows either its
        // disabled or its active image, whichever is visible.
        skillRowTable.row().padTop(-110f/game.SCREEN_SCALE);
        skillRowTable.add(game.rightMenuJumpActive2Image).expandX().right();
        skillRowTable.add(game.rightMenuDashActiveImage).padLeft(55f/game.SCREEN_SCALE).padRight(55f/game.SCREEN_SCALE);
        skillRowTable.add(game.rightMenuStompActiveImage).expandX().left();

        // comic
        comicRowTable = new Table();
        // Empty expanding cells on both sides centre the comic image.
        comicRowTable.add().expandX().right();
        comicRowTable.add(game.rightMenuComicElementImage).padTop(80f/game.SCREEN_SCALE);
        comicRowTable.add().expandX().left();

        // gate
        gateLabel = new Label("0", new Label.LabelStyle(game.font66, Color.WHITE));

        gateRowTable = new Table();
        // This pad is a raw 30, not divided by SCREEN_SCALE like the others.
        gateRowTable.add(new Label("COLLECT TROPHIES TO UNLOCK THIS GATE", new Label.LabelStyle(game.font54, Color.WHITE))).expandX().padTop(30);
        gateRowTable.row();
        gateRowTable.add(game.rightMenuGateImageImage).padTop(20f/game.SCREEN_SCALE);
        gateRowTable.row();
        // The -250 top pad draws the trophy count on top of the gate image.
        gateRowTable.add(gateLabel).expandX().padTop(-250f/game.SCREEN_SCALE);

        // btn layout gate
        gateBtnRowTable = new Table().padTop(30f/game.SCREEN_SCALE);
        // Each button is 236x226 units divided by SCREEN_SCALE, with 10 units of padding.
        gateBtnRowTable.add(closeBtn2).size(236f/game.SCREEN_SCALE, 226f/game.SCREEN_SCALE).pad(10f/game.SCREEN_SCALE);

        // btn layout
        btnRowTable = new Table().padTop(40f/game.SCREEN_SCALE);
        btnRowTable.add(closeBtn).size(236f/game.SCREEN_SCALE, 226f/game.SCREEN_SCALE).pad(10f/game.SCREEN_SCALE);
        btnRowTable.add(playBtn).size(236f/game.SCREEN_SCALE, 226f/game.SCREEN_SCALE).pad(10f/game.SCREEN_SCALE);

        innerInnerTable = new Table();
        innerInnerTable.row();
        innerInnerTable.add(objectiveRowTable).expandX();
        innerInnerTable.row();
        innerInnerTable.add(objectiveBotsIdleTable).expandX();
        // Pulls the skill row 25 units up toward the objective image.
        innerInnerTable.row().padTop(-25f/game.SCREEN_SCALE);
        innerInnerTable.add(skillRowTable).expandX();

        // the table setup
        innerTable = new Table();
        innerTable.align(Align.topLeft);
        innerTable.padLeft(45f/game.SCREEN_SCALE);
        innerTable.padTop(45f/game.SCREEN_SCALE);
        innerTable.setBackground(game.rightMenuUIFrameImage);

        innerTable.add(levelRowTable).expandX();
        innerTable.row().padTop(-10f/game.SCREEN_SCALE);
        // Empty placeholder so that cell 1 exists for `show` to fill with a body layout.
        innerTable.add().expandX();
        innerTable.row();
        innerTable.add(btnRowTable).expandX();

        // Hidden at start; `show` makes it visible only after moving it off screen.
        innerTable.setVisible(false);

        designTable = new Table();
        designTable.align(Align.right);
        // Filling the stage lets the right alignment place the panel at the screen edge whatever
        // the viewport width.
        designTable.setFillParent(true);
        designTable.row().expandX();
        designTable.add(innerTable).right().top().expandX();

        this.stage.addActor(designTable);
	}

    /**
     * Fills and slides in the panel for a level. Nothing happens if that level is already shown,
     * which keeps a second tap from restarting the slide-in.
     */
    public void show(
            int levelId,
            int levelType, // level type
            String levelFile, //file
            String soundtrackFile,
            int objectiveCount, //number of objectives
            String title, //level name
            boolean stompActive,
            boolean dashActive,
            boolean jumpActive,
            int difficulty
        ) {

        // Taking over input with the stage stops the world map from getting touches while the
        // panel is open.
        if (levelId != this.levelId) {
            Gdx.input.setInputProcessor(this.stage);

            this.levelId = levelId;
            this.levelFile = levelFile;
            this.soundtrackFile = soundtrackFile;

            this.levelLabel.setText(title);

        // Types 1, 4, 5 and 6 use the objective layout, type 3 the gate layout, and every other
        // type the comic layout.
        if (levelType == 1 || levelType == 4 || levelType == 5 || levelType == 6) {
            this.innerTable.getCells().get(0).setActor(levelRowTable);
            this.innerTable.getCells().get(1).setActor(innerInnerTable);
            this.innerTable.getCells().get(2).setActor(btnRowTable);

            // objective
            if (objectiveCount == 0) {
                // Zero objectives means a reach-the-finish level; its image shows completed once
                // `successfulObjectiveTry` is above 0.
                this.innerInnerTable.getCells().get(1).setActor(objectiveFinishIdleTable);
                if (game.db.getUserLevel(levelId).successfulObjectiveTry > 0)
                    this.objectiveFinishIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveFinishCompletedImage);
                else
                    this.objectiveFinishIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveFinishIdleImage);
                this.objectiveLabel.setText("FINISH LINE");
            }
            else if (levelType != 4 && levelType != 5 && levelType != 6) {
                // Only type 1 gets here, since the condition excludes 4–6; the image picks the
                // bonus set when the level is marked bonus, then completed or idle.
                this.innerInnerTable.getCells().get(1).setActor(objectiveBotsIdleTable);
                if (game.db.getLevel(levelId).bonus) {
                    if (game.db.getUserLevel(levelId).successfulObjectiveTry > 0)
                        this.objectiveBotsIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveBotsCompletedImageBonus);
                    else
                        this.objectiveBotsIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveBotsIdleImageBonus);
                }
                else {
                    if (game.db.getUserLevel(levelId).successfulObjectiveTry > 0)
                        this.objectiveBotsIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveBotsCompletedImage);
                    else
                        this.objectiveBotsIdleTable.getCells().get(0).setActor(game.rightMenuObjectiveBotsIdleImage);
                }
                // Example: objectiveCount 12 shows "COLLECT 12 BATTERIES".
                this.objectiveLabel.setText("COLLECT " + objectiveCount + " BATTERIES");
            }
            else {
                // Types 4, 5 and 6 with objectives count parts, using the same bonus/completed
                // choice as batteries.
                this.innerInnerTable.getCells().get(1).setActor(objectiveRoboPartsTable);

                if (game.db.getLevel(levelId).bonus) {
                    if (game.db.getUserLevel(levelId).successfulObjectiveTry > 0)
                        this.objectiveRoboPartsTable.getCells().get(0).setActor(game.rightMenuObjectiveRoboPartsCompletedImageBonus);
                    else
                        this.objectiveRoboPartsTable.getCells().get(0).setActor(game.rightMenuObjectiveRoboPartsIdleImageBonus);
                }
                else {
                    if (game.db.getUserLevel(levelId).successfulObjectiveTry > 0)
                        this.objectiveRoboPartsTable.getCells().get(0).setActor(game.rightMenuObjectiveRoboPartsCompletedImage);
                    else
                        this.objectiveRoboPartsTable.getCells().get(0).setActor(game.rightMenuObjectiveRoboPartsIdleImage);
                }
                this.objectiveLabel.setText("COLLECT " + objectiveCount + " PARTS");
            }

            // skills
            // dash
            this.skillRowTable.getChildren().get(2).setVisible(!dashActive);
            // Exactly one of each disabled/active pair stays visible; both jump images are left as
            // they are.
            this.skillRowTable.getChildren().get(5).setVisible(dashActive);

            // stomp
            this.skillRowTable.getChildren().get(3).setVisible(!stompActive);
            this.skillRowTable.getChildren().get(6).setVisible(stompActive);

        }
        else if (levelType == 3) {
            // For a gate, objectiveCount is the trophy number drawn over the gate image.
            this.gateLabel.setText("" + objectiveCount);
            this.innerTable.getCells().get(0).setActor(levelRowTable);
            this.innerTable.getCells().get(1).setActor(gateRowTable);
            this.innerTable.getCells().get(2).setActor(gateBtnRowTable);
        }
        else {
            // Comic levels reuse the title for their own label and keep the play button row.
            this.comicLabel.setText(title);
            this.innerTable.getCells().get(0).setActor(comicTitleRowTable);
            this.innerTable.getCells().get(1).setActor(comicRowTable);
            this.innerTable.getCells().get(2).setActor(btnRowTable);
        }

        // difficulty
        if (difficulty == 1) {
            // Difficulty 1 is easy, 2 normal, 3 hard, and any other value, 0 included, falls to
            // insane. The cell is set for every level type but only shows in the objective layout.
            this.difficultyLabelEasy.setText("Difficulty - Easy");
            this.objectiveRowTable.getCells().get(0).setActor(difficultyLabelEasy);
        }
        else if (difficulty == 2) {
            this.difficultyLabelNormal.setText("Difficulty - Normal");
            this.objectiveRowTable.getCells().get(0).setActor(difficultyLabelNormal);
        }
        else if (difficulty == 3) {
            this.difficultyLabelHard.setText("Difficulty - Hard");
            this.objectiveRowTable.getCells().get(0).setActor(difficultyLabelHard);
        }
        else {
            this.difficultyLabelInsane.setText("Difficulty - Insane");
            this.objectiveRowTable.getCells().get(0).setActor(difficultyLabelInsane);
        }

        // move the panel off screen, make it visible and slide it in
        this.innerTable.addAction(sequence(delay(0f), moveBy(1080f/game.SCREEN_SCALE, 0, 0f), visible(true), moveBy(-1075f/game.SCREEN_SCALE, 0, 0.3f)));
        }
    }

    /**
     * Slides the panel out and hands input back to the world map, unless nothing is shown or play
     * has started.
     */
    public void hide() {
        // Sets `levelId` to -1 at once, so a new `show`, even for the same level, works without
        // waiting for the animation.
        if (this.levelId > -1 && !this.setScreen) {
            this.levelId = -1;
            // Moves +1075 over 0.3s after a 0.3s delay, then hides and jumps back by -1080.
            // Together with the +1080 / -1075 of `show`, this returns the panel to its layout
            // position after each open and close.
            this.innerTable.addAction(sequence(delay(0.3f), moveBy(1075f/game.SCREEN_SCALE, 0, 0.3f), visible(false), moveBy(-1080f/game.SCREEN_SCALE, 0, 0f), run(new Runnable() {

                @Override
                public void run() {
                    // Runs only after the slide-out ends, about 0.6s later, so the world map gets
                    // no input while the panel is still moving.
                    Gdx.input.setInputProcessor(worldMapScreen.inputMultiplexer);
                    worldMapScreen.setScreen = false;
                    worldMapScreen.rightMenuShow = false;
                }
            })));
        }
    }

    /**
     * Advances the press animations by dt, and `stage.act()` uses the frame delta to run the slide
     * and fade actions; without it no panel motion or screen change would happen.
     */
    public void update(float dt) {
        this.closeButtonAnimation.update(dt);
        this.playButtonAnimation.update(dt);
        this.stage.act();
    }

    /**
     * The viewport resize changes the camera's viewport size, so the camera has to be centred
     * again to keep the origin at the bottom-left.
     */
    public void resize(int width, int height) {
        // Update the viewport
        this.viewport.update(width, height);
        // Apply the camera position
        this.camera.position.set(this.camera.viewportWidth / 2, this.camera.viewportHeight / 2, 0);
        this.camera.update();
    }

    /**
     * Draws the panel with the stage's batch, which is the shared `game.sprites`.
     */
    public void draw() {
        this.stage.draw();
    }

    /**
     * Releases only the stage; the images, fonts and sounds come from the game object and are not
     * freed here.
     */
    public void dispose() {
        this.stage.dispose();
    }

}
