// Stand-in for the in-app billing helper: there is no payment service here, so nothing can be bought.
package com.gallevia.fisicatest.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    // The purchases owned on each device (application).
    private static final Map<Context, Map<String, Purchase>> ownedPurchases = new WeakHashMap<>();

    /** Test-only: records that the user of this device owns the given sku. */
    public static void recordPurchase(Context context, String sku) {
        owned(context).put(sku, new Purchase(sku));
    }

    private static Map<String, Purchase> owned(Context context) {
        return ownedPurchases.computeIfAbsent(context.getApplicationContext(), k -> new HashMap<>());
    }

    private Context context;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
                new Inventory(new HashMap<>(owned(context))));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(
                new IabResult(false, "Billing unavailable: no payment service on this device"), null);
    }

    /** No purchase flow is ever left pending, so no result is handled here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        context = null;
    }
}
