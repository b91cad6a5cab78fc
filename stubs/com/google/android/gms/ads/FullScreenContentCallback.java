/*
 * Stand-in for part of the Google Mobile Ads SDK (AdMob): there is no ad network here.
 * Only the members that AndroidLauncher calls.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
