/*
 * Stand-in for the Google Play in-app billing helper's purchase (a billing service's helper, not
 * rebuilt), read from the store's purchase data (JSON with orderId, productId, developerPayload,
 * purchaseToken).
 */
package com.tms.shivaproject.gplay.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String json;
    private final String sku;
    private final String developerPayload;

    public Purchase(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.json = json;
        // A missing productId throws and a missing developerPayload is null; the helper reads both
        // as empty.
        this.sku = data.getString("productId");
        this.developerPayload = data.optString("developerPayload", null);
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + json;
    }
}
