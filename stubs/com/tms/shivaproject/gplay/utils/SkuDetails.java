/*
 * Stand-in for the Google Play in-app billing helper's product details (a billing service's
 * helper, not rebuilt): a product and its price.
 */
package com.tms.shivaproject.gplay.utils;

public class SkuDetails {

    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
