/*
 * Builds a pause panel on its own Stage and ExtendViewport. The panel is a framed table with the
 * level name, difficulty, objective, active abilities and three buttons: close, replay and menu.
 * show() pauses the controller, takes input and slides the panel in from the right. hide() gives
 * input back at once, then slides the panel out and unpauses once the animation ends. A
 * full-screen black overlay fades out after construction and fades back in before replay or menu,
 * which set flags on the game object. The owner drives it each frame through update, draw and
 * resize, and frees it with dispose.
 */
package com.symetra.Widgets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;
import com.symetra.Tools.AnimatedImage;

public class PauseRightMenu {
    private Shiftboy game;
    private PlayScreen playScreen;

    public OrthographicCamera camera;
    public Viewport viewport;
    public Stage stage;

    /**
     * The pressed ("action") animation is kept in a field because its timer is reset on touch and
     * advanced in update. The idle animation stays local.
     */
    private ButtonAnimation closeButtonAnimation;
    public ImageButton closeBtn;
    private ButtonAnimation playButtonAnimation;
    public ImageButton playBtn;
    private ButtonAnimation mapButtonAnimation;
    public ImageButton mapBtn;

    private Label levelLabel;
    private Table objectiveBotsIdleTable;
    private Table objectiveRoboPartsIdleTable;
    private Table objectiveFinishIdleTable;
    private Table skillRowTable;

    /**
     * innerTable is the sliding panel. designTable fills the stage and pins the panel to the
     * right. fadeTable is the black overlay.
     */
    public Table innerTable;
    public Table designTable;
    public Table fadeTable;
    /**
     * Kept so dispose can free the texture created here.
     */
    private Texture fadeTexture;

    public AnimatedImage startAnimatedImage;
    /**
     * visible turns true only when show's slide finishes and false only when hide's sequence ends.
     * visibleOnCamera spans from show() until hide completes. startVisibleOnCamera decides whether
     * the intro image is hidden while the menu is open and reshown afterwards.
     */
    public boolean visible=false;
    public boolean visibleOnCamera=false;
    public boolean startVisibleOnCamera=true;

