/*
 * Start-up tests that run the real game in a desktop window through DesktopGame, one game per
 * test, each stopped in a finally block so the next can open its window. toTheWorldMap also serves
 * LevelJobsTest, which needs a fresh game already on the world map.
 */
package com.symetra.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.symetra.DesktopGame;
import com.symetra.Shiftboy;
import com.symetra.Tools.DatabaseManager;

import org.junit.Test;

import java.lang.reflect.Field;

public class DesktopStartTest {

    static void tapUntilTheMap(DesktopGame run) {
        // Checks the screen on the render thread, taps the window at 960, 540 whenever the main
        // menu shows and then lets ten frames pass, until the world map appears; other screens on
        // the way only get the frames.
        while (run.call(() -> !(run.game.getScreen() instanceof WorldMapScreen))) {
            if (run.call(() -> run.game.getScreen() instanceof MainMenuScreen)) {
                run.tap(960, 540);
            }
            run.frames(10);
        }
    }

    /** Starts a fresh game and taps through the main menu to the world map. */
    public static DesktopGame toTheWorldMap() {
        DesktopGame run = new DesktopGame(true);
        run.await(MainMenuScreen.class, 180);
        tapUntilTheMap(run);
        return run;
    }

    private static boolean showsTheUpdatedScreen(DesktopGame run) {
        return run.call(() -> {
            // updateScreen is private, so reflection reads it on the render thread from the
            // current screen, which has to be the main menu.
            Field updateScreen = MainMenuScreen.class.getDeclaredField("updateScreen");
            updateScreen.setAccessible(true);
            return updateScreen.getBoolean(run.game.getScreen());
        });
    }

    @Test
    public void aFirstRunShowsTheMenuWritesThePlayerFilesAndReachesTheWorldMap() {
        DesktopGame run = new DesktopGame(true);
        try {
            run.await(MainMenuScreen.class, 180);
            for (String file : new String[]{"userDatabase", "userLevelDatabase", "userGalleryDatabase", "userRewardTokensDatabase"}) {
                assertTrue(file, Gdx.files.local("db/" + file + ".json").exists());
            }
            assertFalse(showsTheUpdatedScreen(run));

            tapUntilTheMap(run);
            DatabaseManager db = run.game.db;
            // A fresh start records the marketing id "mb_abt1_organic" and version 300, "3", and
            // leaves level 1 locked.
            assertEquals("mb_abt1_organic", db.userInfo.marketingId);
            assertEquals(300, db.userInfo.gameVersionNumber);
            assertEquals("3", db.userInfo.gameVersion);
            assertFalse(db.checkUserLevel(1));
            // Level 0 is unlocked and saved.
            run.run(db::readUserLevelDatabase);
            assertTrue(db.checkUserLevel(0));
        } finally {
            run.stop();
        }
    }

    @Test
    public void aSecondStartReadsThePlayerFilesAndShowsTheUpdatedScreen() {
        // No application runs yet, so Gdx.files is set by hand for DatabaseManager to write
        // through.
        Gdx.files = new Lwjgl3Files();
        Gdx.files.local("db").deleteDirectory();
        DatabaseManager saved = new DatabaseManager(new Shiftboy());
        // A saved version of 200, older than 300, makes the menu show the updated screen; passing
        // the menu raises it to 300, and the saved token count of 7 is read back.
        saved.userInfo.gameVersionNumber = 200;
        saved.userInfo.tokenCount = 7;
        saved.updateUserDatabase();

        DesktopGame run = new DesktopGame(false);
        try {
            run.await(MainMenuScreen.class, 180);
            assertEquals(7, run.game.db.userInfo.tokenCount);
            assertTrue(showsTheUpdatedScreen(run));
            tapUntilTheMap(run);
            assertEquals(300, run.game.db.userInfo.gameVersionNumber);
        } finally {
            run.stop();
        }
    }
}
