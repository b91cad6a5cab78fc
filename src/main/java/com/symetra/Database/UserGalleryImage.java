/*
 * Records a user's gallery image entry with an id, an open flag and a creation time, and writes it
 * to the Firebase database under the user and image id.
 */
package com.symetra.Database;

import com.symetra.Tools.DatabaseManager;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;

public class UserGalleryImage {

    public int id;
    public int open;
    public long createdAt;

    public UserGalleryImage(){}

    /**
     * open keeps its default of 0 here, and createdAt is set to the current time.
     */
    public UserGalleryImage(int id){
        this.id = id ;
        this.createdAt = System.currentTimeMillis();
    }

    public UserGalleryImage(int id, long createdAt) {
        this.id = id;
        this.open = 0;
        this.createdAt = createdAt;
    }

    public void fBupdate(DatabaseManager db){
        if(db.game.uid != null) {
            // The path ends in the image id, so a later write for the same id replaces the stored
            // entry.
            GdxFIRDatabase.inst().inReference("imgs/" + db.game.uid + "/" + id).setValue(this);
        }
    }

}