    public PauseRightMenu(final PlayScreen _playScreen, final Shiftboy _game) {
        game = _game;
        playScreen=_playScreen;

        camera = new OrthographicCamera();
        // The minimum world width and height are both V_HEIGHT. The world extends along whichever
        // axis the screen is longer.
        viewport= new ExtendViewport(Shiftboy.V_HEIGHT, Shiftboy.V_HEIGHT, camera);

        // The stage draws with the game's shared sprite batch.
        stage = new Stage(viewport, game.sprites);

        closeButtonAnimation = new ButtonAnimation(_game.animationsManager.animations.getTiledAnimation(_game.animationsManager.animations.getAnimationId("button-cancel-action")));
        ButtonAnimation closeButtonIdleAnimation = new ButtonAnimation(_game.animationsManager.animations.getTiledAnimation(_game.animationsManager.animations.getAnimationId("button-cancel-idle")));
        ImageButton.ImageButtonStyle closeImageButtonStyle = new ImageButton.ImageButtonStyle();
        closeImageButtonStyle.up = closeButtonIdleAnimation;
        closeImageButtonStyle.down = closeButtonAnimation;
        // While held, the button image shifts 1 unit right and 1 unit down.
        closeImageButtonStyle.pressedOffsetX=1f;
        closeImageButtonStyle.pressedOffsetY=-1f;
        closeBtn = new ImageButton(closeImageButtonStyle);
        closeBtn.addListener(new InputListener()  {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Restarts the action animation's timer so the pressed image plays from its start.
                closeButtonAnimation.resetActionTimer();
                // The volume is the base volume times the user's sound and sound-effects settings,
                // so any zero factor mutes the click.
                _game.buttonSoundDecline.play(_game.buttonSoundVolume * _game.db.userInfo.sound * _game.db.userInfo.soundeffects);
                // hide() does nothing until visible is true, so a press during the slide-in has no
                // effect.
                hide();
                // Returning true claims the touch, so this listener also gets the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        playButtonAnimation = new ButtonAnimation(_game.animationsManager.animations.getTiledAnimation(_game.animationsManager.animations.getAnimationId("button-replay-action")));
        ButtonAnimation playButtonIdleAnimation = new ButtonAnimation(_game.animationsManager.animations.getTiledAnimation(_game.animationsManager.animations.getAnimationId("button-replay-idle")));
        ImageButton.ImageButtonStyle playImageButtonStyle = new ImageButton.ImageButtonStyle();
        playImageButtonStyle.up = playButtonIdleAnimation;
        playImageButtonStyle.down = playButtonAnimation;
        playImageButtonStyle.pressedOffsetX=1f;
        playImageButtonStyle.pressedOffsetY=-1f;
        playBtn = new ImageButton(playImageButtonStyle);
        playBtn.addListener(new InputListener()  {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playButtonAnimation.resetActionTimer();
                _game.buttonSound.play(_game.buttonSoundVolume * _game.db.userInfo.sound * _game.db.userInfo.soundeffects);
                // Timing: the panel waits 0.3 s and slides right over 0.3 s. After another 0.3 s
                // the runnable fires at 0.9 s. The overlay fades in from 0.6 s to 0.9 s, so the
                // screen is black when the flags are set.
                fadeTable.addAction(sequence(delay(0.6f), fadeIn(0.3f)));
                innerTable.addAction(
                        sequence(
                                delay(0.3f),
                                moveBy(1075f/Shiftboy.SCREEN_SCALE,0f, 0.3f),
                                delay(0.3f),
                                run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Replay raises newScreen, clears repeat and tutorialCheck
                                        // and resets the checkpoint for the game to act on.
                                        _game.newScreen = true;
                                        _game.repeat = false;
                                        _game.tutorialCheck = false;
                                        _game.checkpointReset();
                                    }
                                })
                        )
                );
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        mapButtonAnimation = new ButtonAnimation(_game.animationsManager.animations.getTiledAnimation(_game.animationsManager.animations.getAnimationId("button-next-action")));
        ButtonAnimation mapButtonIdleAnimation = new ButtonAnimation(_game.animationsManager.animations.getTiledAnimation(_game.animationsManager.animations.getAnimationId("button-next-idle")));
        ImageButton.ImageButtonStyle mapImageButtonStyle = new ImageButton.ImageButtonStyle();
        mapImageButtonStyle.up = mapButtonIdleAnimation;
        mapImageButtonStyle.down = mapButtonAnimation;
        mapImageButtonStyle.pressedOffsetX=1f;
        mapImageButtonStyle.pressedOffsetY=-1f;
        mapBtn = new ImageButton(mapImageButtonStyle);
        mapBtn.addListener(new InputListener()  {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                mapButtonAnimation.resetActionTimer();
                _game.buttonSound.play(_game.buttonSoundVolume * _game.db.userInfo.sound * _game.db.userInfo.soundeffects);
                // Same 0.9 s slide-and-fade timing as replay, but it ends by stopping the
                // soundtrack and flagging a return to the menu.
                fadeTable.addAction(sequence(delay(0.6f), fadeIn(0.3f)));
                innerTable.addAction(
                        sequence(
                            delay(0.3f),
                            moveBy(1075/Shiftboy.SCREEN_SCALE,0f, 0.3f),
                            delay(0.3f),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    _game.newScreen = true;
                                    _game.stopSoundtrack();
                                    _game.goToMenu = true;
                                    _game.repeat = false;
                                }
                            })
                        )
                );
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        // The level record is looked up by userLevelId for each field read in this constructor.
        levelLabel = new Label(game.db.getLevel(game.userLevelId).name, new Label.LabelStyle(game.font96, Color.WHITE));
        Table titleTable = new Table();
        titleTable.add(game.rightMenuTitleBarLeftImage).expandX().right();
        titleTable.add(levelLabel).padLeft(20/Shiftboy.SCREEN_SCALE).padRight(20/Shiftboy.SCREEN_SCALE);
        titleTable.add(game.rightMenuTitleBarRightImage).expandX().left();

        Table difficultyTable = new Table();
        // Difficulty 1, 2 and 3 give Easy, Normal and Hard. Any other value, including 0 or
        // negatives, shows Insane.
        if(game.db.getLevel(game.userLevelId).difficulty==1)difficultyTable.add(new Label("Difficulty - Easy", new Label.LabelStyle(game.font54, game.greenColor))).padTop(8/Shiftboy.SCREEN_SCALE);
        else if(game.db.getLevel(game.userLevelId).difficulty==2)difficultyTable.add(new Label("Difficulty - Normal", new Label.LabelStyle(game.font54, game.blueColor))).padTop(8/Shiftboy.SCREEN_SCALE);
        else if(game.db.getLevel(game.userLevelId).difficulty==3)difficultyTable.add(new Label("Difficulty - Hard", new Label.LabelStyle(game.font54, game.redColor))).padTop(8/Shiftboy.SCREEN_SCALE);
        else difficultyTable.add(new Label("Difficulty - Insane", new Label.LabelStyle(game.font54, game.purpleColor))).padTop(8/Shiftboy.SCREEN_SCALE);
        // Ends the difficulty row, so the objective label added later sits on its own row beneath
        // it.
        difficultyTable.row();

        objectiveBotsIdleTable = new Table();
        // Bonus levels use a different objective image. The negative top padding pulls the image
        // up toward the row above.
        if(game.db.getLevel(game.userLevelId).bonus)objectiveBotsIdleTable.add(game.rightMenuObjectiveBotsIdleImage2Bonus).expandX().padTop(-140/Shiftboy.SCREEN_SCALE).padLeft(40/Shiftboy.SCREEN_SCALE);
        else objectiveBotsIdleTable.add(game.rightMenuObjectiveBotsIdleImage2).expandX().padTop(-140/Shiftboy.SCREEN_SCALE).padLeft(40/Shiftboy.SCREEN_SCALE);

        objectiveRoboPartsIdleTable = new Table();
        if(game.db.getLevel(game.userLevelId).bonus)objectiveRoboPartsIdleTable.add(game.rightMenuObjectiveRoboPartsIdleImage2Bonus).expandX().padTop(-140/Shiftboy.SCREEN_SCALE).padLeft(40/Shiftboy.SCREEN_SCALE);
        else objectiveRoboPartsIdleTable.add(game.rightMenuObjectiveRoboPartsIdleImage2).expandX().padTop(-140/Shiftboy.SCREEN_SCALE).padLeft(40/Shiftboy.SCREEN_SCALE);

        objectiveFinishIdleTable = new Table();
        objectiveFinishIdleTable.add(game.rightMenuObjectiveFinishIdleImage2).expandX().padTop(-100/Shiftboy.SCREEN_SCALE).padLeft(40/Shiftboy.SCREEN_SCALE);

        // The header spans the three ability columns. Jump is always shown active, while dash and
        // stomp show the active or disabled image from the level's dash_btn and slide_btn flags.
        skillRowTable = new Table().padTop(-30/Shiftboy.SCREEN_SCALE);
        skillRowTable.add(new Label("ACTIVE ABILITIES", new Label.LabelStyle(game.font54, Color.WHITE))).colspan(3).expandX().padTop(-80/Shiftboy.SCREEN_SCALE).padBottom(20/Shiftboy.SCREEN_SCALE);
        skillRowTable.row();
        skillRowTable.add(game.rightMenuJumpActiveImage2).expandX().right();
        if(game.db.getLevel(game.userLevelId).dash_btn)skillRowTable.add(game.rightMenuDashActiveImage2).padLeft(55/Shiftboy.SCREEN_SCALE).padRight(55/Shiftboy.SCREEN_SCALE);
        else skillRowTable.add(game.rightMenuDashDisabledImage2).padLeft(55/Shiftboy.SCREEN_SCALE).padRight(55/Shiftboy.SCREEN_SCALE);
        if(game.db.getLevel(game.userLevelId).slide_btn)skillRowTable.add(game.rightMenuStompActiveImage2).expandX().left();
        else skillRowTable.add(game.rightMenuStompDisabledImage2).expandX().left();

        Table buttonTable = new Table().padTop(40/Shiftboy.SCREEN_SCALE);
        // Each button gets a fixed 236 × 226 cell scaled by SCREEN_SCALE, with 10 units of
        // padding.
        buttonTable.add(closeBtn).size(236/Shiftboy.SCREEN_SCALE, 226/Shiftboy.SCREEN_SCALE).pad(10/Shiftboy.SCREEN_SCALE);
        buttonTable.add(playBtn).size(236/Shiftboy.SCREEN_SCALE, 226/Shiftboy.SCREEN_SCALE).pad(10/Shiftboy.SCREEN_SCALE);
        buttonTable.add(mapBtn).size(236/Shiftboy.SCREEN_SCALE, 226/Shiftboy.SCREEN_SCALE).pad(10/Shiftboy.SCREEN_SCALE);

        innerTable = new Table();
        // Contents sit in the top-left corner of the frame.
        innerTable.align(Align.topLeft);
        innerTable.padLeft(45/Shiftboy.SCREEN_SCALE);
        innerTable.padTop(45/Shiftboy.SCREEN_SCALE);
        // The frame texture must already be loaded in the asset manager, since AssetManager.get
        // throws for an asset that is not loaded.
        innerTable.setBackground(new TextureRegionDrawable(new TextureRegion((Texture) game.getAssetManager().get(game.assetsGraphicDir +"ui/rightmenu/UIFrame.png"))));
        innerTable.add(titleTable).expandX();
        // The top padding set on row() applies to the cells of the row that follows.
        innerTable.row().padTop(-10/Shiftboy.SCREEN_SCALE);

        // Objective 0 means a finish-line level. Otherwise level types 4, 5 and 6 ask for that
        // many parts, and all other types ask for that many batteries.
        if(game.db.getLevel(game.userLevelId).objective==0){
            difficultyTable.add(new Label("FINISH LINE", new Label.LabelStyle(game.font54, Color.WHITE))).padTop(60/Shiftboy.SCREEN_SCALE);
            innerTable.add(difficultyTable).expandX();
            innerTable.row();
            innerTable.add(objectiveFinishIdleTable).expandX();
        }
        else if(game.db.getLevel(game.userLevelId).type==4 || game.db.getLevel(game.userLevelId).type==5 || game.db.getLevel(game.userLevelId).type==6){
            difficultyTable.add(new Label("COLLECT " + game.db.getLevel(game.userLevelId).objective + " PARTS", new Label.LabelStyle(game.font54, Color.WHITE))).padTop(60/Shiftboy.SCREEN_SCALE);
            innerTable.add(difficultyTable).expandX();
            innerTable.row();
            innerTable.add(objectiveRoboPartsIdleTable).expandX();
        }
        else {
            difficultyTable.add(new Label("COLLECT " + game.db.getLevel(game.userLevelId).objective + " BATTERIES", new Label.LabelStyle(game.font54, Color.WHITE))).padTop(60/Shiftboy.SCREEN_SCALE);
            innerTable.add(difficultyTable).expandX();
            innerTable.row();
            innerTable.add(objectiveBotsIdleTable).expandX();
        }

        innerTable.row();
        innerTable.add(skillRowTable).expandX();
        innerTable.row();
        innerTable.add(buttonTable).expandX();
        // The panel stays hidden until show's action sequence makes it visible.
        innerTable.setVisible(false);

        designTable = new Table();
        designTable.align(Align.right);
        designTable.setFillParent(true);
        designTable.row().expandX();
        designTable.add(innerTable).right().top().expandX();

        fadeTable = new Table();
        fadeTable.setFillParent(true);
        // A 1×1 black pixel, stretched over the whole stage as the overlay's background.
        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(new Color(0,0,0,1));
        p.fill();
        fadeTexture = new Texture(p);
        p.dispose();
        TextureRegionDrawable td = new TextureRegionDrawable(new TextureRegion(fadeTexture));
        fadeTable.setBackground(td);
        // Actors draw in the order added: first the overlay, then the intro image, then the panel
        // on top.
        stage.addActor(fadeTable);

        Animation animation = _game.animationsManager.animations.getTiledAnimation(_game.animationsManager.animations.getAnimationId("intro-action"));
        startAnimatedImage = new AnimatedImage(animation, false);
        startAnimatedImage.active=false;
        // The image's centre sits at the centre of the world size known at construction.
        startAnimatedImage.setPosition(viewport.getWorldWidth()/2, viewport.getWorldHeight()/2, Align.center);
        stage.addActor(startAnimatedImage);

        stage.addActor(designTable);

        // The overlay starts opaque and fades out over 0.3 s. The intro image then fades in from
        // zero alpha, or is set transparent when startVisibleOnCamera is false. These actions
        // advance only when update calls stage.act.
        fadeTable.addAction(
            sequence(
                    fadeOut(0.3f),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            if(startVisibleOnCamera){
                                startAnimatedImage.active=true;
                                startAnimatedImage.setVisible(true);
                                startAnimatedImage.addAction(sequence(fadeOut(0f), fadeIn(0.3f)));
                            }
                            else startAnimatedImage.addAction(fadeOut(0f));
                        }
                    })
            )
        );
    }

    public void show(){
        if(!visible){
            // Tells the play controller that pause is pressed.
            playScreen.controller.pausePressed(true);
            visibleOnCamera=true;
            // This stage now receives all input, so play controls get no touches until hide()
            // restores them.
            Gdx.input.setInputProcessor(stage);
            if(startVisibleOnCamera){
                startAnimatedImage.active=false;
                startAnimatedImage.setVisible(false);
            }
            // The panel jumps 1080 units right (off-screen), becomes visible, then slides 1075
            // left over 0.3 s, ending 5 units right of where it started. hide() moves it 1075
            // right and then 1080 left, a net of 5 left, so the pair returns it to its place.
            innerTable.addAction(
                    sequence(
                            delay(0f),
                            moveBy(1080/Shiftboy.SCREEN_SCALE, 0f, 0f),
                            visible(true),
                            moveBy(-1075/Shiftboy.SCREEN_SCALE, 0f, 0.3f),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    // Set only once the slide ends, so hide() called mid-slide is
                                    // ignored and show() can't restart it.
                                    visible=true;
                                }
                            })
                    )
            );
        }
    }

    public void hide(){
        if(visible){
            // Input goes back to the controller at once, before the panel has left the screen.
            Gdx.input.setInputProcessor(playScreen.controller.stage);
            // The sequence waits 0.3 s, slides out over 0.3 s, hides the panel, snaps it back to
            // its resting offset and waits 0.3 s more. It then finishes 0.9 s after the call.
            innerTable.addAction(
                    sequence(
                            delay(0.3f),
                            moveBy(1075/Shiftboy.SCREEN_SCALE, 0f, 0.3f),
                            visible(false),
                            moveBy(-1080/Shiftboy.SCREEN_SCALE, 0f, 0f),
                            delay(0.3f),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    visible=false;
                                    visibleOnCamera=false;
                                    if(startVisibleOnCamera){
                                        startAnimatedImage.active=true;
                                        startAnimatedImage.setVisible(true);
                                    }
                                    // The game is unpaused only after the whole exit animation has
                                    // played.
                                    playScreen.controller.pausePressed(false);
                                }
                            })
                    )
            );
        }
    }

    public void update(float delta){
        closeButtonAnimation.update(delta);
        playButtonAnimation.update(delta);
        mapButtonAnimation.update(delta);
        // Stage.act() without an argument advances actions by the frame time from Gdx.graphics,
        // which libGDX caps, rather than by delta.
        stage.act();
    }

    public void resize(int width, int height){
        viewport.update(width, height);
        // ExtendViewport.update here does not centre the camera, so it is centred by hand to keep
        // the world origin at the bottom-left.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        camera.update();
    }

    public void draw(){
        stage.draw();
    }

    public void dispose(){
        // The stage was given the game's batch, so disposing the stage does not free that batch.
        // fadeTexture was created here and is freed explicitly.
        stage.dispose();
        fadeTexture.dispose();
    }
}
