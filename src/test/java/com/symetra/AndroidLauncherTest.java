/*
 * Robolectric tests of the Android launcher, checked through the flags it sets on its Shiftboy
 * game. They cover setup and store prices, where the marketing id comes from, rewarded ads,
 * purchases and the purchase observer, and the start-up error when the game files are absent. The
 * install referrer, deferred app links and rewarded ads are driven through static fields and calls
 * made before launch. A @Before resets those shared statics, so no test sees another's values.
 */
package com.symetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.symetra.Screens.ErrorScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Before
    public void noReferrerNoDeferredLink() {
        ShadowInstallReferrerClient.responseCode = InstallReferrerResponse.FEATURE_NOT_SUPPORTED;
        ShadowInstallReferrerClient.referrer = null;
        ShadowAppLinkData.arguments = null;
        Shiftboy.purchaseManagerBundlePrice = "";
        Shiftboy.purchaseManagerPremiumPrice = "";
    }

    private AndroidLauncher launch() {
        // setup() takes the activity through create, start and resume, so the launcher is fully
        // started when it is returned.
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    private String marketingIdForReferrer(String referrer) {
        // Each call launches a new activity, which reads the referrer set here during start-up.
        ShadowInstallReferrerClient.responseCode = InstallReferrerResponse.OK;
        ShadowInstallReferrerClient.referrer = referrer;
        return launch().game.marketingId;
    }

    @Test
    public void launchConfiguresTheGameAndFillsPrices() {
        AndroidLauncher launcher = launch();
        assertSame(launcher, launcher.game.parent);
        assertSame(launcher.game, Gdx.app.getApplicationListener());
        assertEquals(60f, Shiftboy.refreshRating, 0f);
        assertEquals(1 / 60f, Shiftboy.STEP_TIME, 1e-6f);
        assertEquals("Not available", Shiftboy.purchaseManagerBundlePrice);
        assertEquals("Not available", Shiftboy.purchaseManagerPremiumPrice);
        assertEquals("", launcher.game.marketingId);
    }

    @Test
    public void marketingIdComesFromAnMbCampaignOnly() {
        assertEquals("mb_42", marketingIdForReferrer("utm_source=x&utm_campaign=mb_42"));
        assertEquals("", marketingIdForReferrer("utm_source=x&utm_campaign=summer"));
        assertEquals("", marketingIdForReferrer(""));
        assertEquals("mb_b", marketingIdForReferrer("utm_campaign=mb_a&utm_campaign=mb_b"));
    }

    @Test
    public void marketingIdComesFromADeferredDeepLink() {
        Bundle arguments = new Bundle();
        arguments.putString("fb_ad_id", "2385");
        ShadowAppLinkData.arguments = arguments;
        assertEquals("2385", launch().game.marketingId);
    }

    @Test
    public void withNoAdTheSubtypeComesFromTheLastFailedLoad() {
        AndroidLauncher launcher = launch();
        ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);

        launcher.showRewardedAd();
        assertTrue(launcher.game.errorViewRewardedAd);
        assertEquals(1, launcher.game.errorViewRewardedAdSubType);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        launcher.showRewardedAd();
        assertEquals(1, launcher.game.errorViewRewardedAdSubType);
        launcher.showRewardedAd();
        assertEquals(2, launcher.game.errorViewRewardedAdSubType);
    }

    @Test
    public void anAdWatchedToTheEndRewardsAndOneClosedEarlyDoesNot() {
        AndroidLauncher launcher = launch();
        RewardedAd.offerOneAd(true);
        launcher.showRewardedAd();
        launcher.game.errorViewRewardedAd = false;

        RewardedAd.offerOneAd(false);
        launcher.showRewardedAd();
        assertTrue(launcher.game.successViewRewardedAd);
        assertFalse(launcher.game.closeViewRewardedAd);
        assertFalse(launcher.game.errorViewRewardedAd);
        // The next ad was loaded after the reward.
        launcher.game.successViewRewardedAd = false;
        launcher.showRewardedAd();
        assertTrue(launcher.game.closeViewRewardedAd);
        assertFalse(launcher.game.successViewRewardedAd);
    }

    @Test
    public void purchasesAskTheStoreAndReturnOnResume() {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();
        RecordingPurchaseManager store = new RecordingPurchaseManager();
        // Replaced after setup so that store calls land in the recording list.
        launcher.purchaseManager = store;

        launcher.buyPurchase(1);
        launcher.buyPurchase(2);
        // Offer 1 asks for the bundle SKU and offer 2 for the premium SKU, in call order.
        assertEquals(List.of(AndroidLauncher.purchaseManagerBundleSku, AndroidLauncher.purchaseManagerPremiumSku), store.asked);
        assertTrue(launcher.game.buyPurchase);
        assertFalse(launcher.game.returnFromPurchase);

        // A pause followed by a resume clears buyPurchase and sets returnFromPurchase.
        controller.pause().resume();
        assertFalse(launcher.game.buyPurchase);
        assertTrue(launcher.game.returnFromPurchase);
    }

    @Test
    public void theStoreStandInAnswersUnpaid() {
        AndroidLauncher launcher = launch();
        launcher.buyPurchase(1);
        assertTrue(launcher.game.purchaseError);
        assertFalse(launcher.game.successBundlePurchase);
    }

    @Test
    public void theObserverSetsTheFlagOfEachAnswer() {
        AndroidLauncher launcher = launch();
        MyPurchaseObserver observer = new MyPurchaseObserver(launcher);

        Transaction refunded = transaction(AndroidLauncher.purchaseManagerBundleSku);
        refunded.setReversalTime(new Date());
        // A transaction with a reversal time and one for an unknown SKU both leave the success
        // flags false; only a plain transaction of a known SKU sets one.
        observer.handlePurchase(refunded);
        observer.handlePurchase(transaction("another_sku"));
        assertFalse(launcher.game.successBundlePurchase);
        assertFalse(launcher.game.successPremiumPurchase);

        observer.handlePurchase(transaction(AndroidLauncher.purchaseManagerBundleSku));
        assertTrue(launcher.game.successBundlePurchase);
        // A restored premium transaction sets the premium flag just as a purchase does.
        observer.handleRestore(new Transaction[]{transaction(AndroidLauncher.purchaseManagerPremiumSku)});
        assertTrue(launcher.game.successPremiumPurchase);

        observer.handlePurchaseCanceled();
        assertTrue(launcher.game.purchaseCanceled);
        observer.handlePurchaseError(new RuntimeException("declined"));
        assertTrue(launcher.game.purchaseError);
    }

    @Test
    public void withoutTheApkExpansionTheGameShowsErrorScreenOne() {
        AndroidLauncher launcher = launch();
        // create() and render() draw through NoGL, since Robolectric gives no GL surface.
        Gdx.gl = Gdx.gl20 = NoGL.create();
        launcher.game.create();
        // After one render the game shows error screen 1, as no game files were set up here.
        launcher.game.render();
        assertTrue(launcher.game.getScreen() instanceof ErrorScreen);
        assertEquals("ERROR 1\nTHE GAME FILES COULD NOT BE LOADED", ((ErrorScreen) launcher.game.getScreen()).getMessage());
        // A second render draws the error screen itself through NoGL before dispose.
        launcher.game.render();
        launcher.game.dispose();
    }

    private static Transaction transaction(String identifier) {
        // Every transaction gets a purchase time, so only the reversal time or the identifier
        // tells them apart.
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setPurchaseTime(new Date());
        return transaction;
    }

    /** A store that only records which offers were asked for. */
    private static class RecordingPurchaseManager implements PurchaseManager {
        final List<String> asked = new ArrayList<>();

        @Override public String storeName() { return "recording"; }
        @Override public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) { }
        @Override public boolean installed() { return true; }
        @Override public void dispose() { }
        @Override public void purchase(String identifier) { asked.add(identifier); }
        @Override public void purchaseRestore() { }
        @Override public Information getInformation(String identifier) { return Information.UNAVAILABLE; }
    }
}
