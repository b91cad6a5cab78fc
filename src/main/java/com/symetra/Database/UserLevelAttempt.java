/*
 * Logs a single level attempt with distance, type, premium flag, tokens spent and version,
 * appending it to the Firebase database when db.game.uid is set.
 */
package com.symetra.Database;

import com.symetra.Tools.DatabaseManager;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;

public class UserLevelAttempt {
    public int id; // lvl id
    public int distance;
    public int type;
    public int premium;
    public int spendTokens;
    public String gameVersion;
    public long createdAt;

    public UserLevelAttempt(){}

    public UserLevelAttempt(int id, int distance, int type, int premium, int spendTokens, String gameVersion) {
        this.id = id;
        this.distance = distance;
        this.type = type;
        this.premium = premium;
        this.spendTokens = spendTokens;
        this.gameVersion = gameVersion;
        this.createdAt = System.currentTimeMillis();
    }

    public void fBupdate(DatabaseManager db){
        if(db.game.uid != null) {
            // The path groups attempts by level id first and user second, and push() gives each
            // attempt its own generated key, so attempts accumulate.
            GdxFIRDatabase.inst().inReference("lvl_attempt/" + id + "/" + db.game.uid).push().setValue(this);
        }
    }
}
