/*
 * Stand-in for the Google Play in-app billing helper's inventory (a billing service's helper, not
 * rebuilt): the products owned and the details asked for.
 */
package com.tms.shivaproject.gplay.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
