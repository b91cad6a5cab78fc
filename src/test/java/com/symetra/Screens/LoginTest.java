/*
 * Drives the login before the map in a DesktopGame with isDesktop cleared, so the mobile path
 * runs. GdxFIRAuth controls the sign-in, and GdxFIRDatabase reads back what the flow wrote.
 * toTheMap signs out and can make the Google sign-in fail before tapping through to the map. Each
 * test creates its own game and stops it in finally, so the tests share no screen state.
 */
package com.symetra.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.symetra.Database.UserInfo;
import com.symetra.Database.UserLevel;
import com.symetra.DesktopGame;
import com.symetra.Widgets.SettingsRightMenu;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;

import pl.mk5.gdx.fireapp.GdxFIRAuth;
import pl.mk5.gdx.fireapp.GdxFIRDatabase;
import pl.mk5.gdx.fireapp.auth.GdxFirebaseUser;

/**
 * The mobile branch of the login before the map, run in the desktop window with isDesktop off.
 */
public class LoginTest {

    private static <T> T read(String path, Class<T> type) {
        // A one-slot array lets the then callback store the value, since a lambda cannot assign a
        // local.
        Object[] value = new Object[1];
        GdxFIRDatabase.inst().inReference(path).readValue(type).then(v -> value[0] = v);
        // Returns only what the callback set before readValue returned: if the callback has not
        // run yet the slot is still null and the cast yields null.
        return type.cast(value[0]);
    }

    /** Taps from the main menu through the login to the world map, with no stored user. */
    private static void toTheMap(DesktopGame run, boolean googleFails) {
        run.await(MainMenuScreen.class, 180);
        run.run(() -> {
            // Signing out first leaves the flow with no stored user, and the failure flag decides
            // how the Google step ends. All three changes run on the game thread.
            GdxFIRAuth.inst().signOut();
            GdxFIRAuth.inst().google().failSignIn(googleFails);
            run.game.isDesktop = false;
        });
        try {
            DesktopStartTest.tapUntilTheMap(run);
        } finally {
            // Resetting the flag in finally keeps a failed tap from leaving Google sign-in broken
            // for later tests in the same process.
            GdxFIRAuth.inst().google().failSignIn(false);
        }
    }

    @Test
    public void withoutAStoredUserGoogleSignInGoesOnToTheMapWithThatAccount() {
        DesktopGame run = new DesktopGame(true);
        try {
            toTheMap(run, false);

            GdxFirebaseUser user = GdxFIRAuth.inst().getCurrentUser();
            // The game must hold the very user object that auth reports, and it must store that
            // user's uid.
            assertSame(user, run.game.user);
            assertFalse(user.getUserInfo().isAnonymous());
            assertEquals(user.getUserInfo().getUid(), run.game.uid);
            assertFalse(run.game.userSkipLogin);
            // A first login leaves exactly one entry in each of the user_login and user_device
            // lists under the new uid.
            assertEquals(1, read("user_login/" + run.game.uid, List.class).size());
            assertEquals(1, read("user_device/" + run.game.uid, List.class).size());
            assertEquals(300, read("user/" + run.game.uid, UserInfo.class).gameVersionNumber);
            // Level 0 must already have a record for the new account.
            assertNotNull(read("lvls/" + run.game.uid + "/0", UserLevel.class));
        } finally {
            run.stop();
        }
    }

    @Test
    public void whenGoogleSignInFailsAnAnonymousUserGoesOnToTheMap() {
        DesktopGame run = new DesktopGame(true);
        try {
            toTheMap(run, true);

            GdxFirebaseUser user = GdxFIRAuth.inst().getCurrentUser();
            assertSame(user, run.game.user);
            assertTrue(user.getUserInfo().isAnonymous());
            assertEquals(user.getUserInfo().getUid(), run.game.uid);
            assertFalse(run.game.userSkipLogin);
        } finally {
            run.stop();
        }
    }

