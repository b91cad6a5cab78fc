package com.symetra;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.symetra.Tools.Parent;

/**
 * Starts the game on desktop. The desktop has no ad network and no store: a rewarded ad answers
 * "no ad" and a purchase answers unpaid, through the flags the game reads.
 */
public class DesktopLauncher implements Parent {
	private final Shiftboy game;

	public DesktopLauncher(Shiftboy game) {
		this.game = game;
	}

	public static void main(String[] arg) {
		Shiftboy game = new Shiftboy();
		game.parent = new DesktopLauncher(game);
		new Lwjgl3Application(game, new Lwjgl3ApplicationConfiguration());
	}

	@Override
	public void showRewardedAd() {
		game.errorViewRewardedAdSubType = 1;
		game.errorViewRewardedAd = true;
	}

	@Override
	public void buyPurchase(int id) {
		game.purchaseError = true;
	}

	@Override
	public void checkForMarketingId() {

	}
}
