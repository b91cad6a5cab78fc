/*
 * Resolves asset paths either from the Android APK expansion archive or from the standard internal
 * and local storage. Which one is chosen depends on the platform and on game.useExpansion. In
 * expansion mode, setup must succeed before internal or local is used, because only setup creates
 * the zip resolver.
 */
package com.symetra.Tools;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.symetra.Shiftboy;

public class DFileHandle {
    private Shiftboy game;
    private FileHandleResolver resolver;

    public DFileHandle(Shiftboy game){
        this.game = game;
    }

    public boolean setup(){
        if(Gdx.app.getType() == Application.ApplicationType.Android && game.useExpansion) {
            // If the expansion files with these versions cannot be attached, setup returns false
            // and the resolver is left unset.
            if (((AndroidFiles) Gdx.files).setAPKExpansion(game.mainExpansionVersion, game.patchExpansionVersion)) {
                resolver = new ZipFileHandleResolver();
                return true;
            } else{
                return false;
            }
        }else{
            return true;
        }
    }

    public FileHandle internal(String fileName) {
        if(Gdx.app.getType() == Application.ApplicationType.Android && game.useExpansion) {
            return resolver.resolve(fileName);
        }else{
            return Gdx.files.internal(fileName);
        }
    }

    /**
     * In expansion mode, local paths are also read from the expansion archive instead of local
     * storage.
     */
    public FileHandle local(String fileName) {
        if(Gdx.app.getType() == Application.ApplicationType.Android && game.useExpansion) {
            return resolver.resolve(fileName);
        }else{
            return Gdx.files.local(fileName);
        }
    }
}
