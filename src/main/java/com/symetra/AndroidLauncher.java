/*
 * Hosts the Shiftboy libGDX game as the Android activity and acts as its Parent bridge to platform
 * services. onCreate builds the game, starts OneSignal, AdMob and the Facebook deferred app link
 * lookup, hands the game to libGDX, reads the Play install referrer, then installs Google Play
 * billing. Results travel back only by setting public fields on the shared game object: a
 * marketing id, rewarded-ad success, error and close flags, and purchase flags that
 * MyPurchaseObserver and onResume update.
 */
package com.symetra;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AsynchronousAndroidAudio;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.onesignal.OneSignal;
import com.symetra.Tools.Parent;

public class AndroidLauncher extends AndroidApplication implements Parent {
	Shiftboy game;
	private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
	public String AdMobRewardedAdUnitId = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";

	/**
	 * Why the last ad load failed: 1 if a network was connected at the time, 2 if not, and 0 until
	 * a load has failed; showRewardedAd passes it to the game when no ad is ready.
	 */
	private int loadRewardedAdErrorType;
	/**
	 * Holds this activity so anonymous Runnable and callback bodies, where this means the inner
	 * object, can pass it to the AdMob calls.
	 */
	private AndroidLauncher thisA;

	/**
	 * The loaded ad ready to show, or null while none has loaded, after a load failure, or once
	 * the ad has been shown.
	 */
	RewardedAd rewardedAd;
	public PurchaseManager purchaseManager;
	/**
	 * Product ids registered with billing in initPurchaseManager and matched against transaction
	 * identifiers in MyPurchaseObserver.
	 */
	public static final String purchaseManagerPremiumSku = "50_percent_discount_premium";
	public static final String purchaseManagerBundleSku = "50_robo_tokens_bundle";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useWakelock = true;
		config.useImmersiveMode = true;

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.preferredDisplayModeId = windowManager.getDefaultDisplay().getMode().getModeId();
		Display display = windowManager.getDefaultDisplay();

		// Enable verbose OneSignal logging to debug issues if needed.
		OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
		// OneSignal Initialization
		OneSignal.initWithContext(this);
		OneSignal.setAppId(ONESIGNAL_APP_ID);

