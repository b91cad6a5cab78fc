/*
 * Registered as a Robolectric shadow of AndroidGraphics, so a test config that lists it replaces
 * the real GL check with the one below.
 */
package com.symetra;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * There is no EGL under Robolectric: libGDX's GL 2.0 check is answered yes.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        // Always true, so backend start-up under a test never takes the path for a device without
        // GL 2.0.
        return true;
    }
}
