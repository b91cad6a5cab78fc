/*
 * Holds a string-keyed map of UserRewardToken entries, which loadRewardTokens assigns.
 */
package com.symetra.Database;

import java.util.HashMap;

public class UserRewardTokens {

    public HashMap<String, UserRewardToken> userRewardTokens;

    public UserRewardTokens(){}

    public void loadRewardTokens(HashMap<String, UserRewardToken> userRewardTokens) {
        this.userRewardTokens = userRewardTokens;
    }

}
