/*
 * Declares three platform hooks: rewarded ads, purchases by id, marketing id checks.
 */
package com.symetra.Tools;

public interface Parent {
    void showRewardedAd();

    void buyPurchase(int id);

    void checkForMarketingId();

}
