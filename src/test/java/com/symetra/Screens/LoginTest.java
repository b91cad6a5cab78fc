package com.symetra.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.symetra.Database.UserInfo;
import com.symetra.Database.UserLevel;
import com.symetra.DesktopGame;

import org.junit.Test;

import java.util.List;

import pl.mk5.gdx.fireapp.GdxFIRAuth;
import pl.mk5.gdx.fireapp.GdxFIRDatabase;
import pl.mk5.gdx.fireapp.auth.GdxFirebaseUser;

/**
 * The mobile branch of the login before the map, run in the desktop window with isDesktop off.
 */
public class LoginTest {

    private static <T> T read(String path, Class<T> type) {
        Object[] value = new Object[1];
        GdxFIRDatabase.inst().inReference(path).readValue(type).then(v -> value[0] = v);
        return type.cast(value[0]);
    }

    @Test
    public void withoutAStoredUserGoogleFailsAndAnAnonymousUserGoesOnToTheMap() {
        DesktopGame run = new DesktopGame(true);
        try {
            run.await(MainMenuScreen.class, 180);
            run.run(() -> {
                GdxFIRAuth.inst().signOut();
                run.game.isDesktop = false;
            });
            DesktopStartTest.tapUntilTheMap(run);

            GdxFirebaseUser user = GdxFIRAuth.inst().getCurrentUser();
            assertSame(user, run.game.user);
            assertEquals(user.getUserInfo().getUid(), run.game.uid);
            assertFalse(run.game.userSkipLogin);
            assertEquals(1, read("user_login/" + run.game.uid, List.class).size());
            assertEquals(1, read("user_device/" + run.game.uid, List.class).size());
            assertEquals(300, read("user/" + run.game.uid, UserInfo.class).gameVersionNumber);
            assertNotNull(read("lvls/" + run.game.uid + "/0", UserLevel.class));
        } finally {
            run.stop();
        }
    }

    @Test
    public void aStoredUserIsKeptOnlyWithRemoteProgress() {
        DesktopGame run = new DesktopGame(true);
        try {
            run.await(MainMenuScreen.class, 180);
            run.run(() -> run.game.isDesktop = false);

            GdxFirebaseUser withProgress = run.call(() -> {
                GdxFIRAuth.inst().signInAnonymously();
                GdxFirebaseUser user = GdxFIRAuth.inst().getCurrentUser();
                GdxFIRDatabase.inst().inReference("user/" + user.getUserInfo().getUid() + "/progressUpdatedAt").setValue(5L);
                new LoginBeforeMapScreen(run.game);
                return user;
            });
            assertSame(withProgress, run.game.user);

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
