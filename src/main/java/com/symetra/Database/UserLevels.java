/*
 * Holds a string-keyed map of UserLevel entries, assigned by loadLevels.
 */
package com.symetra.Database;

import java.util.HashMap;

public class UserLevels {

    public HashMap<String, UserLevel> userLevels;

    public UserLevels(){}

    public void loadLevels(HashMap<String, UserLevel> userLevels) {
        this.userLevels = userLevels;
    }
}
