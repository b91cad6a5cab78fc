/*
 * Stand-in for part of the Google Mobile Ads SDK (AdMob): there is no ad network here, so a load
 * answers "no ad" (onAdFailedToLoad). Only a test's own call to offerOneAd makes loads give an ad
 * until that ad is shown; showing it reports the reward (when it is watched to the end) and then
 * the dismissal through the given callbacks.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static RewardedAd offered;

    private final boolean watchedToEnd;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(boolean watchedToEnd) {
        this.watchedToEnd = watchedToEnd;
    }

    /** For tests only: loads give this ad, watched to the end or closed early, until it is shown. */
    public static void offerOneAd(boolean watchedToEnd) {
        offered = new RewardedAd(watchedToEnd);
    }

    /**
     * The ad unit id and the request are ignored, and the callback runs at once inside load,
     * whereas the SDK loads over the network and calls back later.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        if (offered != null) {
            callback.onAdLoaded(offered);
        } else {
            callback.onAdFailedToLoad(new LoadAdError());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (offered == this) {
            offered = null;
        }
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
        if (watchedToEnd) {
            listener.onUserEarnedReward(new RewardItem() {
            });
        }
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
