/*
 * Groups one user's UserInfo, a UserLevel map keyed by integer level id, and UserSettings;
 * createUserDatabase assigns all three at once, keeping the given references.
 */
package com.symetra.Database;

import java.util.HashMap;

public class UserDatabase {

    public UserInfo UserInfo;
    public HashMap<Integer, UserLevel> UserLevel;
    public UserSettings UserSettings;

    /**
     * 유저 Info
     */
    public void createUserDatabase(UserInfo UserInfo, HashMap<Integer, UserLevel> UserLevel, UserSettings UserSettings) {
        this.UserInfo = UserInfo;
        this.UserLevel = UserLevel;
        this.UserSettings = UserSettings;
    }





}
