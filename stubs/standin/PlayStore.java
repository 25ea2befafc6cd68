/*
 * Stand-in for the Google Play store account behind the billing helper stand-in: the products the
 * account owns, those consumed, and the prices of the game's products. It never pays: paid()
 * builds the result the store's buy screen would return after a payment, for a host to deliver.
 */
package standin;

import android.content.Intent;

import com.tms.shivaproject.gplay.utils.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {

    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_PAYLOAD = "developerPayload";
    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    public static final Map<String, Purchase> owned = new ConcurrentHashMap<>();
    public static final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, String> prices = new HashMap<>();

    static {
        String[] price = { "$0.99", "$1.99", "$4.99", "$9.99", "$19.99" };
        for (int i = 0; i < price.length; i++)
            prices.put("sku_orb_pack" + (i + 1), price[i]);
    }

    public static void reset() {
        owned.clear();
        consumed.clear();
    }

    /** The purchase data of a paid order of the product, carrying the payload. */
    public static String purchaseData(String sku, String payload) throws JSONException {
        // Unlike Google Play's purchase data, this has no packageName, purchaseTime or
        // purchaseState, and its token is fixed per product.
        return new JSONObject().put("orderId", "GPA." + Math.abs((sku + payload).hashCode())).put("productId", sku)
                .put("developerPayload", payload).put("purchaseToken", "token-" + sku).toString();
    }

    /** The buy screen's result after a payment. */
    public static Intent paid(String sku, String payload) throws JSONException {
        // Google Play's result also carries RESPONSE_CODE and INAPP_DATA_SIGNATURE; this one does
        // not.
        return new Intent().putExtra(EXTRA_PURCHASE_DATA, purchaseData(sku, payload));
    }
}
