/*
 * Builds and runs a slide-in settings panel on its own scene2d Stage, drawn over the world map.
 * Its buttons toggle soundtrack, sound effects and control side, store the new values in
 * game.db.userInfo and save them with updateUserDatabase. An account sub-view holds a two-tap
 * progress reset and, for signed-in mobile users, a two-tap data delete that swaps the Firebase
 * account for an anonymous one. Both of those end by disposing the world map and opening
 * LoadMapScreen. The owner calls update, draw, resize and dispose each frame. show gives input to
 * this stage, and hide hands input back to the world map's input multiplexer.
 */
package com.symetra.Widgets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.UserDeviceInfo;
import com.symetra.Database.UserLevel;
import com.symetra.Database.UserLogin;
import com.symetra.Database.UserRewardToken;
import com.symetra.Screens.LoadMapScreen;
import com.symetra.Screens.WorldMapScreen;
import com.symetra.Shiftboy;

import pl.mk5.gdx.fireapp.GdxFIRAuth;
import pl.mk5.gdx.fireapp.auth.GdxFirebaseUser;
import pl.mk5.gdx.fireapp.functional.BiConsumer;
import pl.mk5.gdx.fireapp.functional.Consumer;

/**
 * Owns its own camera, viewport and Stage, so its hit-testing and drawing are separate from the
 * world map's. Styles are rebuilt from the ButtonAnimation fields whenever a stored value or a
 * two-tap state changes.
 */
public class SettingsRightMenu {

    /**
     * Set by the first reset tap. While true, the reset button shows the confirm icon and the next
     * tap performs the reset. The close button clears it.
     */
    boolean resetStart = false;
    /**
     * Two-tap flag for the delete-data button, handled the same way and also cleared by the close
     * button.
     */
    boolean deleteDataStart = false;
    /**
     * Set on mobile while the sign-out and anonymous sign-in run. While true, delete-data taps are
     * ignored. Both auth callbacks clear it.
     */
    boolean deleteDataActive = false;

    /**
     * Becomes true only when the slide-in ends and false only when the slide-out ends. hide checks
     * this flag before running.
     */
    public boolean visible = false;
    /**
     * Becomes true as soon as show starts and false only at the end of the slide-out, so unlike
     * visible it also covers both animations.
     */
    public boolean visibleOnCamera = false;

    private Shiftboy game;
    private WorldMapScreen worldMapScreen;
    public OrthographicCamera camera;
    public Viewport viewport;

    public Stage stage;

    private ButtonAnimation closeButtonAnimation;
    public ImageButton closeBtn;

    private ButtonAnimation resetButtonAnimation;
    private ButtonAnimation confirmButtonAnimation;
    public ButtonAnimation resetBtnUpOn;
    public ButtonAnimation resetBtnUpOff;
    public ButtonAnimation accountBtnUpOn;
    public ButtonAnimation accountBtnUpOff;
    public ButtonAnimation deleteDataBtnUpOn;
    private ButtonAnimation resetingButtonAnimation;
    public ImageButton resetBtn;
    public ImageButton accountBtn;
    public ImageButton deleteDataBtn;

    private ButtonAnimation soundtrackButtonAnimationOn;
    private ButtonAnimation soundtrackButtonAnimationOff;
    public ButtonAnimation soundtrackBtnUpOn;
    public ButtonAnimation soundtrackBtnUpOff;
    private ButtonAnimation soundtrackButtonAnimation;
    public ImageButton soundtrackBtn;

    private ButtonAnimation soundeffectsButtonAnimationOn;
    private ButtonAnimation soundeffectsButtonAnimationOff;
    public ButtonAnimation soundeffectsBtnUpOn;
    public ButtonAnimation soundeffectsBtnUpOff;
    private ButtonAnimation soundeffectsButtonAnimation;
    public ImageButton soundeffectsBtn;

