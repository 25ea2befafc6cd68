/*
 * Holds the base64 public key string that getIabHelper in GPlayPayments passes to IabHelper when
 * it creates the billing helper.
 */
package com.tms.shivaproject.gplay;

public class GPlayConstants {
	public static final String BASE64_PUBLIC_KEY = 
	"YOUR_BASE64_PUBLIC_KEY";
}
