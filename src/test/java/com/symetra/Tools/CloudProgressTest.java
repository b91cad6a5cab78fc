/*
 * JUnit tests that drive DatabaseManager's cloud sync against GdxFIRDatabase. Each test starts
 * with empty local db files and a fresh uid. It seeds remote nodes under user/, lvls/ and related
 * paths, runs the progress check and reads the nodes back. Local progress starts at timestamp 1000
 * with 4 tokens, so remote progress at 2000 wins, at 500 loses and at 1000 ties. The read helper
 * relies on the database answering synchronously.
 */
package com.symetra.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.utils.Array;
import com.symetra.Database.FirebaseRead.FbUser;
import com.symetra.Database.UserGalleryImage;
import com.symetra.Database.UserInfo;
import com.symetra.Database.UserLevel;
import com.symetra.Database.UserLevelAttempt;
import com.symetra.Database.UserLogin;
import com.symetra.Database.UserRewardToken;
import com.symetra.Shiftboy;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;

/**
 * Cloud progress through the Firebase stand-in: the sync of DatabaseManager and the records the
 * player's data writes under the uid.
 */
public class CloudProgressTest {
    private Shiftboy game;
    private DatabaseManager db;
    private String uid;

    @Before
    public void freshPlayer() {
        // Local files come from the desktop backend, so the manager's json files land in db/ under
        // the working directory; deleting that folder makes each test a first run.
        Gdx.files = new Lwjgl3Files();
        Gdx.files.local("db").deleteDirectory();
        game = new Shiftboy();
        game.mapObjectForAction = new Array<>();
        // A nanoTime suffix gives each test its own remote nodes, so nodes written by earlier
        // tests on the shared database instance are not seen.
        uid = "u" + System.nanoTime();
        db = new DatabaseManager(game);
        game.db = db;
        db.initUserLevelDatabaase();
        db.initUserGalleryDatabaase();
        // These two values are the baseline that the remote timestamp and token count are compared
        // with.
        db.userInfo.progressUpdatedAt = 1000;
        db.userInfo.tokenCount = 4;
    }

    /**
     * Stores the value in the then callback and returns it straight away, so the result is only
     * set if the read completes before then returns; a missing node gives null.
     */
    static <T> T read(String path, Class<T> type) {
        AtomicReference<T> value = new AtomicReference<>();
        GdxFIRDatabase.inst().inReference(path).readValue(type).then(value::set);
        return value.get();
    }

    /** Stores remote progress of the same uid, as another device of the player would have. */
    private void remoteProgress(long progressUpdatedAt, int tokenCount) {
        UserInfo remote = new UserInfo();
        // Remote user at level 3 with the given timestamp and token count; the other arguments are
        // not checked by any assertion.
        remote.loadUserInfo(3, 0, progressUpdatedAt, 1, "", 2, "3", 300, 1, 1, 1, 1, tokenCount, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "");
        GdxFIRDatabase.inst().inReference("user/" + uid).setValue(remote);
        // Level 3 with 5 attempts and a play time of 40, which the pull test reads back.
        GdxFIRDatabase.inst().inReference("lvls/" + uid + "/3").setValue(new UserLevel(3, "3", 5, 1, 1, 40, 0, 0, 77));
        Map<String, String> noId = new HashMap<>();
        noId.put("gameVersion", "3");
        noId.put("createdAt", "5");
        // Node 9 has no id field, so a pull has to skip it.
        GdxFIRDatabase.inst().inReference("lvls/" + uid + "/9").setValue(noId);
    }

    private void sync() {
        game.uid = uid;
        db.checkFirebaseForOldProgress();
        // The flag shows that the check has run to its end.
        assertTrue(db.readyCheckFirebaseForOldProgress);
    }

    @Test
    public void newerRemoteProgressIsPulledAndSaved() {
        remoteProgress(2000, 9);
        sync();
        // updateFromFirebaseProgress at 100 marks a finished pull.
        assertEquals(100, db.updateFromFirebaseProgress);
        assertEquals(2000, db.userInfo.progressUpdatedAt);
        assertEquals(9, db.userInfo.tokenCount);
        assertEquals(3, db.userInfo.currentLevel);
        // The remote levels replace the local ones; the entry without an id is dropped.
        assertEquals(1, db.userLevels.userLevels.size());
        assertEquals(5, db.getUserLevel(3).totalAttempts);

        // A new manager reads only the saved json files, which proves the pulled data reached disk
        // and was not just held in memory.
        DatabaseManager reread = new DatabaseManager(game);
        assertEquals(9, reread.userInfo.tokenCount);
        assertEquals(40, reread.getUserLevel(3).playTime);

        // After a reset on another device the remote level node is gone: no local level stays.
        freshPlayer();
        remoteProgress(2000, 9);
        // Writing null removes the level node, so the remote side has a user record but no levels.
        GdxFIRDatabase.inst().inReference("lvls/" + uid).setValue(null);
        sync();
        assertEquals(100, db.updateFromFirebaseProgress);
        assertEquals(0, db.userLevels.userLevels.size());
    }

