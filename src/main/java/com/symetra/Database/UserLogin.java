/*
 * Appends a timestamped login record under the user's id in the Firebase database.
 */
package com.symetra.Database;

import com.symetra.Tools.DatabaseManager;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;

public class UserLogin {
    public long createdAt;

    public UserLogin(){}

    public void fBupdate(DatabaseManager db){
        if(db.game.uid != null) {
            // createdAt is set only when a write happens, so it stays 0 if uid is null.
            this.createdAt = System.currentTimeMillis();
            GdxFIRDatabase.inst().inReference("user_login/" + db.game.uid).push().setValue(this);
        }
    }
}
