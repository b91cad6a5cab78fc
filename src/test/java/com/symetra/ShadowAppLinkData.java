/*
 * Robolectric shadow of AppLinkData whose deferred fetch answers at once, on the caller's thread,
 * from the static arguments field rather than from a server.
 */
package com.symetra;

import android.content.Context;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Facebook's server for deferred app links can't be reached here: a test sets the arguments the
 * next fetch finds (null: no deferred link).
 */
@Implements(AppLinkData.class)
public class ShadowAppLinkData {
    /**
     * Static and shared by every fetch, so its value carries over to later tests in the same JVM
     * until one sets it again.
     */
    public static Bundle arguments;

    @Implementation
    protected static void fetchDeferredAppLinkData(Context context, AppLinkData.CompletionHandler handler) {
        AppLinkData data = null;
        if (arguments != null) {
            // The object is built through its no-argument constructor by reflection, and the
            // bundle goes into its argumentBundle field directly.
            data = ReflectionHelpers.callConstructor(AppLinkData.class);
            ReflectionHelpers.setField(data, "argumentBundle", arguments);
        }
        // The handler runs before the method returns, so a test can assert straight after
        // triggering the fetch.
        handler.onDeferredAppLinkDataFetched(data);
    }
}