    @Test
    public void deleteDataMovesAGoogleAccountsProgressToANewAnonymousAccount() {
        DesktopGame run = new DesktopGame(true);
        // Holds the real Application so finally can put it back; an array, because the lambda
        // below assigns it.
        Application[] desktop = new Application[1];
        try {
            toTheMap(run, false);
            String oldUid = run.game.uid;
            // The settings lay out and run delete-data only on a phone: the window reports Android.
            run.run(() -> {
                desktop[0] = Gdx.app;
                run.game.useExpansion = false;
                Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                        (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : method.invoke(desktop[0], args));
            });
            // The map is rebuilt so the settings lay themselves out under the Android type.
            WorldMapScreen map = WorldMap.reload(run);
            SettingsRightMenu settings = WorldMapJobsTest.openSettings(run, map);
            WorldMap.tap(run, settings.accountBtn);
            // Tapping only after the inner table's actions are done makes the tap land where the
            // button is finally drawn.
            run.until(() -> settings.deleteDataBtn.isDescendantOf(settings.innerTable) && settings.innerTable.getActions().size == 0, 30);
            WorldMap.tap(run, settings.deleteDataBtn);
            // The button is tapped twice, the same way the reset in WorldMapJobsTest is.
            WorldMap.tap(run, settings.deleteDataBtn);
            // A WorldMapScreen other than map shows that the delete flow has reloaded the map.
            run.until(() -> run.game.getScreen() instanceof WorldMapScreen && run.game.getScreen() != map, 60);

            GdxFirebaseUser user = GdxFIRAuth.inst().getCurrentUser();
            assertSame(user, run.game.user);
            assertTrue(user.getUserInfo().isAnonymous());
            assertEquals(user.getUserInfo().getUid(), run.game.uid);
            assertNotEquals(oldUid, run.game.uid);
            UserInfo old = read("user/" + oldUid, UserInfo.class);
            // The old account's record is left with progressUpdatedAt 0 and gameVersion "0".
            assertEquals(0, old.progressUpdatedAt);
            assertEquals("0", old.gameVersion);
            UserInfo moved = read("user/" + run.game.uid, UserInfo.class);
            // The new anonymous record points back to the old uid through oldToken and carries
            // gameVersion "3".
            assertEquals(oldUid, moved.oldToken);
            assertEquals("3", moved.gameVersion);
            assertNotNull(read("lvls/" + run.game.uid + "/0", UserLevel.class));
        } finally {
            // Gdx.app is restored only if it was replaced, so a failure before the swap cannot set
            // it to null.
            if (desktop[0] != null) Gdx.app = desktop[0];
            run.stop();
        }
    }

    @Test
    public void aStoredUserIsKeptOnlyWithRemoteProgress() {
        DesktopGame run = new DesktopGame(true);
        try {
            run.await(MainMenuScreen.class, 180);
            run.run(() -> run.game.isDesktop = false);

            // Builds an anonymous user with remote progress (progressUpdatedAt 5), then lets the
            // LoginBeforeMapScreen constructor decide whether that user is kept.
            GdxFirebaseUser withProgress = run.call(() -> {
                GdxFIRAuth.inst().signInAnonymously();
                GdxFirebaseUser user = GdxFIRAuth.inst().getCurrentUser();
                GdxFIRDatabase.inst().inReference("user/" + user.getUserInfo().getUid() + "/progressUpdatedAt").setValue(5L);
                new LoginBeforeMapScreen(run.game);
                return user;
            });
            assertSame(withProgress, run.game.user);

            // With the game's user cleared and a new anonymous sign-in that has no progress
            // written, the constructor must drop both the game's user and the one signed in to
            // auth.
            run.run(() -> {
                run.game.user = null;
                GdxFIRAuth.inst().signInAnonymously();
                new LoginBeforeMapScreen(run.game);
            });
            assertNull(run.game.user);
            assertNull(GdxFIRAuth.inst().getCurrentUser());
        } finally {
            run.stop();
        }
    }
}