		// The game must exist before the deferred app link callback and the install referrer
		// listener run, since both write its marketing id.
		game = new Shiftboy();
		game.changeRefreshRating(display.getRefreshRate());
		MobileAds.initialize(this);
		loadRewardedAd();
		AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				if (appLinkData != null) {
					Bundle arguments = appLinkData.getArgumentBundle();

					if (arguments != null) {
						String ad_id = arguments.getString("fb_ad_id");
						game.setMarketingId(ad_id);
					}
				}
			}
		});
		// The parent link is set before initialize so the game already holds this bridge when
		// libGDX starts it.
		game.parent = this;
		initialize(game, config);
		trackInstallReferrer();

		// Billing is set up after the game exists because the observer's callbacks write flags
		// onto game.
		purchaseManager = new PurchaseManagerGoogleBilling(this);
		initPurchaseManager();
	}


	/**
	 * Reads the Play Store install referrer once and, when its utm_campaign value starts with mb_,
	 * stores it as the game's marketing id. For referrer utm_source=ads&utm_campaign=mb_42,
	 * splitting on & gives two params, the second yields mb_42, and that is passed on; a campaign
	 * such as summer is ignored. If several params contain utm_campaign, the last one wins.
	 */
	private void trackInstallReferrer() {
		final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerResponse.OK:
						// Connection established
						ReferrerDetails response = null;
						try {
							response = referrerClient.getInstallReferrer();
							String referrerString = response.getInstallReferrer();
							String mb_subid = "";
							if (!TextUtils.isEmpty(referrerString)) {

								String[] params = referrerString.split("&");

								for (String param : params) {
									if (param.contains("utm_source")) {
										String source = param.substring(param.indexOf("=") + 1);
									}

									if (param.contains("utm_campaign")) {
										mb_subid = param.substring(param.indexOf("=") + 1);
									}
								}

							}

							if (mb_subid != null && mb_subid.startsWith("mb_")) {
								game.setMarketingId(mb_subid);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
				}
				// The connection is closed after any response code, not only OK, so the client
				// serves a single read.
				referrerClient.endConnection();
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {

			}
		});
	}

	@Override
	public void checkForMarketingId() {

	}

	@Override
	public void showRewardedAd() {
		thisA = this;
		if (rewardedAd != null) {
			// Setting the callbacks and showing the ad are posted to the main thread so this
			// method can be called from any thread.
			AndroidLauncher.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdShowedFullScreenContent() {
							// A shown ad can't be shown again; the next view waits for a fresh load.
							rewardedAd = null;
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							// Closing without a reward is reported as a close; if the reward
							// already arrived, the success flag stands.
							if (!game.successViewRewardedAd) {
								game.closeViewRewardedAd = true;
							}
							// A fresh ad is requested right away so the next view can find one
							// loaded.
							loadRewardedAd();
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							if (!game.successViewRewardedAd) {
								game.closeViewRewardedAd = true;
							}
						}
					});
					rewardedAd.show(thisA, new OnUserEarnedRewardListener() {
						@Override
						public void onUserEarnedReward(RewardItem rewardItem) {
							// A reward sets success and clears the error and close flags left by
							// earlier attempts, then starts loading the next ad.
							game.successViewRewardedAd = true;
							game.errorViewRewardedAd = false;
							game.closeViewRewardedAd = false;
							loadRewardedAd();
						}
					});
				}
			});
		} else {
			// No ad is loaded: the game gets the reason from the last failed load plus an error
			// flag, and another load starts so a later call may succeed.
			game.errorViewRewardedAdSubType = loadRewardedAdErrorType;
			game.errorViewRewardedAd = true;
			loadRewardedAd();
		}
	}

	private void loadRewardedAd() {
		thisA = this;
		AndroidLauncher.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdRequest adRequest = new AdRequest.Builder().build();
				RewardedAd.load(thisA, AdMobRewardedAdUnitId,
						adRequest, new RewardedAdLoadCallback() {
							@Override
							public void onAdLoaded(RewardedAd ad) {
								rewardedAd = ad;
							}

							@Override
							public void onAdFailedToLoad(LoadAdError adError) {
								// The failure is classified by connectivity at this moment,
								// letting the game tell a missing network (2) apart from a failure
								// while connected (1).
								ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
								if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
									loadRewardedAdErrorType = 1;
								} else {
									loadRewardedAdErrorType = 2;
								}
								rewardedAd = null;
							}
						});
			}
		});
	}
	/**
	 * Registers the premium unlock as a one-time entitlement and the token bundle as a consumable,
	 * then installs billing with MyPurchaseObserver as the receiver of install, purchase and
	 * restore results.
	 */
	private void initPurchaseManager () {
		final PurchaseManagerConfig config = new PurchaseManagerConfig();

		// add offers for the premium entitlement and the consumable token bundle
		config.addOffer(new Offer()
				.setType(OfferType.ENTITLEMENT)
				.setIdentifier(purchaseManagerPremiumSku));

		config.addOffer(new Offer()
				.setType(OfferType.CONSUMABLE)
				.setIdentifier(purchaseManagerBundleSku));

		purchaseManager.install(new MyPurchaseObserver(this), config, true);
	}
	@Override
	public void buyPurchase(int sku) {
		// Maps the game's product code to a product id: 1 buys the token bundle, 2 the premium
		// unlock; any other value leaves the id empty.
		String buySku = "";

		if (sku == 1) {
			buySku = "50_robo_tokens_bundle";
		} else if (sku == 2) {
			buySku = "50_percent_discount_premium";
		}

		purchaseManager.purchase(buySku);
		// buyPurchase records that the billing flow has been opened; onResume turns it into
		// returnFromPurchase when the activity returns to the foreground.
		game.buyPurchase = true;
		game.returnFromPurchase = false;
	}

	@Override
	public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
		return new AsynchronousAndroidAudio(context, config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a resume that follows buyPurchase sets returnFromPurchase, and clearing buyPurchase
		// here means each purchase attempt is reported once.
		if (game.buyPurchase) {
			game.buyPurchase = false;
			game.returnFromPurchase = true;
		}
	}
}
