package com.tms.shivaproject;

import android.content.Intent;
import android.os.Bundle;

import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.tms.PokktUtils.BroadcastListener;
import com.tms.PokktUtils.PokktCallBackReceiver;
import com.tms.shivaproject.coop.CoopBridge;
import com.tms.shivaproject.coop.CoopCompareNSetCallbacks;
import com.tms.shivaproject.coop.errorCode;
import com.tms.shivaproject.gplay.GPlayPayments;
import com.tms.shivaproject.gplay.GPlayProducts;
import com.tms.shivaproject.logger.DebugLogger;
import com.tms.shivaproject.sendgiftsfacebook.GetInappMfsInBackground;
import com.tms.shivaproject.sendgiftsfacebook.SendGcmMessageInBackground;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It sets billing, the Pokkt rewards and the Facebook network going, and
 * holds what the game's native side hands to Java and reads back: the static methods below are
 * the calls the native side makes, and the static state is what it reads.
 */
public class shivaproject extends Cocos2dxActivity {

	private static final String TAG = "shivaproject";

	/** Constant name (GPlayProducts) of the pack being bought */
	public static String skuid;
	public static List<String> giftUsernames = new ArrayList<String>();
	public static List<String> giftFids = new ArrayList<String>();
	/** 1 for each gift slot the player selected */
	public static int[] giftsFriends = new int[8];
	public static List<String> InAppfids;
	public static int lastDate, lastMonth, lastYear;
	public static Date todaysDate;

	/** What the native side reads: coins from Pokkt, packs bought, gift names and pictures, analytics. */
	public static int pokktCoins;
	public static final List<String> consumedPacks = Collections.synchronizedList(new ArrayList<String>());
	public static String[] sentGiftUsernames;
	public static final List<String> giftImages = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> coopResults = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> analytics = Collections.synchronizedList(new ArrayList<String>());

	private static shivaproject activity;
	private Facebook facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		facebook = new Facebook(this);
		GPlayPayments.setupGooglePlaybilling(this);
		startService(new Intent(this, RefreshTokenService.class));
		PokktCallBackReceiver.registerBroadcastReceiver(this, new BroadcastListener() {
			@Override
			public void onBroadcastReceive(int coins) {
				if (coins > 0)
					pokktCoins += coins;
				DebugLogger.LogEvents(TAG, "Pokkt coins: " + coins);
			}
		});
	}

	@Override
	protected void onDestroy() {
		PokktCallBackReceiver.unregisterBroadcastReceiver(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!GPlayPayments.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	public static Object getActivity() {
		return activity;
	}

	public void getInAppFriendsForMFS() {
		GetInappMfsInBackground task = new GetInappMfsInBackground();
		task.setFacebookNetwork(facebook);
		task.setActivity(this);
		task.setUser(ShivaUser.getInstance());
		task.execute();
	}

	/** Native call: buy the pack of this GPlayProducts constant name, e.g. "SKU_MAN_001". */
	public static void buyItem(String sku) {
		skuid = sku;
		GPlayPayments.purchaseItem(activity, GPlayProducts.valueOf(sku).toString());
	}

	/** Native call: send gifts to the friends marked in giftsFriends. */
	public static void sendGifts() {
		SendGcmMessageInBackground task = new SendGcmMessageInBackground();
		task.setFacebookNetwork(activity.facebook);
		task.setShivaActivity(activity);
		task.execute();
	}

	/** Native call: set the co-op tournament going with the game's files for it. */
	public static void initCoop(String configFile, String plistFile, String spriteFile) {
		CoopBridge.init(activity, new CoopCompareNSetCallbacks() {
			@Override
			public void onSucess(KeyValueModel model) {
				coopResults.add(model.getResult());
			}

			@Override
			public void onFailure(errorCode code) {
				coopResults.add(code.name());
			}
		}, configFile, plistFile, spriteFile);
	}

	public static void logEventWithSingleParameter(String event, double value) {
		log(event + " " + value);
	}

	public static void LogStates() {
		log("states: coins " + pokktCoins + ", packs " + consumedPacks);
	}

	public static void logEventWithParametersStatic(String event, String parameter, String value) {
		log(event + " " + parameter + "=" + value);
	}

	private static void log(String line) {
		analytics.add(line);
		DebugLogger.LogEvents(TAG, line);
	}

	public static void sendGiftUsernames(String[] names) {
		sentGiftUsernames = names;
		DebugLogger.LogEvents(TAG, "gift names: " + Arrays.toString(names));
	}

	public static void sendNotificationForImageGifts(String filename) {
		giftImages.add(filename);
		DebugLogger.LogEvents(TAG, "gift image: " + filename);
	}

	public static void onConsumed(String sku) {
		consumedPacks.add(sku);
		DebugLogger.LogEvents(TAG, "pack bought: " + sku);
	}
}
