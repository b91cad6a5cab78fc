/*
 * JUnit tests of DatabaseManager on a first run with an empty db/ folder. Its constructor writes
 * default files. addMissingLevels unlocks the level after each won level and opens gates once
 * there are enough cups. The game version string depends on marketingId. Each test builds a new
 * DatabaseManager on the same game to check that changes reached disk.
 */
package com.symetra.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.utils.Array;
import com.symetra.Shiftboy;

import org.junit.Before;
import org.junit.Test;

/**
 * The player files that DatabaseManager keeps in db/, and the version and unlock rules of the
 * housekeeping before the map.
 */
public class PlayerFilesTest {
    private Shiftboy game;
    private DatabaseManager db;

    @Before
    public void firstRun() {
        Gdx.files = new Lwjgl3Files();
        Gdx.files.local("db").deleteDirectory();
        game = new Shiftboy();
        game.mapObjectForAction = new Array<>();
        db = new DatabaseManager(game);
        // Attached so that findGameVersion in the version test sees the marketingId set on this
        // manager.
        game.db = db;
    }

    @Test
    public void aFirstRunWritesDefaultsThatALaterRunReadsBack() {
        // Constructing the manager alone created these files.
        assertTrue(Gdx.files.local("db/userDatabase.json").exists());
        assertTrue(Gdx.files.local("db/userRewardTokensDatabase.json").exists());
        assertEquals(game.startSoundVolume, db.userInfo.sound, 0f);
        assertEquals(game.startSoundtrackVolume, db.userInfo.soundtrack, 0f);
        assertEquals(0, db.userInfo.gameVersionNumber);

        db.initUserLevelDatabaase();
        db.userInfo.cupCount = 5;
        db.updateUserDatabase();
        DatabaseManager later = new DatabaseManager(game);
        assertEquals(5, later.userInfo.cupCount);
        assertTrue(later.checkUserLevel(0));
        // The level list holds seven levels.
        assertEquals(7, later.levels.level.size());
    }

    @Test
    public void missingLevelsUnlockOneStepAfterEachWonLevelAndGatesOpenWithCups() {
        db.initUserLevelDatabaase();
        db.getUserLevel(0).successfulTry = 1;
        // Winning level 0 unlocks exactly one step, level 1, and makes it current.
        db.addMissingLevels();
        assertTrue(db.checkUserLevel(1));
        assertFalse(db.checkUserLevel(2));
        assertEquals(1, db.userInfo.currentLevel);

        db.getUserLevel(1).successfulTry = 1;
        db.addMissingLevels();
        // The gate is reached but stays shut without cups, and never becomes the current level.
        assertTrue(db.checkUserLevel(2));
        assertFalse(db.checkUserLevel(3));
        assertEquals(1, db.userInfo.currentLevel);

        // One cup is enough for gate 2: it gets a successful objective try and opens level 3,
        // which becomes current.
        db.userInfo.cupCount = 1;
        db.addMissingLevels();
        assertEquals(1, db.getUserLevel(2).successfulObjectiveTry);
        assertTrue(db.checkUserLevel(3));
        assertEquals(3, db.userInfo.currentLevel);
        // A fresh manager still sees level 3, so the unlock was saved.
        assertTrue(new DatabaseManager(game).checkUserLevel(3));
    }

    @Test
    public void theGameVersionHasALetterOnlyForTheAbt2Marketing() {
        db.userInfo.marketingId = "mb_abt1_organic";
        // abt1 marketing gives the plain version.
        assertEquals("3", game.findGameVersion());
        db.userInfo.marketingId = "mb_abt2_summer";
        // abt2 appends one of the letters a, b or c; which one is not pinned down.
        assertTrue(game.findGameVersion().matches("3[abc]"));
        db.userInfo.marketingId = null;
        // A null marketingId gives the plain version.
        assertEquals("3", game.findGameVersion());
    }
}
