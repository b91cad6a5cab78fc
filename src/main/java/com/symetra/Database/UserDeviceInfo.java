/*
 * Captures a snapshot of the device and build when constructed, then appends it to the Firebase
 * database under the user's id. The constructor reads the libGDX platform type, JVM system
 * properties and the current screen size. fBupdate writes only when db.game.uid is set.
 */
package com.symetra.Database;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.symetra.Tools.DatabaseManager;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;

public class UserDeviceInfo {
    public long createdAt;
    public String os;
    public int type;
    public String country;
    public String language;
    public int width;
    public int height;
    public int screenScale;
    public String gameVersion;

    public UserDeviceInfo(){}
    /**
     * screenScale is unboxed into an int, so passing null throws a NullPointerException. createdAt
     * is stamped with the current epoch milliseconds.
     */
    public UserDeviceInfo(String gameVersion, Integer screenScale) {
        this.createdAt = System.currentTimeMillis();
        this.gameVersion = gameVersion;

        // Platform is stored as a number: Android gives 1, iOS gives 2, and every other type gives
        // 0.
        if(Gdx.app.getType() == Application.ApplicationType.Android){
            this.type = 1;
        } else if(Gdx.app.getType() == Application.ApplicationType.iOS) {
            this.type = 2;
        } else {
            this.type = 0;
        }

        // getProperty returns null when a property is absent, so os, country and language can be
        // null.
        this.os = System.getProperties().getProperty("os.name");
        this.country = System.getProperties().getProperty("user.country");
        this.language = System.getProperties().getProperty("user.language");
        this.width = Gdx.graphics.getWidth();
        this.height = Gdx.graphics.getHeight();
        this.screenScale = screenScale;
    }

    public void fBupdate(DatabaseManager db){
        if(db.game.uid != null) {
            // push() creates a new child with a generated key, so each call adds another snapshot
            // instead of overwriting the last one.
            GdxFIRDatabase.inst().inReference("user_device/" + db.game.uid).push().setValue(this);
        }
    }
}