    private ButtonAnimation controlsButtonAnimationRight;
    private ButtonAnimation controlsButtonAnimationLeft;
    public ButtonAnimation controlsBtnUpRight;
    public ButtonAnimation controlsBtnUpLeft;
    private ButtonAnimation controlsButtonAnimation;
    public ImageButton controlsBtn;

    public Table btnRowTable;
    public Table btnRowInnerTable;
    public Table btnRowInnerAccountTable;
    public Table innerTable;
    public Table designTable;

    public SettingsRightMenu(final WorldMapScreen worldMapScreen, final Shiftboy game){
        this.game = game;
        this.worldMapScreen = worldMapScreen;
        camera = new OrthographicCamera();
        // Both minimum dimensions are V_HEIGHT, giving a square minimum world that the
        // ExtendViewport widens or heightens to match the screen. The stage draws with the game's
        // sprite batch.
        viewport = new ExtendViewport(Shiftboy.V_HEIGHT, Shiftboy.V_HEIGHT, camera);
        stage = new Stage(viewport, game.sprites);
        // Each ButtonAnimation wraps a tiled animation found by its id. Action animations are
        // restarted with resetActionTimer on a tap and advanced in update.
        closeButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-cancel-action")));
        ButtonAnimation animationUpOn = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-cancel-idle")));
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = animationUpOn;
        buttonStyle.down = closeButtonAnimation;
        // The 1 and -1 offsets shift the icon right and down while it is pressed. Every style
        // built in this class uses the same pair.
        buttonStyle.pressedOffsetX = 1;
        buttonStyle.pressedOffsetY = -1;
        closeBtn = new ImageButton(buttonStyle);
        closeBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Closing undoes any half-finished two-tap action, so the next time the panel
                // opens the reset and delete buttons show their plain icons.
                closeButtonAnimation.resetActionTimer();

                // Click volume is buttonSoundVolume times sound times soundeffects. With
                // soundeffects at 0, every click in this panel plays at volume 0.
                game.buttonSoundDecline.play( game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                resetStart = false;
                deleteDataStart = false;
                resetButtonAnimation.resetActionTimer();
                // Points the shared pressed animation back at the reset action before both setters
                // rebuild their styles from it.
                resetingButtonAnimation = resetButtonAnimation;
                setdeleteDataButtonStyle();
                setResetButtonStyle();
                hide();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        resetButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-reset-action")));
        confirmButtonAnimation = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-confirm-action")));
        resetBtnUpOn = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-reset-idle")));
        resetBtnUpOff = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-confirm-idle")));
        accountBtnUpOn = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-account-action")));
        accountBtnUpOff = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-account-idle")));
        deleteDataBtnUpOn = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-delete-data-idle")));
        // Shared by the reset and delete-data buttons as their pressed drawable, and the one
        // update advances. It starts as the reset action and switches to the confirm action on a
        // confirming tap.
        resetingButtonAnimation = resetButtonAnimation;
        // resetBtn is still null here, so setResetButtonStyle only builds and returns the style
        // without applying it.
        resetBtn = new ImageButton(setResetButtonStyle());
        resetBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                resetingButtonAnimation.resetActionTimer();

                game.buttonSound.play( game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

                // For example, on the first tap resetStart is false, so the else branch arms it
                // and the up icon becomes confirm-idle. On the second tap it is true, so the reset
                // runs.
                if (resetStart){
                    // Confirmed once: further taps during the slide-out change nothing.
                    resetBtn.clearListeners();
                    confirmButtonAnimation.resetActionTimer();
                    resetingButtonAnimation = confirmButtonAnimation;
                    setResetButtonStyle();
                    // this particular settings combination unlocks all levels instead of resetting progress
                    if (game.db.userInfo.selectedLevel == 0 && game.db.userInfo.soundtrack == 0 && game.db.userInfo.soundeffects == 0 && game.db.userInfo.controls == 2){
                        game.db.unlockLevels();
                    } else {
                        game.db.resetUserProgress();
                    }

                    // Timeline: wait 0.3 s, slide right by 1075/SCREEN_SCALE over 0.3 s, wait 0.3
                    // s, then switch screens, about 0.9 s after the tap. The runnable fires during
                    // stage.act in update.
                    innerTable.addAction(
                            Actions.sequence(
                                    Actions.delay(0.3f),
                                    Actions.moveBy(1075/Shiftboy.SCREEN_SCALE, 0, 0.3f),
                                    Actions.delay(0.3f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The world map is disposed before a fresh
                                            // LoadMapScreen is set, so this panel's owner is gone
                                            // once the switch happens.
                                            worldMapScreen.dispose();
                                            game.setScreen(new LoadMapScreen(game));
                                        }
                                    })
                            )
                    );
                } else {
                    resetStart = true;
                    setResetButtonStyle();
                }

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });
        buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = accountBtnUpOff;
        buttonStyle.down = accountBtnUpOn;
        buttonStyle.pressedOffsetX = 1;
        buttonStyle.pressedOffsetY = -1;
        accountBtn = new ImageButton(buttonStyle);
        accountBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // accountBtnUpOn is this button's pressed drawable and is advanced in update, so
                // restarting its timer replays the press animation.
                accountBtnUpOn.resetActionTimer();
                game.buttonSound.play( game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                // After 0.3 s, the first cell of btnRowTable swaps the toggle row for the account
                // row holding reset and delete. show puts the toggle row back. The trailing 0.01 s
                // moveBy shifts the panel right by 5/SCREEN_SCALE.
                innerTable.addAction(
                        Actions.sequence(
                                Actions.delay(0.3f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnRowTable.getCells().get(0).setActor(btnRowInnerAccountTable);
                                    }
                                }),
                                Actions.moveBy(5/Shiftboy.SCREEN_SCALE, 0, 0.01f)
                        )
                );
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });
        buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = deleteDataBtnUpOn;
        // Read once here, when resetingButtonAnimation still points at the reset action. Later
        // restyles use whatever it points to at that moment.
        buttonStyle.down = resetingButtonAnimation;
        buttonStyle.pressedOffsetX = 1;
        buttonStyle.pressedOffsetY = -1;
        deleteDataBtn = new ImageButton(buttonStyle);
        deleteDataBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // While deleteDataActive is set, the tap is consumed with no sound and no state
                // change.
                if (!deleteDataActive){
                    confirmButtonAnimation.resetActionTimer();
                    game.buttonSound.play( game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

                    // The first tap only arms the button and swaps its icon. The confirming tap
                    // restyles it, and the account work below runs only on iOS and Android.
                    if (deleteDataStart){
                        confirmButtonAnimation.resetActionTimer();
                        resetingButtonAnimation = confirmButtonAnimation;
                        setdeleteDataButtonStyle();
                        if (Gdx.app.getType() == Application.ApplicationType.iOS || Gdx.app.getType() == Application.ApplicationType.Android) {
                            deleteDataActive = true;
                            // Only a signed-in, non-anonymous user goes through provider sign-out
                            // and the account swap. A null or anonymous user goes straight to the
                            // screen change.
                            if (game.user != null && !game.user.getUserInfo().isAnonymous()){
                                // Apple sign-out on iOS, Google sign-out on Android, matching the
                                // platform checked just above.
                                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                                    GdxFIRAuth.inst().apple().signOut();
                                } else {
                                    GdxFIRAuth.inst().google().signOut();
                                }

                                // Kept aside so the local values can be restored after the one
                                // marked write below.
                                long progressUpdatedAt = game.db.userInfo.progressUpdatedAt;
                                String gameVersion = game.db.userInfo.gameVersion;

                                // This write carries the current uid as oldToken, with
                                // progressUpdatedAt 0 and gameVersion "0". The saved locals are
                                // then put back, so the later rewrite under the new uid keeps the
                                // real values.
                                game.db.userInfo.oldToken = game.uid;
                                game.db.userInfo.progressUpdatedAt = 0;
                                game.db.userInfo.gameVersion = "0";
                                game.db.userInfo.fBupdate(game.db);

                                game.db.userInfo.progressUpdatedAt = progressUpdatedAt;
                                game.db.userInfo.gameVersion = gameVersion;
                                // The user is deleted and game.user cleared before the anonymous
                                // sign-in starts, so game.user stays null until the success
                                // callback sets it.
                                game.user.delete();
                                game.user = null;
                                GdxFIRAuth.inst().signInAnonymously().then(new Consumer<GdxFirebaseUser>() {
                                    @Override
                                    public void accept(GdxFirebaseUser user) {
                                        // Everything below writes under the new anonymous uid:
                                        // user info, a new login record, each stored reward token,
                                        // device info and each level. This copies the local
                                        // progress to the new account.
                                        game.user = user;
                                        game.uid = game.user.getUserInfo().getUid();
                                        game.db.userInfo.fBupdate(game.db);
                                        new UserLogin().fBupdate(game.db);
                                        // Reward tokens are read into game.db first. The null or
                                        // empty check skips the loop when there are none.
                                        game.db.readUserRewardTokensDatabase();
                                        if (game.db.userRewardTokens.userRewardTokens != null && !game.db.userRewardTokens.userRewardTokens.isEmpty()) {
                                            for (UserRewardToken userRewardToken : game.db.userRewardTokens.userRewardTokens.values()) {
                                                userRewardToken.fBupdate(game.db);
                                            }
                                        }

                                        // SCREEN_SCALE is cast to int for the device record, so
                                        // any fraction is dropped.
                                        new UserDeviceInfo(game.db.userInfo.gameVersion, (int)Shiftboy.SCREEN_SCALE).fBupdate(game.db);

                                        for (UserLevel userLevel : game.db.userLevels.userLevels.values()) {
                                            userLevel.fBupdate(game.db);
                                        }

                                        // Cleared before the screen change so no later tap is
                                        // blocked.
                                        deleteDataActive = false;
                                        deleteDataRedirect();

                                    }
                                }).fail(new BiConsumer<String, Throwable>() {
                                    @Override
                                    public void accept(String s, Throwable throwable) {
                                        // On failure nothing is uploaded, but the flag is still
                                        // cleared and the screen still changes.
                                        deleteDataActive = false;
                                        deleteDataRedirect();
                                    }
                                });

                            } else {
                                // No linked account to remove, so only the screen change happens.
                                deleteDataRedirect();
                            }
                        }

                    } else {
                        deleteDataStart = true;
                        setdeleteDataButtonStyle();
                    }
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        soundtrackButtonAnimationOn = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-soundtrack-action-on")));
        soundtrackButtonAnimationOff = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-soundtrack-action-off")));
        soundtrackBtnUpOn = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-soundtrack-idle-on")));
        soundtrackBtnUpOff = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-soundtrack-idle-off")));
        if (game.db.userInfo.soundtrack > 0) {
            soundtrackButtonAnimation = soundtrackButtonAnimationOn;
        } else {
            soundtrackButtonAnimation = soundtrackButtonAnimationOff;
        }
        soundtrackBtn = new ImageButton(setSoundtrackButtonStyle());
        soundtrackBtn.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Chooses the action animation from the state before the toggle: the off animation
                // when soundtrack is 0, the on animation otherwise.
                if (game.db.userInfo.soundtrack == 0) {
                    soundtrackButtonAnimationOff.resetActionTimer();
                    soundtrackButtonAnimation = soundtrackButtonAnimationOff;
                } else {
                    soundtrackButtonAnimationOn.resetActionTimer();
                    soundtrackButtonAnimation = soundtrackButtonAnimationOn;
                }
                // Applies the chosen animation as the pressed drawable and restarts it so it plays
                // from its first frame.
                setSoundtrackButtonStyle();
                soundtrackButtonAnimation.resetActionTimer();
                game.buttonSound.play( game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

                // Toggle: any positive value becomes 0, and 0 becomes game.startSoundtrackVolume.
                // The music volume is sound times soundtrack, so turning the soundtrack off mutes
                // the music at once.
                if (game.db.userInfo.soundtrack > 0) {
                    game.db.userInfo.soundtrack = 0;
                } else {
                    game.db.userInfo.soundtrack = game.startSoundtrackVolume;
                }
                game.soundtrack.setVolume(game.db.userInfo.sound * game.db.userInfo.soundtrack);

                // Saves, then restyles again so the idle icon matches the new value.
                game.db.updateUserDatabase();
                setSoundtrackButtonStyle();

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        soundeffectsButtonAnimationOn = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-soundeffects-action-on")));
        soundeffectsButtonAnimationOff = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-soundeffects-action-off")));
        soundeffectsBtnUpOn = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-soundeffects-idle-on")));
        soundeffectsBtnUpOff = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-soundeffects-idle-off")));
        if (game.db.userInfo.soundeffects > 0) {
            soundeffectsButtonAnimation = soundeffectsButtonAnimationOn;
        } else {
            soundeffectsButtonAnimation = soundeffectsButtonAnimationOff;
        }
        soundeffectsBtn = new ImageButton(setSoundeffectsButtonStyle());
        soundeffectsBtn.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Chooses the action animation from the state before the toggle, as the soundtrack
                // handler does.
                if (game.db.userInfo.soundeffects > 0) {
                    soundeffectsButtonAnimationOn.resetActionTimer();
                    soundeffectsButtonAnimation = soundeffectsButtonAnimationOn;
                } else {
                    soundeffectsButtonAnimationOff.resetActionTimer();
                    soundeffectsButtonAnimation = soundeffectsButtonAnimationOff;
                }
                setSoundeffectsButtonStyle();
                soundeffectsButtonAnimation.resetActionTimer();

                // Effects are stored as 0 or 1. The click plays after the toggle, so switching
                // effects on plays it at buttonSoundVolume times sound, and switching them off
                // plays it at volume 0.
                if (game.db.userInfo.soundeffects > 0) {
                    game.db.userInfo.soundeffects = 0;
                } else {
                    game.db.userInfo.soundeffects = 1;
                }
                game.buttonSound.play( game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);
                game.db.updateUserDatabase();
                setSoundeffectsButtonStyle();

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });

        controlsButtonAnimationRight = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-controls-action-right")));
        controlsButtonAnimationLeft = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-controls-action-left")));
        controlsBtnUpRight = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-controls-idle-right")));
        controlsBtnUpLeft = new ButtonAnimation(game.animationsManager.animations.getTiledAnimation(game.animationsManager.animations.getAnimationId("button-controls-idle-left")));
        // A stored value of 1 selects the right action animation. Any other value selects the left
        // one.
        if (game.db.userInfo.controls == 1) {
            controlsButtonAnimation = controlsButtonAnimationRight;
        } else {
            controlsButtonAnimation = controlsButtonAnimationLeft;
        }
        controlsBtn = new ImageButton(setControlsButtonStyle());
        controlsBtn.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.db.userInfo.controls == 1) {
                    controlsButtonAnimationRight.resetActionTimer();
                    controlsButtonAnimation = controlsButtonAnimationRight;
                } else {
                    controlsButtonAnimationLeft.resetActionTimer();
                    controlsButtonAnimation = controlsButtonAnimationLeft;
                }
                setControlsButtonStyle();
                controlsButtonAnimation.resetActionTimer();
                game.buttonSound.play( game.buttonSoundVolume * game.db.userInfo.sound * game.db.userInfo.soundeffects);

                // Toggle: 1 becomes 2, and any other value, 0 included, becomes 1.
                if (game.db.userInfo.controls == 1) {
                    game.db.userInfo.controls = 2;
                } else {
                    game.db.userInfo.controls = 1;
                }

                game.db.updateUserDatabase();
                setControlsButtonStyle();

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });



        // Title row: an image on each side of the SETTINGS label expands, which keeps the label
        // centred.
        Table topTable = new Table();

        topTable.add(game.rightMenuTitleBarLeftImage2).expandX().right();
        topTable.add(new Label("SETTINGS", new Label.LabelStyle(game.font96, Color.WHITE))).padLeft(20/Shiftboy.SCREEN_SCALE).padRight(20/Shiftboy.SCREEN_SCALE);
        topTable.add(game.rightMenuTitleBarRightImage2).expandX().left();

        // The first cell holds either btnRowInnerTable or btnRowInnerAccountTable. The account and
        // show handlers swap it through getCells().get(0), so that cell must stay first.
        btnRowTable = new Table().padTop(10/Shiftboy.SCREEN_SCALE);
        btnRowInnerTable = new Table();
        // Every size and pad here is a pixel value divided by SCREEN_SCALE.
        btnRowInnerTable.add(soundtrackBtn).size(236/Shiftboy.SCREEN_SCALE,226/Shiftboy.SCREEN_SCALE).pad(5/Shiftboy.SCREEN_SCALE);
        btnRowInnerTable.add(soundeffectsBtn).size(236/Shiftboy.SCREEN_SCALE,226/Shiftboy.SCREEN_SCALE).pad(5/Shiftboy.SCREEN_SCALE);
        btnRowInnerTable.add(controlsBtn).size(236/Shiftboy.SCREEN_SCALE,226/Shiftboy.SCREEN_SCALE).pad(5/Shiftboy.SCREEN_SCALE);

        btnRowInnerTable.row();
        btnRowInnerTable.add(new Label("soundtrack", new Label.LabelStyle(game.font34, Color.WHITE))).center();
        btnRowInnerTable.add(new Label("effects", new Label.LabelStyle(game.font34, Color.WHITE))).center();
        btnRowInnerTable.add(new Label("controls", new Label.LabelStyle(game.font34, Color.WHITE))).center();

        btnRowInnerTable.row();
        // The account button spans all three columns under the toggle labels.
        btnRowInnerTable.add(accountBtn).colspan(3).center().pad(20/Shiftboy.SCREEN_SCALE);

        btnRowInnerAccountTable = new Table();
        btnRowInnerAccountTable.row().padTop(20/Shiftboy.SCREEN_SCALE);
        btnRowInnerAccountTable.add(resetBtn).colspan(3).center();
        btnRowInnerAccountTable.row().padTop(20/Shiftboy.SCREEN_SCALE);
        // Checked once, at construction. Otherwise an empty cell with 300/SCREEN_SCALE of top
        // padding takes the delete button's row.
        if (game.user != null && !game.user.getUserInfo().isAnonymous() && (Gdx.app.getType() == Application.ApplicationType.iOS || Gdx.app.getType() == Application.ApplicationType.Android)) {
            btnRowInnerAccountTable.add(deleteDataBtn).padTop(54/Shiftboy.SCREEN_SCALE).padBottom(20/Shiftboy.SCREEN_SCALE).colspan(3).center();
        } else {
            btnRowInnerAccountTable.add().padTop(300/Shiftboy.SCREEN_SCALE).colspan(3).center();
        }

        btnRowTable.add(btnRowInnerTable).expandX();
        btnRowTable.row();
        // The close button sits in the row below the swappable cell, so it shows in both the
        // toggle view and the account view.
        btnRowTable.add(closeBtn).size(236/Shiftboy.SCREEN_SCALE,226/Shiftboy.SCREEN_SCALE).pad(50/Shiftboy.SCREEN_SCALE);

        innerTable = new Table();
        innerTable.align(Align.topLeft);
        innerTable.padLeft(45/Shiftboy.SCREEN_SCALE);
        innerTable.padTop(45/Shiftboy.SCREEN_SCALE);
        // The frame texture must already be loaded in the asset manager, because AssetManager.get
        // throws for assets that are not loaded.
        innerTable.setBackground(new TextureRegionDrawable(
                new TextureRegion((Texture) game.getAssetManager()
                        .get(game.assetsGraphicDir + "ui/rightmenu/UIFrame.png")
                )
        ));

        innerTable.add(topTable).expandX();
        innerTable.row();
        innerTable.add(btnRowTable).expandX();

        // Stays hidden until show's action moves it off to the right and makes it visible.
        innerTable.setVisible(false);

        // designTable fills the stage and holds innerTable at the top right. The slide actions
        // move innerTable relative to that spot.
        designTable = new Table();
        designTable.align(Align.right);
        designTable.setFillParent(true);
        designTable.row().expandX();
        designTable.add(innerTable).right().top().expandX();

        stage.addActor(designTable);
    }

    /**
     * Queued as an action, so the dispose and screen switch run during the next stage.act in
     * update rather than inside the calling handler.
     */
    private void deleteDataRedirect(){
        innerTable.addAction(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        worldMapScreen.dispose();
                        game.setScreen(new LoadMapScreen(game));
                    }
                })

        );
    }

    /**
     * The up drawable is the idle on or off icon, chosen from the stored soundtrack value. The
     * down drawable is whatever soundtrackButtonAnimation points to. The null check lets the
     * constructor call this before soundtrackBtn exists.
     */
    public ImageButton.ImageButtonStyle setSoundtrackButtonStyle(){

        ButtonAnimation animationUpOn = soundtrackBtnUpOn;

        if (game.db.userInfo.soundtrack == 0) {
            animationUpOn = soundtrackBtnUpOff;
        }

        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = animationUpOn;
        buttonStyle.down = soundtrackButtonAnimation;
        buttonStyle.pressedOffsetX = 1;
        buttonStyle.pressedOffsetY = -1;
        if (soundtrackBtn != null) {
            soundtrackBtn.setStyle(buttonStyle);
        }
        return buttonStyle;
    }

    /**
     * Same pattern as the soundtrack setter. A soundeffects value of 0 selects the off icon, and
     * any other value selects the on icon.
     */
    public ImageButton.ImageButtonStyle setSoundeffectsButtonStyle(){

        ButtonAnimation animationUpOn = soundeffectsBtnUpOn;

        if (game.db.userInfo.soundeffects == 0) {
            animationUpOn = soundeffectsBtnUpOff;
        }

        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = animationUpOn;
        buttonStyle.down = soundeffectsButtonAnimation;
        buttonStyle.pressedOffsetX = 1;
        buttonStyle.pressedOffsetY = -1;
        if (soundeffectsBtn != null) {
            soundeffectsBtn.setStyle(buttonStyle);
        }
        return buttonStyle;
    }

    /**
     * The up icon is reset-idle, or confirm-idle once resetStart is armed. The down drawable is
     * the shared resetingButtonAnimation.
     */
    public ImageButton.ImageButtonStyle setResetButtonStyle(){

        ButtonAnimation animationUpOn = resetBtnUpOn;

        if (resetStart == true) {
            animationUpOn = resetBtnUpOff;
        }

        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = animationUpOn;
        buttonStyle.down = resetingButtonAnimation;
        buttonStyle.pressedOffsetX = 1;
        buttonStyle.pressedOffsetY = -1;
        if (resetBtn != null) {
            resetBtn.setStyle(buttonStyle);
        }
        return buttonStyle;
    }

    /**
     * An armed delete button also shows resetBtnUpOff, the confirm-idle icon, so both buttons
     * share that drawable.
     */
    public ImageButton.ImageButtonStyle setdeleteDataButtonStyle(){

        ButtonAnimation animationUpOn = deleteDataBtnUpOn;

        if (deleteDataStart == true) {
            animationUpOn = resetBtnUpOff;
        }

        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = animationUpOn;
        buttonStyle.down = resetingButtonAnimation;
        buttonStyle.pressedOffsetX = 1;
        buttonStyle.pressedOffsetY = -1;
        if (deleteDataBtn != null) {
            deleteDataBtn.setStyle(buttonStyle);
        }
        return buttonStyle;
    }

    /**
     * The down drawable is controlsButtonAnimation, which the tap handler selects before calling
     * this.
     */
    public ImageButton.ImageButtonStyle setControlsButtonStyle(){

        ButtonAnimation animationUpOn = controlsBtnUpRight;

        // Exactly 2 shows the left icon. Any other value shows right, while the toggle turns 1
        // into 2 and any other value into 1.
        if (game.db.userInfo.controls == 2) {
            animationUpOn = controlsBtnUpLeft;
        }

        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = animationUpOn;
        buttonStyle.down = controlsButtonAnimation;
        buttonStyle.pressedOffsetX = 1;
        buttonStyle.pressedOffsetY = -1;
        if (controlsBtn != null) {
            controlsBtn.setStyle(buttonStyle);
        }
        return buttonStyle;
    }

    /**
     * Input moves to this stage at once, and the first cell is reset to the toggle row, so the
     * panel always opens on the toggles.
     */
    public void show(){
        if (visible==false){
            visibleOnCamera = true;
            Gdx.input.setInputProcessor(stage);
            btnRowTable.getCells().get(0).setActor(btnRowInnerTable);
            // Trace: jump right 1080/SCREEN_SCALE, become visible, then slide left
            // 1075/SCREEN_SCALE over 0.3 s, a net move of +5/SCREEN_SCALE. hide's pair of +1075
            // and -1080 nets -5, so a show followed by a hide ends where it began.
            innerTable.addAction(
                    Actions.sequence(
                            Actions.delay(0f),
                            Actions.moveBy(1080/Shiftboy.SCREEN_SCALE, 0,  0),
                            Actions.visible(true),
                            Actions.moveBy(-1075/Shiftboy.SCREEN_SCALE, 0, 0.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    visible = true;
                                }
                            })
                    )
            );
        }
    }

    public void hide(){
        if (visible==true){
            // Wait 0.3 s, slide right 1075/SCREEN_SCALE over 0.3 s, hide, jump back
            // 1080/SCREEN_SCALE, then wait another 0.3 s. State and input are restored about 0.9 s
            // after the call.
            innerTable.addAction(
                    Actions.sequence(
                            Actions.delay(0.3f),
                            Actions.moveBy(1075/Shiftboy.SCREEN_SCALE, 0, 0.3f),
                            Actions.visible(false),
                            Actions.moveBy(-1080/Shiftboy.SCREEN_SCALE, 0,  0),
                            Actions.delay(0.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // World map flags and input are restored only at the very end,
                                    // so the world map gets no touches during the slide-out. The
                                    // right menu is closed too if it is showing.
                                    worldMapScreen.setScreen = false;
                                    visible = false;
                                    visibleOnCamera = false;
                                    Gdx.input.setInputProcessor(worldMapScreen.inputMultiplexer);
                                    if (worldMapScreen.rightMenuShow == true) {
                                        worldMapScreen.rightMenu.hide();
                                    }
                                }
                            })
                    )
            );

        }
    }

    /**
     * Only the animations currently selected are advanced. The others keep their timers until they
     * are selected and reset.
     */
    public void update(float dt){

        closeButtonAnimation.update(dt);
        soundtrackButtonAnimation.update(dt);
        soundeffectsButtonAnimation.update(dt);
        controlsButtonAnimation.update(dt);
        resetingButtonAnimation.update(dt);
        accountBtnUpOn.update(dt);

        // Stage.act with no argument uses the graphics frame delta, not dt, to run the queued
        // slide and runnable actions.
        stage.act();
    }

    public void resize(int width, int height) {
        // The viewport is updated without centring, then the camera is placed at the middle of its
        // viewport so the world origin sits at the bottom-left.
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
    }

    public void draw() {
        stage.draw();
    }

    public void dispose() {
        // Disposes only the stage. The game's sprite batch, the button animations and the assets
        // held by the game are not released here.
        stage.dispose();
    }

}
