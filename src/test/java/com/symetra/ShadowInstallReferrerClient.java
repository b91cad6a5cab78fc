/*
 * Robolectric shadow of the install referrer client implementation. Connecting reports
 * responseCode at once, and a referrer query returns referrer wrapped in ReferrerDetails.
 */
package com.symetra;

import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * There is no Play Store here: a test sets what the install referrer service answers.
 */
@Implements(className = "com.android.installreferrer.api.InstallReferrerClientImpl")
public class ShadowInstallReferrerClient {
    /**
     * The default makes the client report the feature as unsupported, so code under test takes
     * that path unless a test sets another response code.
     */
    public static int responseCode = InstallReferrerResponse.FEATURE_NOT_SUPPORTED;
    public static String referrer;

    @Implementation
    protected void startConnection(InstallReferrerStateListener listener) {
        // The listener is called synchronously inside startConnection, before the method returns.
        listener.onInstallReferrerSetupFinished(responseCode);
    }

    @Implementation
    protected ReferrerDetails getInstallReferrer() {
        Bundle bundle = new Bundle();
        // Stored under the install_referrer key, where ReferrerDetails reads its referrer; a null
        // referrer is stored as a null value.
        bundle.putString("install_referrer", referrer);
        return new ReferrerDetails(bundle);
    }
}
