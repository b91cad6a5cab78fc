/*
 * Builds and runs the end-of-level results panel: a framed table that slides in from the right,
 * showing the level name, difficulty, objective count, a result animation, the hero's abilities
 * and replay/next buttons, over a black full-screen overlay used for fading out. The constructor
 * reads the current level through game.db.getLevel(game.userLevelId), so that id must be set
 * before construction. show() is called once when the level ends: it takes over input, animates
 * the panel in, then writes attempt counts, play time, first-success markers and newly unlocked
 * levels to game.db, and sends an attempt record when a uid is present. update(delta) must run
 * each frame to advance button animations and stage actions; draw(), resize() and dispose() mirror
 * the usual screen lifecycle. The cancel and buy handlers put the abilities and button rows back
 * into the two swappable rows, and buying completes the objective through successfulObjective().
 */
package com.symetra.Widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.GalleryImage;
import com.symetra.Database.Level;
import com.symetra.Database.UserLevelAttempt;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.AnimatedImage;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class EndRightMenu {

    /**
     * show() runs only while this is false and sets it to true, so further calls do nothing.
     */
    public boolean visible = false;
    public boolean visibleOnCamera = false;
    /**
     * Sound volumes are multiplied by the user's sound and sound-effects settings, so a zero in
     * either setting mutes the sound.
     */
    private float totalFailObjectiveSoundVolume = 0.4f;
    private float endGoalObjectiveSoundVolume = 0.4f;
    /**
     * Set in show() only when every objective item was collected; it is what triggers
     * gateUnlock().
     */
    private boolean successfulObjectiveTry = false;
    /**
     * True from the start of show() until the stats have been saved at the end of the slide-in; a
     * successful purchase also clears it.
     */
    public boolean inAction = false;
    /**
     * Attempt type sent with the attempt record: stays 3 on a failed objective, becomes 4 when the
     * level counts as completed.
     */
    private int userLevelAttemptType = 3;
    /**
     * Checkpoint token price when the run started from a checkpoint, otherwise 0.
     */
    private int userLevelAttemptTokenPrice = 0;
    /**
     * When true at the end of show(), the info bar's token table is faded in; the cancel and buy
     * handlers clear it.
     */
    private boolean haveBuyObjective = false;

    private Shiftboy game;
    private PlayScreen playScreen;
    public OrthographicCamera camera;
    public Viewport viewport;
    public Stage stage;

    /**
     * Each button has an "action" animation as its pressed drawable, reset on touch so it starts
     * from its first frame, and an "idle" animation as its up drawable.
     */
    private ButtonAnimation playButtonAnimation;
    public ImageButton playBtn;
    private ButtonAnimation mapButtonAnimation;
    public ImageButton mapBtn;
    private Label levelLabel;
    private Label objectiveLabel;

    private Table objectiveBotsIdleTable;
    /**
     * Fail animation is only loaded on levels with an objective; goalAnimatedImage starts inactive
     * and is switched to fail or success in show().
     */
    private Animation goalFailAnimation;
    private AnimatedImage goalAnimatedImage;
    private Animation goalSuccessAnimation;

    private Table skillRowTable;
    private Table btnRowTable;

    private ButtonAnimation cancelBuyObjectiveButtonAnimation;
    public ImageButton cancelBuyObjectiveBtn;
    private ButtonAnimation buyObjectiveButtonAnimation;
    public ImageButton buyObjectiveBtn;

    private Table buyObjectiveRowTable;
    private Table btnBuyObjectiveRowTable;

    //rows whose content can be swapped
    private Table innerTableRow3;
    /**
     * Both swappable rows hold a single cell at index 0; the cancel and buy handlers put
     * skillRowTable and btnRowTable back into it with setActor.
     */
    private Table innerTableRow4;

    /**
     * innerTable is the sliding framed panel, designTable the full-stage table that pins it to the
     * top right, and fadeTable a black overlay drawn above both.
     */
    public Table innerTable;
    public Table designTable;
    public Table fadeTable;
    /**
     * One-pixel black texture owned by this menu and released in dispose().
     */
    private Texture fadeTexture;

    /**
     * The stage draws with the shared game.sprites batch, so disposing this stage does not dispose
     * that batch.
     */
    public EndRightMenu(PlayScreen playScreen, Shiftboy game){
        this.game = game;
        this.playScreen = playScreen;
        camera = new OrthographicCamera();
        // Uses V_HEIGHT as both minimum width and height, so the world is at least V_HEIGHT square
        // and extends along the longer screen side.
        viewport = new ExtendViewport(Shiftboy.V_HEIGHT, Shiftboy.V_HEIGHT, camera);
        stage = new Stage(viewport, game.sprites);

        playButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-replay-action")));
        ButtonAnimation playButtonAnimation2 = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-replay-idle")));

        ImageButton.ImageButtonStyle playBtnStyle = new ImageButton.ImageButtonStyle();
        playBtnStyle.up = playButtonAnimation2;
        playBtnStyle.down = playButtonAnimation;
        // While pressed, the button image shifts 1 unit right and 1 unit down.
        playBtnStyle.pressedOffsetX = 1;
        playBtnStyle.pressedOffsetY = -1;
        playBtn = new ImageButton(playBtnStyle);

        playBtn.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playButtonAnimation.resetActionTimer();
                // Button click volume scaled by both user sound settings.
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                // Timing: the panel waits 0.3s, slides right by 1075/SCREEN_SCALE over 0.3s, then
                // waits 0.3s; the overlay starts fading in at 0.6s and is fully black at 0.9s, the
                // same moment the runnable switches screens.
                fadeTable.addAction(sequence(delay(.6f), fadeIn(.3f)));
                innerTable.addAction(sequence(delay(.3f), moveBy(1075 / Shiftboy.SCREEN_SCALE, 0, .3f), delay(.3f),
                    run(new Runnable(){
                        @Override
                        public void run() {
                            // Requests a new screen for a replay with repeat and tutorialCheck
                            // cleared and checkpoint state reset.
                            game.newScreen = true;
                            game.repeat = false;
                            game.tutorialCheck = false;
                            game.checkpointReset();
                        }
                    })));
                // Returning true claims the touch so the listener also receives the matching
                // touchUp, which does nothing here.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        mapButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-next-action")));
        ButtonAnimation mapButtonAnimation2 = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-next-idle")));

        ImageButton.ImageButtonStyle mapBtnStyle = new ImageButton.ImageButtonStyle();
        mapBtnStyle.up = mapButtonAnimation2;
        mapBtnStyle.down = mapButtonAnimation;
        mapBtnStyle.pressedOffsetX = 1;
        mapBtnStyle.pressedOffsetY = -1;
        mapBtn = new ImageButton(mapBtnStyle);

        mapBtn.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                mapButtonAnimation.resetActionTimer();
                game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                // Same 0.9s slide-out and fade as the replay button, so the screen switch happens
                // behind a fully black overlay.
                fadeTable.addAction(sequence(delay(.6f), fadeIn(.3f)));
                innerTable.addAction(sequence(delay(.3f), moveBy(1075 / Shiftboy.SCREEN_SCALE, 0, .3f), delay(.3f),
                    run(new Runnable(){
                        @Override
                        public void run() {
                            game.newScreen = true;
                            // Unlike replay, this stops the soundtrack and sets goToMenu before
                            // the new screen is requested.
                            game.stopSoundtrack();
                            game.goToMenu = true;
                            game.repeat = false;
                        }
                    })));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        Label.LabelStyle levelLabelStyle = new Label.LabelStyle(); //create style
        levelLabelStyle.font = game.font96; //passing some font to the label style
        levelLabelStyle.fontColor = Color.WHITE;
        //level title
        levelLabel = new Label(game.db.getLevel(game.userLevelId).name, levelLabelStyle);

        //create left-middle-right table for title
        Table titleTable = new Table();
        // The two title-bar images expand and hug the label from each side (right and left
        // aligned), which keeps the level name centred between them.
        titleTable.add(game.rightMenuTitleBarLeftImageEnd).expandX().right();
        titleTable.add(levelLabel).padLeft(20 / Shiftboy.SCREEN_SCALE).padRight(20 / Shiftboy.SCREEN_SCALE);
        titleTable.add(game.rightMenuTitleBarRightImageEnd).expandX().left();

        //create difficulty table
        Table difficultyTable = new Table();

        objectiveLabel = new Label("", new Label.LabelStyle(game.font54, Color.WHITE));
        //decide difficulty title and color depending on level difficulty
        if (game.db.getLevel(game.userLevelId).difficulty == 1){
            difficultyTable.add(new Label("Difficulty - Easy", new Label.LabelStyle(game.font54, game.greenColor))).padTop(8 / Shiftboy.SCREEN_SCALE);
        }else if (game.db.getLevel(game.userLevelId).difficulty == 2){
            difficultyTable.add(new Label("Difficulty - Normal", new Label.LabelStyle(game.font54, game.blueColor))).padTop(8 / Shiftboy.SCREEN_SCALE);
        }else if (game.db.getLevel(game.userLevelId).difficulty == 3){
            difficultyTable.add(new Label("Difficulty - Hard", new Label.LabelStyle(game.font54, game.redColor))).padTop(8 / Shiftboy.SCREEN_SCALE);
        }else {
            difficultyTable.add(new Label("Difficulty - Insane", new Label.LabelStyle(game.font54, game.purpleColor))).padTop(8 / Shiftboy.SCREEN_SCALE);
        }

        difficultyTable.row();
        // Starts empty; filled with the collected count in show() or with the finish-line text for
        // levels without an objective.
        difficultyTable.add(objectiveLabel).padTop(60 / Shiftboy.SCREEN_SCALE);

        //create table for the objective result animation
        //fail
        objectiveBotsIdleTable = new Table();
        // Levels with an objective start the image on the fail animation and keep the success
        // animation for later swapping; other levels only need the success animation.
        if (game.db.getLevel(game.userLevelId).objective > 0){
            goalFailAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("objective-fail"));
            goalAnimatedImage = new AnimatedImage(goalFailAnimation, false);
            goalAnimatedImage.active = false;
            //finish
            goalSuccessAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("objective-success"));
            // The negative top pad pulls the result animation up over the row above it.
            objectiveBotsIdleTable.add(goalAnimatedImage).expandX().padTop(-140 / Shiftboy.SCREEN_SCALE).padLeft(40 / Shiftboy.SCREEN_SCALE);

        }else {
            objectiveLabel.setText("REACH THE FINISH LINE");
            goalSuccessAnimation = playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("objective-success"));
            goalAnimatedImage = new AnimatedImage(goalSuccessAnimation, false);
            goalAnimatedImage.active = false;
            objectiveBotsIdleTable.add(goalAnimatedImage).expandX().padTop(-140 / Shiftboy.SCREEN_SCALE).padLeft(40 / Shiftboy.SCREEN_SCALE);
        }

        //create table for active skills of hero
        skillRowTable = new Table().padTop(-30 / Shiftboy.SCREEN_SCALE);
        // Colspan 3 makes the heading span the three ability icons in the next row.
        skillRowTable.add(new Label("ACTIVE ABILITIES", new Label.LabelStyle(game.font54, Color.WHITE))).colspan(3).expandX().padTop(-80 / Shiftboy.SCREEN_SCALE).padBottom(20 / Shiftboy.SCREEN_SCALE);
        skillRowTable.row();
        // Jump is always shown as active; dash and stomp show active or disabled icons from the
        // level's dash_btn and slide_btn flags.
        skillRowTable.add(game.rightMenuJumpActiveImage).expandX().right();
        //decide if hero can dash or not and place required icon - enable - disabled
        if (game.db.getLevel(game.userLevelId).dash_btn){
            skillRowTable.add(game.rightMenuDashActiveImage).padLeft(55 / Shiftboy.SCREEN_SCALE).padRight(55 / Shiftboy.SCREEN_SCALE);
        }else {
            skillRowTable.add(game.rightMenuDashDisabledImage).padLeft(55 / Shiftboy.SCREEN_SCALE).padRight(55 / Shiftboy.SCREEN_SCALE);
        }
        //decide if hero can stomp or not and place required icon - enable - disabled
        if (game.db.getLevel(game.userLevelId).slide_btn){
            skillRowTable.add(game.rightMenuStompActiveImage).expandX().left();
        }else {
            skillRowTable.add(game.rightMenuStompDisabledImage).expandX().left();
        }


        // Replay button first, then next button.
        btnRowTable = new Table().padTop(40 / Shiftboy.SCREEN_SCALE);
        btnRowTable.add(playBtn).pad(10 / Shiftboy.SCREEN_SCALE);
        btnRowTable.add(mapBtn).pad(10 / Shiftboy.SCREEN_SCALE);
        //buttons for buying the missing objective items
        cancelBuyObjectiveButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-no-action")));
        ButtonAnimation cancelBuyObjectiveButtonAnimation2 = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-no-idle")));

        ImageButton.ImageButtonStyle cancelBuyObjectiveBtnStyle = new ImageButton.ImageButtonStyle();
        cancelBuyObjectiveBtnStyle.up = cancelBuyObjectiveButtonAnimation2;
        cancelBuyObjectiveBtnStyle.down = cancelBuyObjectiveButtonAnimation;
        cancelBuyObjectiveBtnStyle.pressedOffsetX = 1;
        cancelBuyObjectiveBtnStyle.pressedOffsetY = -1;
        cancelBuyObjectiveBtn = new ImageButton(cancelBuyObjectiveBtnStyle);

        cancelBuyObjectiveBtn.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                cancelBuyObjectiveButtonAnimation.resetActionTimer();
                // Unlike the other buttons, the sound and the row swap both run after a 0.2s delay
                // queued on innerTable.
                innerTable.addAction(sequence(delay(.2f), run(new Runnable(){
                    @Override
                    public void run() {
                        game.buttonSound.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                        haveBuyObjective = false;
                        // Restores the abilities and replay/next rows into the swappable cells.
                        innerTableRow3.getCells().get(0).setActor(skillRowTable);
                        innerTableRow4.getCells().get(0).setActor(btnRowTable);
                    }
                })));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        // Premium users (premium == 1) get the premium art, others the tokens art.
        buyObjectiveButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId(game.db.userInfo.premium == 1 ? "button-use-premium-action" : "button-use-tokens-action")));
        ButtonAnimation buyObjectiveButtonAnimation2 = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId(game.db.userInfo.premium == 1 ? "button-use-premium-idle" : "button-use-tokens-idle")));

        ImageButton.ImageButtonStyle buyObjectiveBtnStyle = new ImageButton.ImageButtonStyle();
        buyObjectiveBtnStyle.up = buyObjectiveButtonAnimation2;
        buyObjectiveBtnStyle.down = buyObjectiveButtonAnimation;
        buyObjectiveBtnStyle.pressedOffsetX = 1;
        buyObjectiveBtnStyle.pressedOffsetY = -1;
        buyObjectiveBtn = new ImageButton(buyObjectiveBtnStyle);
        buyObjectiveBtn.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                buyObjectiveButtonAnimation.resetActionTimer();
                game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                //not enough tokens and no premium - show the token info
                if (game.db.userInfo.tokenCount < game.objectiveTokenPrice && game.db.userInfo.premium != 1){
                    innerTable.addAction(sequence(delay(.2f), run(new Runnable(){
                        @Override
                        public void run() {
                            playScreen.infoBar.fadeTableShow();
                        }
                    })));
                }else {
                    innerTable.addAction(sequence(delay(.2f), run(new Runnable(){
                        @Override
                        public void run() {
                            haveBuyObjective = false;
                            // Shows the full count, e.g. an objective of 5 gives "COLLECTED: 5/5".
                            objectiveLabel.setText("COLLECTED: " + game.db.getLevel(game.userLevelId).objective + "/" + game.db.getLevel(game.userLevelId).objective);
                            innerTableRow3.getCells().get(0).setActor(skillRowTable);
                            innerTableRow4.getCells().get(0).setActor(btnRowTable);
                            // Records the first objective success, if not already set, and plays
                            // the end-goal sound.
                            successfulObjective();
                            game.db.updateUserLevel(game.userLevelId);
                            if (playScreen.game.uid != null){
                                // Only sent when a uid is set; carries the still-missing goal
                                // count, type 4 and the objective token price.
                                UserLevelAttempt userLevelAttempt = new UserLevelAttempt(playScreen.game.userLevelId, (int)playScreen.infoBar.goalCount, 4,  playScreen.game.db.userInfo.premium, playScreen.game.objectiveTokenPrice, playScreen.game.db.userInfo.gameVersion);
                                userLevelAttempt.fBupdate(playScreen.game.db);
                            }
                            // Stats are written to the database before inAction is cleared and the
                            // info bar is told about the token change.
                            game.db.updateUserLevelDatabase();
                            inAction = false;
                            playScreen.infoBar.tokenChange(2);
                        }
                    })));
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        buyObjectiveRowTable = new Table().padTop(-20 / Shiftboy.SCREEN_SCALE);
        // Level type 1 asks about batteries, every other type about parts.
        buyObjectiveRowTable.add(new Label("fill up the missing " + (playScreen.game.db.getLevel(playScreen.game.userLevelId).type == 1 ? "batteries" : "parts") + "?", new Label.LabelStyle(game.font54, Color.WHITE))).colspan(3).expandX().padTop(0 / Shiftboy.SCREEN_SCALE).padBottom(20 / Shiftboy.SCREEN_SCALE);

        btnBuyObjectiveRowTable = new Table().padTop(0 / Shiftboy.SCREEN_SCALE);
        btnBuyObjectiveRowTable.add(buyObjectiveBtn).pad(29 / Shiftboy.SCREEN_SCALE);
        btnBuyObjectiveRowTable.add(cancelBuyObjectiveBtn).pad(10 / Shiftboy.SCREEN_SCALE);

        // Rows 3 and 4 start with the abilities and the replay/next buttons.
        innerTableRow3 = new Table();
        innerTableRow3.add(skillRowTable);
        innerTableRow4 = new Table();
        innerTableRow4.add(btnRowTable);

        innerTable = new Table();
        // Content is anchored top-left inside the frame, padded by 45/SCREEN_SCALE on the left and
        // top.
        innerTable.align(Align.topLeft);
        innerTable.padLeft(45 / Shiftboy.SCREEN_SCALE);
        innerTable.padTop(45 / Shiftboy.SCREEN_SCALE);
        innerTable.setBackground(game.rightMenuUIFrameImage);

        innerTable.add(titleTable).expandX();
        // Negative padding pulls the difficulty row up under the title.
        innerTable.row().padTop(-10 / Shiftboy.SCREEN_SCALE);
        innerTable.add(difficultyTable).expandX();
        innerTable.row();
        innerTable.add(objectiveBotsIdleTable).expandX();
        innerTable.row();
        innerTable.add(innerTableRow3).expandX();
        innerTable.row();
        innerTable.add(innerTableRow4).expandX();
        // Kept hidden until show() moves it off-screen and makes it visible through a
        // visible(true) action.
        innerTable.setVisible(false);

        designTable = new Table();
        designTable.align(Align.right);
        // Fills the stage and right-aligns its single cell so the panel sits at the top-right
        // edge.
        designTable.setFillParent(true);
        designTable.row().expandX();
        designTable.add(innerTable).right().top().expandX();
        stage.addActor(designTable);

        fadeTable = new Table();
        fadeTable.setFillParent(true);
        // A 1x1 black pixmap uploaded to a texture and stretched by the table background covers
        // the whole stage.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0, 0, 0, 1));
        pixmap.fill();
        fadeTexture = new Texture(pixmap);
        // The texture holds its own copy once created, so the pixmap can be released right away.
        pixmap.dispose();
        TextureRegionDrawable fadeDrawable = new TextureRegionDrawable(new TextureRegion(fadeTexture));
        fadeTable.setBackground(fadeDrawable);
        // Added after designTable, so the overlay is drawn on top of the panel.
        stage.addActor(fadeTable);
        // A zero-length fade makes the overlay fully transparent on the first stage act, so the
        // screen starts unfaded.
        fadeTable.addAction(fadeOut(0f));

    }

    //show this menu, play the result sounds and save the level progress
    public void show(){
        // Guard so the panel animation and stat saving happen once.
        if (!visible){
            inAction = true;
            visibleOnCamera = true;
            visible = true;
            // From here on touches go to this stage only.
            Gdx.input.setInputProcessor(stage);
            // Delay before the next and buy buttons start bouncing: 3.75s by default, 4s on
            // objective levels.
            float timeDelay = 3.75f;
            if (game.db.getLevel(game.userLevelId).objective > 0){
                // goalCount holds the items still missing, so collected = objective − goalCount;
                // e.g. objective 5 and goalCount 2 shows "COLLECTED: 3/5".
                objectiveLabel.setText("COLLECTED: " + (game.db.getLevel(game.userLevelId).objective - (int)playScreen.infoBar.goalCount) + "/" + game.db.getLevel(game.userLevelId).objective);
                timeDelay = 4f;
            }

            // Each bounce cycle moves up and down 20 units twice in 0.16s, then pauses 1.5s, for
            // 1.66s per cycle, repeated until the actor is removed.
            mapBtn.addAction(sequence(delay(timeDelay), repeat(RepeatAction.FOREVER, sequence(moveBy(0, 20, .04f), moveBy(0, -20, .04f), moveBy(0, 20, .04f), moveBy(0, -20, .04f), delay(1.5f)))));
            buyObjectiveBtn.addAction(sequence(delay(timeDelay), repeat(RepeatAction.FOREVER, sequence(moveBy(0, 20, .04f), moveBy(0, -20, .04f), moveBy(0, 20, .04f), moveBy(0, -20, .04f), delay(1.5f)))));
            // Panel timeline: waits 1.8s, plays the crowd sound, waits 0.2s, jumps
            // 1080/SCREEN_SCALE right off-screen, becomes visible, slides 1075/SCREEN_SCALE left
            // in 0.3s, waits 0.3s, then saves the stats, 2.6s after the call.
            innerTable.addAction(sequence(delay(1.7f), delay(.1f), run(new Runnable(){
                @Override
                public void run() {
                    playScreen.hero.crowdSound.play(playScreen.hero.crowdSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                }
            }), delay(.2f), moveBy(1080 / Shiftboy.SCREEN_SCALE, 0, 0), visible(true), moveBy(-1075 / Shiftboy.SCREEN_SCALE, 0, .3f)
                , delay(.3f), run(new Runnable(){
                    @Override
                    public void run() {
                        // Incremented before the first-try check, so successfulTry gets this
                        // attempt's number; e.g. a first finish on the third attempt stores 3.
                        game.db.getUserLevel(game.userLevelId).totalAttempts++;

                        userLevelAttemptTokenPrice = playScreen.game.startFromCheckpoint ? playScreen.game.checkpointTokenPrice : 0;
                        // Adds this run's play time, truncated to an int.
                        game.db.getUserLevel(game.userLevelId).playTime += (int)game.playTime;
                        // Only the first finished attempt is recorded; later finishes leave it
                        // unchanged.
                        if (game.db.getUserLevel((game.userLevelId)).successfulTry == 0)
                        {
                            game.db.getUserLevel(game.userLevelId).successfulTry = game.db.getUserLevel(game.userLevelId).totalAttempts;
                        }

                        if (game.db.getLevel(game.userLevelId).objective > 0){
                            // Zero or fewer missing items means the objective is complete;
                            // otherwise the fail animation and sound play and the attempt type
                            // stays 3.
                            if (playScreen.infoBar.goalCount <= 0){
                                successfulObjective();
                                successfulObjectiveTry = true;
                                userLevelAttemptType = 4;
                            }else {
                                goalAnimatedImage.setAnimation(goalFailAnimation, false);
                                goalAnimatedImage.active = true;
                                // The sound is fetched lazily from the asset manager and cached on
                                // game, so it must already be loaded there.
                                if (game.totalFailObjective == null) {
                                    game.totalFailObjective = game.getAssetManager().get("audio/sounds/ui/TOTAL_FAIL_OBJECTIVE.wav", Sound.class);
                                }
                                game.totalFailObjective.play(totalFailObjectiveSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                            }
                        }else {
                            // Levels without an objective always count as completed, but they do
                            // not set successfulObjectiveTry, so gateUnlock() is not called on
                            // this path.
                            userLevelAttemptType = 4;
                            if (game.endGoalObjective == null) {
                                game.endGoalObjective = game.getAssetManager().get("audio/sounds/ui/END_GOAL.wav", Sound.class);
                            }
                            game.endGoalObjective.play(endGoalObjectiveSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

                            // First completion only: the progress timestamp is stored and the user
                            // saved before the attempt number is recorded.
                            if (game.db.getUserLevel((game.userLevelId)).successfulObjectiveTry == 0)
                            {
                                game.db.userInfo.progressUpdatedAt = System.currentTimeMillis();
                                game.db.updateUser();
                                game.db.getUserLevel(game.userLevelId).successfulObjectiveTry = game.db.getUserLevel(game.userLevelId).totalAttempts;
                            }

                            goalAnimatedImage.setAnimation(goalSuccessAnimation, false);
                            goalAnimatedImage.active = true;
                        }

                        // The user level is saved before dependent levels are unlocked.
                        game.db.updateUserLevel(game.userLevelId);

                        // Every level whose depend_id equals the current level id is added to the
                        // user's levels; checkUserLevel prevents adding one twice.
                        for (Level level : game.db.levels.level.values()) {
                            if (level.depend_id.equals(game.userLevelId)){
                                if (game.db.checkUserLevel(level.id) == false){
                                    game.db.addUserLevel(level.id);
                                }
                            }
                        }

                        if (successfulObjectiveTry){
                            gateUnlock();
                        }
                        // Attempt records are only sent when a uid is set; this one carries 0
                        // missing goals and the type chosen above.
                        if (playScreen.game.uid != null){
                            UserLevelAttempt userLevelAttempt = new UserLevelAttempt(playScreen.game.userLevelId, 0, userLevelAttemptType,  playScreen.game.db.userInfo.premium, userLevelAttemptTokenPrice, playScreen.game.db.userInfo.gameVersion);
                            userLevelAttempt.fBupdate(playScreen.game.db);
                        }

                        game.db.updateUserLevelDatabase();
                        inAction = false;
                        // Reveals the token table only after all stats are saved.
                        if (haveBuyObjective){
                            playScreen.infoBar.tokenTable.addAction(sequence(visible(true), fadeIn(.2f)));
                        }
                    }
                })));
        }
    }

    //update button animations and stage
    public void update(float delta){
        // Each button's pressed animation advances on the given delta.
        playButtonAnimation.update(delta);
        mapButtonAnimation.update(delta);
        cancelBuyObjectiveButtonAnimation.update(delta);
        buyObjectiveButtonAnimation.update(delta);
        // The no-argument act() uses the frame delta capped at 1/30s, not the delta passed to
        // update.
        stage.act();
    }

    //resize stage
    public void resize(int width, int height) {
        // The viewport is updated without centring, so the camera is centred by hand on half the
        // viewport size, which puts the world origin at the bottom-left corner.
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
    }

    public void draw() {
        stage.draw(); //this will render game scene
    }

    public void dispose(){
        stage.dispose();
        // Releases the overlay texture created in the constructor; the shared sprite batch is left
        // alone.
        fadeTexture.dispose();
    }

    /**
     * Called from show() on a completed objective and from the buy handler; the end-goal sound
     * plays on every call, but the stats below change only on the first success.
     */
    public void successfulObjective(){
        goalAnimatedImage.setAnimation(goalSuccessAnimation, false);
        goalAnimatedImage.active = true;
        if (game.db.getUserLevel((game.userLevelId)).successfulObjectiveTry == 0)
        {
            // Stores the attempt number of the first objective success, which also keeps this
            // block from running again for this level.
            game.db.getUserLevel(game.userLevelId).successfulObjectiveTry = game.db.getUserLevel(game.userLevelId).totalAttempts;
            game.db.userInfo.progressUpdatedAt = System.currentTimeMillis();
            game.db.updateUser();

            // Normal levels award a cup and queue the map's goal action after the default delay.
            if (game.db.getLevel(game.userLevelId).bonus == false){
                game.db.userInfo.cupCount++;
                game.mapActionDelay = game.mapActionDelayDef;
                game.mapGoalAction = true;
            }

            // Bonus levels instead unlock every gallery image whose depend_id is this level,
            // skipping ones the user already has, then save the gallery.
            if (game.db.getLevel(game.userLevelId).bonus){
                for (GalleryImage galleryImage : game.db.galleryImages.galleryImage.values()) {
                    if (galleryImage.depend_id.equals(game.userLevelId)){
                        if (game.db.checkUserGalleryImage(galleryImage.id) == false){
                            game.db.addUserGalleryImage(galleryImage.id);
                        }
                    }
                }
                game.mapBonusGoalAction = true;
                game.db.updateUserGalleryDatabase();
            }
        }
        // Lazy load and cache of the end-goal sound, as in show().
        if (game.endGoalObjective == null) {
            game.endGoalObjective = game.getAssetManager().get("audio/sounds/ui/END_GOAL.wav", Sound.class);
        }
        game.endGoalObjective.play(endGoalObjectiveSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
    }

    public void gateUnlock(){
        // Passes the unlock straight to the database layer.
        game.db.gateUnlock();
    }
}
