/*
 * Groups a world id, its UserLevel map keyed by integer id and a collectedHP count, all set
 * together by createUserWorld.
 */
package com.symetra.Database;

import java.util.HashMap;

public class UserWorld {
    public int id;
    public HashMap<Integer, UserLevel> userLevels;
    public int collectedHP;

    public void createUserWorld(int id, HashMap<Integer, UserLevel> userLevels, int collectedHP) {
        this.id = id;
        this.userLevels = userLevels;
        this.collectedHP = collectedHP;
    }

}
