/*
 * Stand-in for the Google Play in-app billing helper (a billing service, not rebuilt), on the
 * store account of standin.PlayStore. Set-up succeeds; inventory and consumption work on the
 * products the account owns. A purchase flow starts the store's buy screen for a result; the store
 * stand-in never pays by itself: only a result the host delivers with the store's purchase data
 * (a test's own call) makes a purchase, anything else comes back as canceled.
 */
package com.tms.shivaproject.gplay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import standin.PlayStore;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private int requestCode = -1;
    private String sku;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Both arguments are ignored, so no purchase signature is ever checked, unlike the billing
     * helper, which verifies each purchase against this key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports success at once on the caller's thread, as inventory and consume calls here also
        // do; the helper first binds to the billing service and works off the UI thread.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        inventory.purchases.putAll(PlayStore.owned);
        if (querySkuDetails && moreSkus != null)
            for (String sku : moreSkus)
                if (PlayStore.prices.containsKey(sku))
                    inventory.details.put(sku, new SkuDetails(PlayStore.prices.get(sku)));
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.sku = sku;
        this.purchaseListener = listener;
        activity.startActivityForResult(new Intent(PlayStore.ACTION_BUY).putExtra(PlayStore.EXTRA_SKU, sku)
                .putExtra(PlayStore.EXTRA_PAYLOAD, extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String json = data == null ? null : data.getStringExtra(PlayStore.EXTRA_PURCHASE_DATA);
        // Any result without purchase data, a cancel included, gives response 1 here; the helper
        // gives its own negative codes instead, such as -1005 for a cancel.
        if (resultCode != Activity.RESULT_OK || json == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(json);
            if (!purchase.getSku().equals(sku)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase of another product."), purchase);
                return true;
            }
            PlayStore.owned.put(sku, purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (org.json.JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases)
            results.add(consume(purchase));
        listener.onConsumeMultiFinished(purchases, results);
    }

    private static IabResult consume(Purchase purchase) {
        if (PlayStore.owned.remove(purchase.getSku()) == null)
            return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        PlayStore.consumed.add(purchase.getSku());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }
}
