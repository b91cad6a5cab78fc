/*
 * Receives Google Play billing results for the launcher's purchase manager and turns them into
 * state for the game. After install it stores localized prices for both products in static
 * Shiftboy fields; purchases and restored transactions set success flags on the launcher's game,
 * and purchase errors or cancellations set their own flags. Install and restore errors change
 * nothing.
 */
package com.symetra;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class MyPurchaseObserver implements PurchaseObserver {
    private AndroidLauncher androidLauncher;
    public MyPurchaseObserver (AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    public void setPurchaseLocalPricingInfo() {
        Shiftboy.purchaseManagerPremiumPrice = getPurchaseLocalPricingInfo(AndroidLauncher.purchaseManagerPremiumSku);
        Shiftboy.purchaseManagerBundlePrice = getPurchaseLocalPricingInfo(AndroidLauncher.purchaseManagerBundleSku);
    }
    /**
     * Returns the store's localized price string for a product id, or Not available when the
     * manager has no information or reports it as unavailable.
     */
    public String getPurchaseLocalPricingInfo(String purchaseSku) {
        Information arrayInformation = androidLauncher.purchaseManager.getInformation(purchaseSku);
        if (arrayInformation != null && !arrayInformation.equals(Information.UNAVAILABLE)) {
            return arrayInformation.getLocalPricing();
        }
        return "Not available";
    }

    @Override
    public void handleInstall() {
        setPurchaseLocalPricingInfo();
    }

    @Override
    public void handleInstallError(final Throwable e) {

    }

    @Override
    public void handleRestore(final Transaction[] transactions) {
        // Each restored transaction goes through the same path as a new purchase, so an owned
        // product sets its success flag just as buying it would.
        if (transactions != null && transactions.length > 0) {
            for (final Transaction t : transactions){
                handlePurchase(t, true);
            }
        }
    }

    @Override
    public void handleRestoreError(Throwable e) {

    }

    @Override
    public void handlePurchase(final Transaction transaction) {
        handlePurchase(transaction, false);
    }

    protected void handlePurchase(final Transaction transaction, final boolean fromRestore) {
        // Transactions not marked purchased, and identifiers other than the two known product ids,
        // change nothing.
        if (transaction.isPurchased()) {
            if (transaction.getIdentifier().equals(AndroidLauncher.purchaseManagerBundleSku)) {
                androidLauncher.game.successBundlePurchase = true;
            } else if (transaction.getIdentifier().equals(AndroidLauncher.purchaseManagerPremiumSku)) {
                androidLauncher.game.successPremiumPurchase = true;
            }
        }
    }

    @Override
    public void handlePurchaseError(Throwable e) {
        androidLauncher.game.purchaseError = true;
    }

    @Override
    public void handlePurchaseCanceled() {
        androidLauncher.game.purchaseCanceled = true;
    }
}
