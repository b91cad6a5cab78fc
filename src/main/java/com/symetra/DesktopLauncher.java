/*
 * Builds the game, makes this launcher its platform parent and opens an LWJGL3 window. The game
 * then calls the three Parent methods, which answer only by setting flags on the shared Shiftboy
 * instance for the game to read on a later frame.
 */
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
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		// The game moves one STEP_TIME per frame (see Shiftboy.create()): hold the frames to that rate
		// where vsync does not (as under Xvfb).
		int refreshRate = Lwjgl3ApplicationConfiguration.getDisplayMode().refreshRate;
		// A display mode that reports 0 falls back to Shiftboy.refreshRating, cut to an int, so at
		// 60 the cap is 60 frames a second.
		config.setForegroundFPS(refreshRate > 0 ? refreshRate : (int) Shiftboy.refreshRating);
		new Lwjgl3Application(game, config);
	}

	@Override
	public void showRewardedAd() {
		game.errorViewRewardedAdSubType = 1;
		game.errorViewRewardedAd = true;
	}

	@Override
	public void buyPurchase(int id) {
		// The id is not looked at: every offer ends in purchaseError.
		game.purchaseError = true;
	}

	@Override
	public void checkForMarketingId() {

	}
}
