/*
 * JUnit tests of DatabaseManager's local progress rules: reset, unlocking all levels, monthly
 * reward tokens and gate levels that open with cups. Each test starts from empty db/ files and a
 * fresh game. Most results are checked through reread, which builds a new manager on the same
 * game, so only what was written to disk is seen.
 */
package com.symetra.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.utils.Array;
import com.symetra.Shiftboy;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The progress rules the world map jobs rest on, on the player files of a fresh game. */
public class DatabaseRulesTest {
    private DatabaseManager db;

    @Before
    public void freshPlayerFiles() {
        Gdx.files = new Lwjgl3Files();
        // Removes files left by an earlier test so the manager writes first-run defaults.
        Gdx.files.local("db").deleteDirectory();
        Shiftboy game = new Shiftboy();
        game.mapObjectForAction = new Array<>();
        db = new DatabaseManager(game);
        // These calls set up the level and gallery files that the tests add to; afterwards level 0
        // is unlocked.
        db.initUserLevelDatabaase();
        db.initUserGalleryDatabaase();
    }

    private DatabaseManager reread() {
        return new DatabaseManager(db.game);
    }

    @Test
    public void resetUserProgressEmptiesLevelsAndGalleryAndKeepsTokensAndSettings() {
        db.addUserLevel(1);
        db.addUserGalleryImage(1);
        db.updateUserGalleryDatabase();
        db.userInfo.cupCount = 4;
        db.userInfo.selectedLevel = 1;
        db.userInfo.trophyInfoPopup = 1;
        db.userInfo.tokenCount = 12;
        db.userInfo.controls = 2;
        db.updateUserDatabase();

        // Reset nulls the level and gallery lists and zeroes map progress, while tokens and
        // controls survive, as the reread shows.
        db.resetUserProgress();

        DatabaseManager saved = reread();
        assertNull(saved.userLevels.userLevels);
        assertNull(saved.userGalleryImages.galleryImages);
        assertEquals(0, saved.userInfo.cupCount);
        assertEquals(0, saved.userInfo.currentLevel);
        assertEquals(0, saved.userInfo.selectedLevel);
        assertEquals(0, saved.userInfo.trophyInfoPopup);
        assertEquals(12, saved.userInfo.tokenCount);
        assertEquals(2, saved.userInfo.controls);
    }

    @Test
    public void unlockLevelsAddsEveryLevelOnceAndFiftyTokensOnEachCall() {
        db.unlockLevels();
        // Every level in the level list is added exactly once.
        assertEquals(db.levels.level.size(), db.userLevels.userLevels.size());
        // Level 5 is the last that is neither a gate nor a bonus level.
        assertEquals(5, db.userInfo.currentLevel);
        // Six map objects are queued for animation and none of them is for level 0, which was
        // already unlocked.
        assertEquals(6, db.game.mapObjectForAction.size);
        assertFalse(db.game.mapObjectForAction.contains(0, false));

        // The second call adds no levels and no map actions, yet tokens rise again: 50 + 50 = 100.
        db.unlockLevels();
        assertEquals(6, db.game.mapObjectForAction.size);
        DatabaseManager saved = reread();
        assertEquals(db.levels.level.size(), saved.userLevels.userLevels.size());
        assertEquals(100, saved.userInfo.tokenCount);
        assertEquals(100, saved.userInfo.tokenFromLvl);
    }

    @Test
    public void rewardTokensAddUpPerRewardKindAndMonth() {
        // Reward tokens are keyed by the reward kind followed by the current month in MMyyyy form.
        String month = new SimpleDateFormat("MMyyyy").format(new Date());
        db.addUserRewardToken(3, 1);
        db.addUserRewardToken(10, 1);
        db.addUserRewardToken(50, 2);

        DatabaseManager saved = reread();
        assertEquals(2, saved.userRewardTokens.userRewardTokens.size());
        // Kind 1 got 3 and then 10 in the same month, so one entry holds 13.
        assertEquals(13, saved.userRewardTokens.userRewardTokens.get("1" + month).value);
        assertEquals(50, saved.userRewardTokens.userRewardTokens.get("2" + month).value);
    }

    @Test
    public void aGateOpensOnceAtItsCupsAndUnlocksTheLevelBehindIt() {
        // Gate level 2 needs 1 cup and opens level 3.
        db.addUserLevel(1);
        db.addUserLevel(2);
        // With zero cups the gate is reached but not opened.
        db.gateUnlock();
        assertEquals(0, db.getUserLevel(2).successfulObjectiveTry);
        assertFalse(db.checkUserLevel(3));

        db.userInfo.cupCount = 1;
        // Cleared so that the size checked below counts only the action from this call.
        db.game.mapObjectForAction.clear();
        db.gateUnlock();
        assertEquals(1, db.getUserLevel(2).successfulObjectiveTry);
        assertTrue(db.checkUserLevel(3));
        assertEquals(3, db.userInfo.currentLevel);
        assertEquals(1, db.game.mapObjectForAction.size);

        // A gate that is already open adds no second action.
        db.gateUnlock();
        assertEquals(1, db.game.mapObjectForAction.size);
    }

    @Test
    public void aGateTheUserHasNotReachedStaysShut() {
        // Cups alone are not enough: gate 2 was never added, so it stays shut.
        db.userInfo.cupCount = 5;
        db.gateUnlock();
        assertFalse(db.checkUserLevel(2));
        assertFalse(db.checkUserLevel(3));
    }
}
