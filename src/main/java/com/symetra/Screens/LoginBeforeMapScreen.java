/*
 * Resolves a Firebase user before the map flow and then opens BeforeMapScreen. On non-desktop
 * builds the constructor first checks any stored user: it keeps the user only if their
 * progressUpdatedAt value is positive, and otherwise signs out. Either that check or a 1.5-second
 * timer sets checkLoginTry. While the exit condition is unmet, render reacts to checkLoginTry by
 * trying Apple or Google sign-in once. If that fails it tries anonymous sign-in once, and if that
 * also fails it sets userSkipLogin. The async callbacks only write game.user, userSkipLogin or
 * this screen's flags, and render polls them each frame. The screen leaves once a user, skip or
 * desktop build coincides with the database having finished loading.
 */
package com.symetra.Screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symetra.Database.UserLogin;
import com.symetra.Shiftboy;

import pl.mk5.gdx.fireapp.GdxFIRAuth;
import pl.mk5.gdx.fireapp.GdxFIRDatabase;
import pl.mk5.gdx.fireapp.auth.GdxFirebaseUser;
import pl.mk5.gdx.fireapp.functional.BiConsumer;
import pl.mk5.gdx.fireapp.functional.Consumer;

public class LoginBeforeMapScreen implements Screen {

    public Stage stage;
    /**
     * Held in a field so the asynchronous read callback can hand the same user to game.user.
     */
    public GdxFirebaseUser currentUser;
    private boolean setScreen = false;
    private boolean loginTry = false;
    private boolean googleLoginTry = false;
    private boolean checkLoginTry = false;
    private boolean anonymousLoginTry = false;
    /**
     * Timer in seconds; reaching checkLoginMaxTime (1.5) forces checkLoginTry even if the
     * stored-user check never answers.
     */
    private float checkLoginTime = 0f;
    private float checkLoginMaxTime = 1.5f;
    private final Shiftboy game;
    private Viewport viewport;

    public LoginBeforeMapScreen(Shiftboy game) {
        this.game = game;
        // On desktop no stored-user check runs, so only the timer can set checkLoginTry.
        if (!game.isDesktop) checkLogin();

        // FitViewport keeps the exact V_WIDTH by V_HEIGHT aspect with bars, unlike the loading
        // screens' ExtendViewport.
        viewport = new FitViewport(Shiftboy.V_WIDTH, Shiftboy.V_HEIGHT, new OrthographicCamera());
        stage = new Stage(viewport, game.sprites);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (!setScreen) {
            stage.draw();
            // The timer stops adding once it passes the limit, so checkLoginTry is set by it at
            // most once.
            if (checkLoginTime < checkLoginMaxTime) {
                checkLoginTime = checkLoginTime + delta;
                if(checkLoginTime >= checkLoginMaxTime) checkLoginTry = true;
            }
            // move on once a user is known (or login skipped) and the database has finished loading
            if (((game.isDesktop || game.user != null || game.userSkipLogin) && !game.db.loadUserLevel && game.db.load)) {
                setScreen = true;
                // Copying the uid and the progress and login updates run only for a signed-in
                // user; skipped logins and desktop runs without a user go straight on.
                if (game.user != null) {
                    game.uid = game.user.getUserInfo().getUid();
                    game.db.checkFirebaseForOldProgress();
                    UserLogin userLogin = new UserLogin();
                    userLogin.fBupdate(game.db);
                }
                game.setScreen(new BeforeMapScreen(game));
                dispose();
            } else {
                // Sign-in is attempted in order: the platform provider first, then anonymous after
                // it fails.
                if (checkLoginTry) {
                    if (!loginTry && !googleLoginTry) {
                        // The flag is set before the call so later frames don't start a second
                        // sign-in while the first is still pending.
                        googleLoginTry = true;
                        signIn(false);
                    } else if (loginTry) {
                        if (!anonymousLoginTry) {
                            anonymousLoginTry = true;
                            GdxFIRAuth.inst().signInAnonymously()
                                .then(new Consumer<GdxFirebaseUser>() {
                                    @Override
                                    public void accept(GdxFirebaseUser firebaseUser) {
                                        game.user = firebaseUser;
                                    }
                                })
                                .fail(new BiConsumer<String, Throwable>() {
                                    @Override
                                    public void accept(String code, Throwable throwable) {
                                        // A failed anonymous sign-in still lets the exit condition
                                        // pass through userSkipLogin, with game.user left null.
                                        game.userSkipLogin = true;
                                    }
                                });
                        }
                    }
                }
            }
        }
    }

    public void signIn(boolean force) {
        // On iOS Gdx.app.getVersion() returns the major OS version, so Apple sign-in is used above
        // iOS 12 and Google sign-in everywhere else.
        if (Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.app.getVersion() > 12) {
            GdxFIRAuth.inst().apple().signIn()
                .then(new Consumer<GdxFirebaseUser>() {
                    @Override
                    public void accept(GdxFirebaseUser firebaseUser) {
                        game.user = firebaseUser;
                    }
                })
                .fail(new BiConsumer<String, Throwable>() {
                    @Override
                    public void accept(String code, Throwable throwable) {
                        // Marking loginTry lets render fall back to anonymous sign-in on the next
                        // frame.
                        loginTry = true;
                    }
                });
        } else {
            GdxFIRAuth.inst().google().signIn()
                .then(new Consumer<GdxFirebaseUser>() {
                    @Override
                    public void accept(GdxFirebaseUser firebaseUser) {
                        game.user = firebaseUser;
                    }
                })
                .fail(new BiConsumer<String, Throwable>() {
                    @Override
                    public void accept(String code, Throwable throwable) {
                        loginTry = true;
                    }
                });
        }
    }

    /**
     * Both success and failure set checkLoginTry, so a sign-in attempt follows whatever the
     * sign-out result is.
     */
    public void signOut() {
        GdxFIRAuth.instance().signOut()
            .then(new Consumer<Void>() {
                @Override
                public void accept(Void unused) {
                    checkLoginTry = true;
                }
            })
            .fail(new BiConsumer<String, Throwable>() {
                @Override
                public void accept(String code, Throwable throwable) {
                    checkLoginTry = true;
                }
            });
    }

    /**
     * Outcomes: a stored user with positive progress becomes game.user; a stored user without it,
     * a failed read or no stored user leads to signOut; no auth instance sets checkLoginTry at
     * once.
     */
    public void checkLogin() {
        if (GdxFIRAuth.inst() != null) {
            currentUser = GdxFIRAuth.inst().getCurrentUser();
            if (currentUser != null) {
                GdxFIRDatabase.inst().inReference("user/" + currentUser.getUserInfo().getUid() + "/progressUpdatedAt")
                    .readValue(Long.class)
                    .then(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // A null or zero progressUpdatedAt counts as no usable progress and
                            // signs the user out instead of keeping them.
                            if(aLong != null && aLong > 0) game.user = currentUser;
                            else signOut();
                        }
                    })
                    .fail(new BiConsumer<String, Throwable>() {
                        @Override
                        public void accept(String s, Throwable throwable) {
                            signOut();
                        }
                    });
            } else signOut();
        } else checkLoginTry = true;
    }

    @Override
    public void show() {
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
        // Called right after the switch in render.
        stage.dispose();
    }
}
