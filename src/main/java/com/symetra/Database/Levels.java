/*
 * Holds a string-keyed map of Level entries, set wholesale by loadLevels.
 */
package com.symetra.Database;

import java.util.HashMap;

public class Levels {

    public HashMap<String, Level> level;

    public Levels(){}

    public void loadLevels(HashMap<String, Level> level) {
        this.level = level;
    }
}
