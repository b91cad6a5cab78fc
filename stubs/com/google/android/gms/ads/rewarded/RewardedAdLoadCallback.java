/*
 * Stand-in for part of the Google Mobile Ads SDK (AdMob): there is no ad network here.
 * Only the members that AndroidLauncher calls.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
