/*
 * Tracks one user's stats for a single level: attempts, successes, objective successes, play time
 * and tokens spent on checkpoints and objectives. It is stored in the Firebase database under
 * lvls, the subtree that UserInfo.fBremoveProgress deletes.
 */
package com.symetra.Database;

import com.symetra.Tools.DatabaseManager;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;

public class UserLevel {
    public int id;
    public String gameVersion;
    public long createdAt;

    /**
     * Counters start at 0, so a level created with the short constructor begins with no attempts
     * or spend.
     */
    public int totalAttempts = 0;
    public int successfulTry = 0;
    public int successfulObjectiveTry = 0;
    public int playTime = 0;

    public int spendCheckpointTokens = 0;
    public int spendObjectiveTokens = 0;

    public UserLevel(){}
    public UserLevel(int id, String gameVersion) {
        this.id = id;
        this.gameVersion = gameVersion;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * createdAt is the last parameter here, unlike the field order, so restored records keep their
     * stored creation time.
     */
    public UserLevel(int id, String gameVersion, int totalAttempts, int successfulTry, int successfulObjectiveTry, int playTime, int spendCheckpointTokens, int spendObjectiveTokens,long createdAt) {
        this.id = id;
        this.gameVersion = gameVersion;
        this.totalAttempts = totalAttempts;
        this.successfulTry = successfulTry;
        this.successfulObjectiveTry = successfulObjectiveTry;
        this.playTime = playTime;
        this.createdAt = createdAt;
        this.spendCheckpointTokens = spendCheckpointTokens;
        this.spendObjectiveTokens = spendObjectiveTokens;
    }

    public void fBupdate(DatabaseManager db){
        if(db.game.uid != null) {
            // Keyed by user then level id, so each level has one node per user and every write
            // replaces it.
            GdxFIRDatabase.inst().inReference("lvls/" + db.game.uid + "/" + id).setValue(this);
        }
    }


}
