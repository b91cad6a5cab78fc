package com.symetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void launchHandsItselfToTheGameAndFillsPrices() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        assertSame(launcher, launcher.game.parent);
        assertEquals("Not available", Shiftboy.purchaseManagerBundlePrice);
        assertEquals("Not available", Shiftboy.purchaseManagerPremiumPrice);
    }
}
