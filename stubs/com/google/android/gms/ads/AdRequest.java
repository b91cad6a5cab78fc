/*
 * Stand-in for part of the Google Mobile Ads SDK (AdMob): there is no ad network here.
 * Only the members that AndroidLauncher calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
