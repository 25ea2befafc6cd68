/*
 * Runs in-app billing for the orb packs through one shared static IabHelper.
 * setupGooglePlaybilling must run first: it creates the helper, starts setup and, on success,
 * queries inventory and consumes every owned pack listed in GPlayProducts. purchaseItem stores a
 * fresh UUID as the pending payload and launches the purchase flow. The hosting activity must
 * forward its results through handleActivityResult so the helper can finish that flow. A finished
 * purchase is consumed only if its payload matches, and only the single-consume listener reports
 * the bought pack to shivaproject.
 */
package com.tms.shivaproject.gplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.analytics.events.AnalyticsEvents;
import com.tms.shivaproject.gplay.utils.IabHelper;
import com.tms.shivaproject.gplay.utils.IabResult;
import com.tms.shivaproject.gplay.utils.Inventory;
import com.tms.shivaproject.gplay.utils.Purchase;
import com.tms.shivaproject.shivaproject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GPlayPayments {
	private static final String TAG = "GOOGLEPLAY";
	/**
	 * Created once by getIabHelper and shared by every method and listener here; stays null until
	 * setupGooglePlaybilling runs.
	 */
	public static volatile IabHelper mGoogleBillingHelper = null;
	/**
	 * UUID sent with the latest purchaseItem call; a newer purchase overwrites it, so a result
	 * from an earlier flow then fails verification. Null before the first purchase, which makes
	 * verifyDeveloperPayload reject every purchase.
	 */
	private static volatile String mPendingPayload = null;

	/**
	 * Result handler for queryGoogleInventory. Price details exist here only for SKUs named in
	 * that query's extra list, which is why only the first two packs are read.
	 */
	private static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				// handle error
				Log.d(TAG, "Query inventory falied !!!");
			} else {
				String man001Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_001.toString()).getPrice();
				String man002Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_002.toString()).getPrice();				

				Log.d(TAG, GPlayProducts.SKU_MAN_001.toString() + " : " + man001Price);
				Log.d(TAG, GPlayProducts.SKU_MAN_002.toString() + " : " + man002Price);
			}
		}
	};

	/**
	 * Receives the outcome of purchaseItem's flow. A failed or unverified purchase is left
	 * unconsumed; a verified one is consumed at once, and provisioning waits for the consume
	 * callback.
	 */
	private static IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			System.out.println("on purchase finished!!");
			Log.d("onIabPurchased", "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				Log.v("onIabPurchased", "error in ourchasing"
						+ result);
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				Log.d("onIabPurchased",
						"Error purchasing. Authenticity verification failed.");
				return;
			}
			mGoogleBillingHelper.consumeAsync(purchase,mConsumeFinishedListenersingle);
		}
	};

	/**
	 * Callback for the batch consume started at setup; it only logs, so packs consumed this way
	 * never reach shivaproject.onConsumed.
	 */
	private static IabHelper.OnConsumeMultiFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			Log.d(TAG, "All items consumed !!!");
		}
	};

	/** Accepts a purchase only if its developer payload matches the one sent with the purchase request. */
	static boolean verifyDeveloperPayload(Purchase p) {
		if (p == null)
			return false;
		String payload = p.getDeveloperPayload();
		String expected = mPendingPayload;
		// A null payload on either side counts as a mismatch.
		return payload != null && expected != null && payload.equals(expected);
	}

	private static String getUniqString() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Lazily creates the helper with the first caller's context; later calls return the same
	 * instance and ignore their context.
	 */
	private static IabHelper getIabHelper(Context ctx) {
		if (mGoogleBillingHelper != null)
			return mGoogleBillingHelper;
		else {
			mGoogleBillingHelper = new IabHelper(ctx,
					GPlayConstants.BASE64_PUBLIC_KEY);
			return mGoogleBillingHelper;
		}
	}

	/**
	 * Must run before the other calls here, since they use mGoogleBillingHelper directly. Setup
	 * finishes asynchronously, and the owned-item consume only starts once it reports success.
	 */
	public static void setupGooglePlaybilling(Context ctx) {
		mGoogleBillingHelper = getIabHelper(ctx);

		// Once IAB is set up, consume any items still owned.
		mGoogleBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					Log.d(TAG, "Hooray, IAB is fully set up!!!");					
					queryAndConsumePurchasedItems();
				} else {
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}
			}
		});
	}

	/**
	 * Asks for inventory plus SKU details (the true flag) for the first two packs only; the result
	 * goes to mQueryFinishedListener.
	 */
	public static void queryGoogleInventory() {
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(GPlayProducts.SKU_MAN_001.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_002.toString());

		mGoogleBillingHelper.queryInventoryAsync(true, additionalSkuList,mQueryFinishedListener);
	}

	/**
	 * Handles the setup-time query: collects any owned purchase for each of the five SKUs from
	 * getAllProducts and consumes them in one batch. Example: with only sku_orb_pack2 and
	 * sku_orb_pack4 owned, a two-item list goes to consumeAsync; with none owned the list is
	 * empty.
	 */
	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (!result.isFailure()) {
				List<String> skus = GPlayProducts.getAllProducts();
				List<Purchase> skuPurchase = new ArrayList<Purchase>();

				for (String sku : skus) {
					if (inv.getPurchase(sku) != null)
						skuPurchase.add(inv.getPurchase(sku));
				}

				Log.d(TAG, "Start consuming all purchased Items : " + skuPurchase.toString());
				mGoogleBillingHelper.consumeAsync(skuPurchase, mConsumeFinishedListener);
			} else {
				// some error occurred
				Log.d(TAG, "Query Failed !!!");
			}
		}
	};

	/**
	 * Any exception from starting the query, including one from a null helper, is printed and
	 * swallowed.
	 */
	public static void queryAndConsumePurchasedItems() {
		try {
			mGoogleBillingHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload is saved before launching so the purchase callback can compare against it; 6001
	 * is the request code the activity result carries back through handleActivityResult.
	 */
	public static void purchaseItem(Activity act, String skuId) {
		String uniqString = getUniqString();
		mPendingPayload = uniqString;
		mGoogleBillingHelper.launchPurchaseFlow(act, skuId,
				6001, 
				mIabPurchaseFinishedListener, uniqString);
	}

	/**
	 * Runs after the single consume started by the purchase listener; only a successful consume
	 * reaches provisioning.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListenersingle = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			System.out.println("on consumed!!");
			Log.d("onConsumeFInishedListener", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {			
				// successfully consumed
				// proceed with adding of coins
				Log.d("onConsumeFinishedListner","Coins purchase successful. Provisioning.");
				// shivaproject.skuid must hold an enum constant name such as SKU_MAN_002: valueOf
				// maps it to that constant and toString gives sku_orb_pack2, which must equal the
				// consumed SKU for the pack to be reported. A name with no matching constant makes
				// valueOf throw IllegalArgumentException.
				if (GPlayProducts.valueOf(shivaproject.skuid).toString().equals(purchase.getSku())) {
					// InMobi hears of the purchase only when the stored PREFS_REFERENCE string
					// equals FromInMobi, and then always with a cost of 1.0 USD.
					if(((Activity) shivaproject.getActivity()).getApplicationContext().getSharedPreferences("PREFS_REFERENCE", Context.MODE_PRIVATE).getString("PREFS_REFERENCE", "").equals("FromInMobi")) {
						double costinCur = 1.0;
						String curName = "USD";
						InMobiAnalytics.acquireItem(shivaproject.skuid,
								AnalyticsEvents.IMItemType.CONSUMABLE, 1, costinCur,
								curName, 12, null);
					}
					shivaproject.logEventWithParametersStatic("ORBS_BOUGHT", "Orb_Packages", shivaproject.skuid);
					shivaproject.onConsumed(shivaproject.skuid);
				}
			} else {
				// unsuccessful consumption check error msg
				Log.v("Error while consuming: ", "" + result);
			}
			Log.v("onConsumeFInishedListener", "successful completion.");

		}
	};
	
	/**
	 * Call from the activity's onActivityResult; when billing was never set up this returns false
	 * and the result is not handled here.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return mGoogleBillingHelper != null ? mGoogleBillingHelper
				.handleActivityResult(requestCode, resultCode, data) : false;
	}
}
