/*
 * Resolves asset file names to AndroidZipFileHandle instances, so asset loading reads from the
 * Android zip expansion file.
 */
package com.symetra.Tools;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.backends.android.AndroidZipFileHandle;
import com.badlogic.gdx.files.FileHandle;

public class ZipFileHandleResolver implements FileHandleResolver {
    public FileHandle resolve (String fileName) {
        return new AndroidZipFileHandle(fileName);
    }
}
