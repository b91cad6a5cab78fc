/*
 * Stores a token value for a given dateToken key and writes it under the user's id. The value
 * defaults to 0 unless supplied to the constructor.
 */
package com.symetra.Database;

import com.symetra.Tools.DatabaseManager;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;

public class UserRewardToken {
    public String dateToken;
    public int value = 0;

    public UserRewardToken(){}

    public UserRewardToken(String dateToken) {
        this.dateToken = dateToken;
    }

    public UserRewardToken(String dateToken, int value) {
        this.dateToken = dateToken;
        this.value = value;
    }

    public void fBupdate(DatabaseManager db){
        if(db.game.uid != null) {
            // The node is keyed by dateToken, so writing the same dateToken again replaces the
            // earlier value.
            GdxFIRDatabase.inst().inReference("rewardTokens/" + db.game.uid + "/" + dateToken).setValue(this);
        }
    }
}