    @Test
    public void olderRemoteProgressIsOverwrittenWithTheLocalOne() {
        remoteProgress(500, 9);
        sync();
        // Remote timestamp 500 is older than the local 1000, so the local values are pushed over
        // it.
        assertEquals(100, db.updateToFirebaseProgress);
        assertEquals(4, db.userInfo.tokenCount);
        // FbUser holds these fields as strings, hence the quoted numbers.
        assertEquals("1000", read("user/" + uid, FbUser.class).progressUpdatedAt);
        assertEquals("4", read("user/" + uid, FbUser.class).tokenCount);
        // Level 0, created locally by initUserLevelDatabaase, was pushed as well.
        assertNotNull(read("lvls/" + uid + "/0", UserLevel.class));
    }

    @Test
    public void equalOrMissingRemoteProgressChangesNothing() {
        remoteProgress(1000, 9);
        sync();
        // Equal timestamps count as up to date: neither progress counter moves and the local
        // tokens stay.
        assertTrue(db.firebaseIsUpdated);
        assertEquals(4, db.userInfo.tokenCount);
        assertEquals(0, db.updateFromFirebaseProgress + db.updateToFirebaseProgress);

        freshPlayer();
        // With no remote user at all, the check also ends up to date and writes no user record.
        sync();
        assertTrue(db.firebaseIsUpdated);
        assertNull(read("user/" + uid, FbUser.class));
    }

    @Test
    public void theCheckRunsOnceAndOnlyWithAUid() {
        // Without a uid the check does nothing and leaves the flag false.
        db.checkFirebaseForOldProgress();
        assertFalse(db.checkFirebaseForOldProgress);
        remoteProgress(2000, 9);
        sync();
        // After a finished sync a second call does not pull again, so the locally set tokens
        // survive.
        db.userInfo.tokenCount = 4;
        db.checkFirebaseForOldProgress();
        assertEquals(4, db.userInfo.tokenCount);
    }

    @Test
    public void recordsAreWrittenUnderTheUidAndNothingWithoutOne() {
        // game.uid is still unset, so these writes are skipped; reading the root gives null, which
        // shows nothing was stored anywhere.
        new UserLogin().fBupdate(db);
        db.updateUser();
        assertNull(read("", Map.class));

        game.uid = uid;
        db.updateUser();
        db.addUserLevel(2);
        db.addUserGalleryImage(1);
        // A reward token is stored under its id string below rewardTokens/uid.
        new UserRewardToken("1122026", 10).fBupdate(db);
        new UserLevelAttempt(2, 30, 1, 0, 0, "3").fBupdate(db);
        new UserLogin().fBupdate(db);
        // Attempts and logins are appended to lists, so two logins give a list of size two.
        new UserLogin().fBupdate(db);

        assertEquals("4", read("user/" + uid, FbUser.class).tokenCount);
        assertEquals(2, read("lvls/" + uid + "/2", UserLevel.class).id);
        assertEquals(1, read("imgs/" + uid + "/1", UserGalleryImage.class).id);
        assertEquals(10, read("rewardTokens/" + uid + "/1122026", UserRewardToken.class).value);
        assertEquals(1, read("lvl_attempt/2/" + uid, List.class).size());
        assertEquals(2, read("user_login/" + uid, List.class).size());
    }

    @Test
    public void resetRemovesTheRemoteLevels() {
        game.uid = uid;
        // Pushes level 0 so that the lvls node exists before the reset.
        db.updateUserLevel(0);
        assertNotNull(read("lvls/" + uid, List.class));
        db.resetUserProgress();
        assertNull(read("lvls/" + uid, List.class));
        // The user record survives the reset, token count included.
        assertEquals("4", read("user/" + uid, FbUser.class).tokenCount);
    }
}
