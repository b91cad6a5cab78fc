/*
 * Builds the on-screen touch controls and keyboard handling used during play. Key and button
 * events become boolean flags, which are read back through the is*Pressed getters and can be
 * forced through the matching setters. The constructor registers one key listener on the Stage,
 * then creates animated ImageButtons and lays them out in two full-screen tables. Which buttons
 * exist depends on the current level's dash_btn, slide_btn and relation settings and on
 * PlayScreen.removePause. Each frame, update(dt) advances the button animations before draw() acts
 * and renders the stage, and resize keeps the viewport in step with the window. Pausing goes
 * through pausePressed, which also drives the game's pause timer and the music volume.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Screens.PlayScreen;
import com.symetra.Shiftboy;

public class Controller {

    private final PlayScreen playScreen;
    OrthographicCamera cam;
    Viewport viewport;
    public Stage stage;
    /**
     * Held-input flags, set true on key or touch down and false on release, then polled through
     * the getters. The listeners here never set up, down, left, right or hardAttack true; only
     * their setters do, though key-ups in changeControls mode still clear them.
     */
    boolean upPressed, downPressed, leftPressed, rightPressed, jumpPressed, fastAttackPressed,fastAttackPressed2, hardAttackPressed, slidePressed;
    /**
     * fullScreenPart1 is raised by either Alt key and fullScreenPart2 by Enter, so both are true
     * together only while Alt and Enter are held. goToMenu is only ever set true, by M.
     */
    public boolean fullScreenPart1, goToMenu, fullScreenPart2, fullScreen = false, lastFullScreen = false;
    public boolean usePressed = false;
    /**
     * Within this class pause changes only through pausePressed, which keeps the game timer and
     * music volume in step with it.
     */
    public boolean pause = false;
    public boolean blockFastAttackPressed = false;
    public boolean changeControls = false;
    private Shiftboy game;
    private ButtonAnimation jumpButtonAnimation, dashButtonAnimation, pauseButtonAnimation,stompButtonAnimation,projectileButtonAnimation;
    private ImageButton blastImg;
    public ImageButton blastImg2, slideImg;
    private ImageButton actionImg;
    /**
     * Start timestamps on the game's own millisecond clock, which the elapsed-time helpers at the
     * bottom subtract from the current time.
     */
    private long actionPressedStartTime;
    private long hardAttackPressedStartTime;
    /**
     * Set to the game clock when jump goes down by Z or the jump button. On release it is replaced
     * by currentPressedStartTime(), which is an elapsed count rather than a timestamp.
     */
    public long jumpPresseStartTime;
    public long pressedStartTime;
    /**
     * These record which optional button animations were built, so update(dt) skips the ones left
     * null.
     */
    private boolean stompButtonAnimationActive = false;
    private boolean projectileButtonAnimationActive = false;
    private boolean dashButtonAnimationActive = false;
    /**
     * One-shot flags raised by Q or numpad 0, C and D; nothing in this class lowers them again.
     */
    public boolean recorder = false;
    public boolean position = false;
    public boolean stopDMG = false;
    public boolean blastPressed = false;
    public boolean weapon1 = false;
    public boolean weapon2 = false;
    public boolean weapon3 = false;
    public int attackType = 0;
    private boolean fastAttack2show = false;
    public Table table;
    public Controller(final Shiftboy game, final PlayScreen playScreen) {
        this.game = game;
        this.playScreen = playScreen;
        cam = new OrthographicCamera();
        // The HUD always shows at least V_WIDTH by V_HEIGHT world units and may stretch to 1.2
        // times each before bars appear. For example, a V_WIDTH of 400 lets the visible width grow
        // to 480.
        viewport = new ExtendViewport(game.V_WIDTH, game.V_HEIGHT, game.V_WIDTH * 1.2f, game.V_HEIGHT * 1.2f, cam);
        // The stage draws with the game's shared sprites batch instead of creating its own.
        stage = new Stage(viewport, game.sprites);

        // Nothing here registers the stage with Gdx.input, so key events reach this listener only
        // once the stage is set as an input processor.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keyCode) {
                switch (keyCode) {
                    case Input.Keys.DOWN:
                        // Down triggers the fast attack only on levels whose slide_btn flag is
                        // set. That is the same flag that builds the stomp button, which also
                        // drives fastAttackPressed, so keyboard and touch offer the same move.
                        if(game.db.getLevel(game.userLevelId).slide_btn) fastAttackPressed = true;
                        break;
                    case Input.Keys.RIGHT:
                        // Right sets fastAttackPressed2 on every level, whether or not the
                        // projectile button was built.
                        fastAttackPressed2 = true;
                        break;
                    case Input.Keys.K:
                        // K flips changeControls, which decides which of the two key-up tables
                        // below clears flags.
                        changeControls = !changeControls;
                        break;
                    case Input.Keys.M:
                        goToMenu = true;
                        // M also forces changeControls on, so every key release after it uses the
                        // wider table.
                        changeControls = true;
                        break;
                    case Input.Keys.Q:
                    case Input.Keys.NUMPAD_0:
                        recorder = true;
                        break;
                    case Input.Keys.X:
                        // X needs the level's dash_btn, the same flag that builds the dash button
                        // that also sets slidePressed.
                        if(game.db.getLevel(game.userLevelId).dash_btn) slidePressed = true;
                        break;
                    case Input.Keys.Z:
                        jumpPressed = true;
                        jumpPresseStartTime = game.currentTimeMillis();
                        break;
                    case Input.Keys.ENTER:
                        usePressed = true;
                        // Enter raises both usePressed and fullScreenPart2, but a release lowers
                        // only fullScreenPart2. usePressed stays up until setUsePressed(false) is
                        // called.
                        fullScreenPart2 = true;
                        break;
                    case Input.Keys.C:
                        position = true;
                        break;
                    case Input.Keys.D:
                        stopDMG = true;
                        break;
                    case Input.Keys.ALT_LEFT:
                    case Input.Keys.ALT_RIGHT:
                        fullScreenPart1 = true;
                        break;
                }

                // Returning true marks every key event as handled, including keys the switch
                // ignores.
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keyCode) {
                // With changeControls off, only the keys that keyDown sets are released. With it
                // on, a wider key set (A/D/S/W, Space, J/K/L, Alt, Enter, and Z/X/Down/Right too)
                // is cleared.
                if (!changeControls) {
                    switch (keyCode) {
                        case Input.Keys.DOWN:
                            fastAttackPressed = false;
                            break;
                        case Input.Keys.RIGHT:
                            fastAttackPressed2 = false;
                            break;
                        case Input.Keys.X:
                            slidePressed = false;
                            break;
                        case Input.Keys.Z:
                            jumpPressed = false;
                            jumpPresseStartTime = currentPressedStartTime();
                            break;
                        case Input.Keys.ENTER:
                            fullScreenPart2 = false;
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case Input.Keys.A:
                            leftPressed = false;
                            break;
                        case Input.Keys.D:
                            rightPressed = false;
                            break;
                        case Input.Keys.S:
                            downPressed = false;
                            break;
                        case Input.Keys.W:
                            upPressed = false;
                            break;
                        case Input.Keys.SPACE:
                            hardAttackPressed = false;
                            break;
                        case Input.Keys.ENTER:
                            fullScreenPart2 = false;
                            break;
                        case Input.Keys.ALT_LEFT:
                        case Input.Keys.ALT_RIGHT:
                            fullScreenPart1 = false;
                            break;
                        case Input.Keys.J:
                        case Input.Keys.Z:
                            jumpPressed = false;
                            jumpPresseStartTime = currentPressedStartTime();
                            break;
                        case Input.Keys.K:
                        case Input.Keys.DOWN:
                            fastAttackPressed = false;
                            break;
                        case Input.Keys.RIGHT:
                            fastAttackPressed2 = false;
                            break;
                        case Input.Keys.L:
                        case Input.Keys.X:
                            slidePressed = false;
                            break;
                    }
                }
                return true;
            }
        });

        ImageButton.ImageButtonStyle style;

        // Each button uses an idle animation as its up drawable and an action animation as its
        // down drawable, both looked up by id in the level creator. The pressed offsets of 1 and
        // -1 shift the image while it is held.
        jumpButtonAnimation = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-jump-action")));
        ButtonAnimation temp = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-jump-idle")));
        style = new ImageButton.ImageButtonStyle();
        style.up = temp;
        style.down = jumpButtonAnimation;
        style.pressedOffsetX = 1;
        style.pressedOffsetY = -1;

        final ImageButton jumpImg = new ImageButton(style);

        jumpImg.addListener(new InputListener() {
            // Returning true from touchDown makes scene2d send this pointer's touchUp back to the
            // same listener, which is what clears jumpPressed. The action animation's timer is
            // reset on every press.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                jumpPressed = true;
                jumpPresseStartTime = game.currentTimeMillis();
                jumpButtonAnimation.resetActionTimer();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                jumpPressed = false;
                jumpPresseStartTime = currentPressedStartTime();
            }
        });
        // slideImg is built only on dash_btn levels and otherwise stays null. The layout below
        // adds it under the same check.
        if(game.db.getLevel(game.userLevelId).dash_btn) {
            dashButtonAnimationActive = true;
            dashButtonAnimation = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-dash-action")));
            temp = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-dash-idle")));
            style = new ImageButton.ImageButtonStyle();
            style.up = temp;
            style.down = dashButtonAnimation;
            style.pressedOffsetX = 1;
            style.pressedOffsetY = -1;

            slideImg = new ImageButton(style);

            slideImg.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    slidePressed = true;
                    dashButtonAnimation.resetActionTimer();

                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    slidePressed = false;
                }
            });
        }
        // On slide_btn levels the stomp button is stored in blastImg and drives fastAttackPressed,
        // just like the Down key.
        if(game.db.getLevel(game.userLevelId).slide_btn) {
            stompButtonAnimationActive = true;
            stompButtonAnimation = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-stomp-action")));
            temp = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-stomp-idle")));
            style = new ImageButton.ImageButtonStyle();
            style.up = temp;
            style.down = stompButtonAnimation;
            style.pressedOffsetX = 1;
            style.pressedOffsetY = -1;

            blastImg = new ImageButton(style);

            blastImg.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    fastAttackPressed = true;
                    stompButtonAnimation.resetActionTimer();

                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    fastAttackPressed = false;
                }
            });
        }
        if(playScreen.getLevelCreator().getAnimationId("button-projectile-action") != "") {
            projectileButtonAnimationActive = true;
            projectileButtonAnimation = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-projectile-action")));
            temp = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-projectile-idle")));
            style = new ImageButton.ImageButtonStyle();
            style.up = temp;
            style.down = projectileButtonAnimation;
            style.pressedOffsetX = 1;
            style.pressedOffsetY = -1;

            blastImg2 = new ImageButton(style);

            blastImg2.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    fastAttackPressed2 = true;
                    projectileButtonAnimation.resetActionTimer();

                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    fastAttackPressed2 = false;
                }
            });

            // The projectile button starts hidden; setFastAttack2show turns it on or off later.
            blastImg2.setVisible(false);
        }
        // pauseImg stays null when removePause is set, and the pause table then holds an empty
        // cell in its place.
        ImageButton pauseImg = null;
        if (!playScreen.removePause) {
            pauseButtonAnimation = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-pause-action")));
            temp = new ButtonAnimation(playScreen.getLevelCreator().getTiledAnimation(playScreen.getLevelCreator().getAnimationId("button-pause-idle")));
            style = new ImageButton.ImageButtonStyle();
            style.up = temp;
            style.down = pauseButtonAnimation;
            style.pressedOffsetX = 1;
            style.pressedOffsetY = -1;

            pauseImg = new ImageButton(style);

            pauseImg.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pauseButtonAnimation.resetActionTimer();
                    // The sound and the pause menu happen only when the game is not already paused
                    // and no popup is visible. The animation reset above runs on every touch
                    // either way.
                    if(!pause && (playScreen.popup == null || !playScreen.popup.visible)) {
                        // Effect volume is the product of the base button volume and the user's
                        // master and effects settings, e.g. 0.5 × 1 × 0.6 = 0.3.
                        game.buttonSoundNeutral.play(game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                        playScreen.pauseRightMenu.show();
                    }
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                }
            });
        }

        // This table fills the stage from the top. It holds a left spacer 350/SCREEN_SCALE tall,
        // an expanding empty cell, and then the pause button in the top-right. Every padding is
        // divided by SCREEN_SCALE so the layout scales with it.
        Table pauseTable = new Table();
        pauseTable.top();
        pauseTable.setFillParent(true);
        pauseTable.add().height(350/game.SCREEN_SCALE).expandX().padLeft(70f/game.SCREEN_SCALE).padTop(180f/game.SCREEN_SCALE).left();
        pauseTable.add().expandX().right().top().padTop(30f/game.SCREEN_SCALE).padRight(30f/game.SCREEN_SCALE).padLeft(30f/game.SCREEN_SCALE);
        pauseTable.add(pauseImg).right().top().padTop(-8f/game.SCREEN_SCALE);
        pauseTable.row();
        pauseTable.add().expandX().padTop(-500f/game.SCREEN_SCALE).padLeft(30f/game.SCREEN_SCALE).left();

        stage.addActor(pauseTable);
        table = new Table();
        table.bottom();
        table.setFillParent(true);
        // When controls is 1, the attack buttons sit on the left and jump on the right; any other
        // value mirrors that order. The empty expandX cell in the middle pushes the two groups to
        // opposite edges. Stomp and jump get the big size, while dash and projectile get the
        // normal size.
        if(game.db.userInfo.controls == 1) {
            if(game.db.getLevel(game.userLevelId).slide_btn)
                table.add(blastImg).bottom().size(game.CONTROLLER_SIZE_BIG_X, game.CONTROLLER_SIZE_BIG_Y);

            // blastImg2 is added when the level's relation flag is set.
            if(game.db.getLevel(game.userLevelId).relation)
                table.add(blastImg2).bottom().size(game.CONTROLLER_SIZE_X, game.CONTROLLER_SIZE_Y);

            table.add().bottom().expandX();
            if(game.db.getLevel(game.userLevelId).dash_btn)
                table.add(slideImg).bottom().size(game.CONTROLLER_SIZE_X, game.CONTROLLER_SIZE_Y);

            table.add(jumpImg).bottom().size(game.CONTROLLER_SIZE_BIG_X, game.CONTROLLER_SIZE_BIG_Y);
        } else {
            table.add(jumpImg).bottom().size(game.CONTROLLER_SIZE_BIG_X, game.CONTROLLER_SIZE_BIG_Y);

            if(game.db.getLevel(game.userLevelId).dash_btn)
                table.add(slideImg).bottom().size(game.CONTROLLER_SIZE_X, game.CONTROLLER_SIZE_Y);

            table.add().bottom().expandX();
            if(game.db.getLevel(game.userLevelId).relation)
                table.add(blastImg2).bottom().size(game.CONTROLLER_SIZE_X, game.CONTROLLER_SIZE_Y);

            if(game.db.getLevel(game.userLevelId).slide_btn)
                table.add(blastImg).bottom().size(game.CONTROLLER_SIZE_BIG_X, game.CONTROLLER_SIZE_BIG_Y);
        }

        stage.addActor(table);
    }

    public void update(float dt) {
        // The jump animation is always built. The others advance only under the same flag or
        // removePause check used when they were created, because an unbuilt one is null.
        jumpButtonAnimation.update(dt);
        if(dashButtonAnimationActive)
        dashButtonAnimation.update(dt);
        if(stompButtonAnimationActive)
            stompButtonAnimation.update(dt);
        if (!playScreen.removePause)
            pauseButtonAnimation.update(dt);
        if(projectileButtonAnimationActive)
            projectileButtonAnimation.update(dt);
    }

    public void draw() {
        // act() takes its own frame delta and runs actions and listeners, so button state is
        // current before this frame is drawn.
        stage.act();
        stage.draw();
    }

    public boolean isUpPressed() {
        return upPressed;
    }

    public void setUpPressed(boolean upPressed) {
        this.upPressed = upPressed;
    }

    public boolean isDownPressed() {
        return downPressed;
    }

    public void setDownPressed(boolean downPressed) {
        this.downPressed = downPressed;
    }

    public boolean isJumpPressed() {
        return jumpPressed;
    }

    public boolean isSlidePressed() {
        return slidePressed;
    }
    public boolean isBlastPressed() { return blastPressed; }

    public boolean isFastAttackPressed() {
        return fastAttackPressed;
    }

    public boolean isFastAttack2Pressed() {
        return fastAttackPressed2;
    }

    public boolean isFastAttack2show() {
        return fastAttack2show;
    }

    public void setFastAttack2show(boolean fastAttack2show) {
        // blastImg2 is assigned only in the constructor's projectile branch, so this call needs
        // that branch to have run.
        this.blastImg2.setVisible(fastAttack2show);
        this.fastAttack2show = fastAttack2show;
    }

    public void setAttackType(int type) {
    }

    public boolean isHardAttackPressed() {
        return hardAttackPressed;
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isRightPressed() {
        return rightPressed;
    }


    public void setLeftPressed(boolean leftPressed) {
        this.leftPressed = leftPressed;
    }

    public void setRightPressed(boolean rightPressed) {
        this.rightPressed = rightPressed;
    }

    public boolean isUsePressed() {
        return usePressed ;
    }

    /**
     * This must be called on every window resize so the HUD viewport recomputes its world size and
     * centres its camera on it.
     */
    public void resize(int width, int height) {
        viewport.update(width, height, true);
    }

    public void setJumpPressed(boolean jumpPressed) {
        this.jumpPressed = jumpPressed;
    }

    public void setFastAttackPressed(boolean fastAttackPressed) {
        this.fastAttackPressed = fastAttackPressed;
    }

    public void setFastAttack2Pressed(boolean fastAttackPressed) {
        this.fastAttackPressed2 = fastAttackPressed;
    }

    public void setHardAttackPressed(boolean hardAttackPressed) {
        this.hardAttackPressed = hardAttackPressed;
    }

    public void setSlidePressed(boolean slidePressed) {
        this.slidePressed = slidePressed;
    }

    /**
     * Pausing starts the game's pause timer and halves the music volume. Unpausing ends the timer
     * and restores the full product of master and soundtrack settings; for example, 1 × 0.8 gives
     * 0.4 while paused and 0.8 after. Each call runs pauseTimeStart or pauseTimeEnd, so repeating
     * the same value repeats that call.
     */
    public void pausePressed(boolean pause) {
        this.pause = pause;
        if(this.pause) {
            game.pauseTimeStart();
            game.soundtrack.setVolume(game.db.userInfo.sound * game.db.userInfo.soundtrack / 2);
        }else{
            game.pauseTimeEnd();
            game.soundtrack.setVolume(game.db.userInfo.sound * game.db.userInfo.soundtrack);
        }

    }
    public void setBlastPressed(boolean blastPressed) {
        this.blastPressed = blastPressed;
    }

    public void setUsePressed(boolean usePressed) {
        this.usePressed = usePressed;
    }
    /**
     * Elapsed milliseconds from actionPressedStartTime to now, measured with
     * game.currentTimeMillis().
     */
    public long currentPressedStartTime() {
        return game.currentTimeMillis() - actionPressedStartTime;
    }
    /**
     * Elapsed milliseconds from hardAttackPressedStartTime to now, on the same game clock.
     */
    public long currentHardAttackTime() {
        return game.currentTimeMillis() - hardAttackPressedStartTime;
    }
    /**
     * Only the stage is released. The sprites batch handed to it was not created by the stage and
     * stays alive, and the button animations are not disposed here.
     */
    public void dispose() {
        stage.dispose();
    }
}
