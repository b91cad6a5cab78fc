/*
 * Robolectric shadow of OneSignalRestClient's connection factory, so every request fails before
 * any connection is opened.
 */
package com.symetra;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * OneSignal's server can't be reached here: every request of the real OneSignal SDK fails as it
 * does on a device that is offline, without going to the network.
 */
@Implements(className = "com.onesignal.OneSignalRestClient")
public class ShadowOneSignalRestClient {
    @Implementation
    protected static HttpURLConnection newHttpURLConnection(String url) throws IOException {
        // An UnknownHostException is an IOException, so the SDK's own handling of network failure
        // runs.
        throw new UnknownHostException("no network here");
    }
}
