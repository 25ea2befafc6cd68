/*
 * Acts as the one process-wide coordinator for a referral and reward feature. init stores the
 * game, user and key, starts a background download of the offer configuration into ttrAdData, and
 * replays a stored install referrer to the install or update endpoint once. UI events arriving
 * through onTTREvent branch into sharing a shortened invite link, opening an install URL, or
 * queuing a redeem that may first wait for phone number confirmation through the OTP dialog.
 * Redeem responses mark the action, push the offer JSON to a weakly held UI listener and notify
 * the game's reward listener. init must run before the other entry points, since most of them use
 * context.
 */
package com.dalsavia.games.TTRAdReferer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import o.EnterOTPDialog;

import org.apache.http.NameValuePair;

/**
 * 
 * This class is used to implement the singleton pattern which means only
 * instance of the class is created per game and exposed for the game use.
 * 
 */
public class TTRAdRefererSingleton implements TTRUiEventHandler, EnterOTPDialog.OTPListener {
	
	/**
	 * Created lazily by getInstance and never cleared, so every caller in the process shares the
	 * same fields and preferences.
	 */
	private static TTRAdRefererSingleton instance = null;
	
	/* Logging Tag String */
	private static String TAG = "TTRAdRefererSingleton";
	
	// API endpoints
	static final String key_api = "https://prod.promo-service.example/api/promo/key";
	/**
	 * Not final because setDevMode overwrites them; setDevMode has to run before init for the
	 * config download and the referrer hit to use the switched endpoints.
	 */
	private static String install_api = "https://prod.promo-service.example/api/promo/install";
	private static String update_api = "https://prod.promo-service.example/api/promo/update";
	private static String redeem_api = "https://prod.promo-service.example/api/promo/redeem";
	private static String config_api = "https://prod.promo-service.example/api/promo/config/cache"; 
		
	/**
	 * Sent to the UI listener with every data event, so a switch in setDevMode affects pages
	 * opened afterwards.
	 */
	static String offerPageUrl = "http://assets.promo-service.example/common/oui/index.html";
	
	/* Public interface to get notified in callback */
	private TTRRewardListener rewarListener = null; // interface for listening to reward redeem
	
	/**
	 * Held weakly so the singleton does not keep the UI object alive; getTTRUIListener returns
	 * null once it has been collected.
	 */
	private WeakReference<TTRUiLinker> ttUiLinkerReference = null; //reference for listening to Offer JSON updates
	
	/* List of pending user actions */
	private List<TTRUtils.PendingAction> pendingAction = new ArrayList<TTRUtils.PendingAction>();
	
	/* Flag to check for Development Mode */
	private boolean isDebug = false;
	
	/* Local Variables */
	String bsbId;
	String gameID;
	/**
	 * In debug mode this is the key passed to init as is; otherwise it is
	 * TTRUtils.generateKey(ctx) followed by that key.
	 */
	private String ttrKey;
	Context context;
	
	/**
	 * Written from the background thread of TTRActivityDownloader and read on the calling threads
	 * of the public methods.
	 */
	TTRAdData ttrAdData = null;
	/**
	 * Set true in doInBackground as soon as data arrives, then set again from the task result on
	 * the UI thread.
	 */
	private boolean initDone = false;
	/**
	 * Keeps initilizeCofigData from starting a second download while one is running.
	 */
	private boolean downloadingConfig = false;
	private Boolean dataValidated = false;
	/**
	 * True only when init received a non-null context, game id, BSB id and key.
	 */
	private boolean initSDKDone = false;
	/*
	 * Purpose : constructor Input   : Nil Output  : Nil
	 */
	private TTRAdRefererSingleton() {
	}
	
	TTRAdData getTtrAdData()
	{
		// Hides data that has arrived but has not yet been confirmed by initDone, so callers see
		// null until then.
		if(initDone)
			return ttrAdData;
		else
			return null;
	}
	Boolean isDataValidated() 
	{
		return dataValidated;
	}
	void setDataValidated(Boolean dataValidated)
	{
		this.dataValidated = dataValidated;
	}
	
	String getBsbId() {
		return bsbId;
	}
	
	void setBsbId(String bsbId) {
		this.bsbId = bsbId;
	}
	
	String getGameID()
	{
		return gameID;
	}
	
	void setGameID(String gameID)
	{
		this.gameID = gameID;
	}
	
	String getTtrKey()
	{
		return ttrKey;
	}
	
	void setTtrKey(String ttrKey) {
		this.ttrKey = ttrKey;
	}
	
	boolean isDownloadingConfig() {
		return downloadingConfig;
	}
	
	void setDownloadingConfig(boolean downloadingConfig) {
		this.downloadingConfig = downloadingConfig;
	}
	
	TTRRewardListener getRewarListener(){
		return rewarListener;
	}
	
	void  setRewarListener(TTRRewardListener rewarListener){
		this.rewarListener = rewarListener;
	}
	
	void attachTTRUIListener( TTRUiLinker ttUiLinker ) {
		// Passing null drops the current listener rather than wrapping null in a reference.
		if(ttUiLinker == null)
			this.ttUiLinkerReference = null;
		else {
		this.ttUiLinkerReference = new WeakReference<TTRUiLinker>(ttUiLinker);
		}
	}
	
	TTRUiLinker getTTRUIListener(){
		return ttUiLinkerReference != null?ttUiLinkerReference.get():null;
	}
	
	boolean isInitSDKDone() {
		return initSDKDone;
	}
	void setInitSDKDone(boolean initSDKDone) {
		this.initSDKDone = initSDKDone;
	}
	
	public void setDevMode(boolean mode)
	{
		// Passing false leaves every endpoint unchanged, so once switched the development
		// endpoints stay for the life of the process.
		if(mode)
		{
			install_api = "https://dev.promo-service.example/api/promo/install";
			update_api = "https://dev.promo-service.example/api/promo/update";
			redeem_api = "https://dev.promo-service.example/api/promo/redeem";
			config_api = "https://dev.promo-service.example/api/promo/config/cache";
			offerPageUrl = "http://assets.promo-service.example/common/oui/index_test.html";
			
			// Makes init use the key without the generated prefix.
			isDebug = true;
		}
	}
	
	/**
	 * Purpose : This initializes the Singleton instance
	 * Input : @param ctx application or activity context
	 * Input : @param gid game id
	 * Input : @param bsid BSB id of the user
	 * Input : @param key TTR key
	 * Input : @param listner reward listener
	 * Output : Nil
	 */
	public void init (Context ctx, String gid, String bsid, String key, TTRRewardListener listner) {
		// State is reset before validation, so a repeated init discards earlier offer data and
		// allows a fresh download.
		try { 
			context = ctx;
			gameID = gid;
			bsbId = bsid; 
			rewarListener = listner;
			ttrAdData = null;
			initDone = false;
			downloadingConfig = false;
			dataValidated = false;
			
			// Any missing required argument leaves the SDK uninitialized: no download, no referrer
			// hit, and showTTROfferWall will not start a download either.
			if(context == null || gameID == null || bsbId == null || key == null){
				setInitSDKDone(false);
			}else{
				setInitSDKDone(true);
			}
			
			if(isInitSDKDone()){
				// generating shared key
				if(isDebug)
					ttrKey = key;
				else
					ttrKey = TTRUtils.generateKey(ctx) + key;
				
				/* get device ID and save */
				if(TTRUtils.getDeviceId(this.context) == null)
					TTRUtils.initDeviceID(ctx);
				
				// The download runs asynchronously; sendTTRResponse does not wait for it because
				// it only reads preferences and the ids set above.
				initilizeCofigData();
				sendTTRResponse();
			}
			
		} catch (Exception e) {
			// All exceptions are swallowed, so initSDKDone can already be true even when a later
			// step threw.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Does nothing once data is loaded or while a download runs; with initDone false after a
	 * failed download, the next call retries.
	 */
	void initilizeCofigData(){
		/*
		 * Get TTR Data from server or cache
		 */
		if(!initDone && !downloadingConfig){
			TTRActivityDownloader ttrInitReq = new TTRActivityDownloader();
			String url = config_api;
			// execute runs onPreExecute before returning, so downloadingConfig is already true
			// here and an immediate second call is ignored.
			ttrInitReq.execute(url);
		}
	}
	/**
	 * Stores the referrer only when all five required query parameters are present and non-empty;
	 * the URL is logged either way.
	 */
	public void setReferrer(Context ctx, String url)
	{
		if(url !=null)
		{
			try {
				// Parses the URL's query parameters into a name to value map used for the presence
				// check below.
				Map<String, String>  referUrlMap = TTRUtils.splitQuery(url);			
				
				// Check for minimum json params.  
				String referVal[] = {"utm_source", "bsb_r", "devid_r", "gid", "aid"};
				// Example: a URL carrying only utm_source and gid leaves this false, so nothing is
				// stored and any earlier stored referrer is kept.
				boolean validateVal = true;
				for (int i = 0; i < referVal.length; i++) {
					String val = referUrlMap.get(referVal[i]);
					if(val == null || val.isEmpty()){
						validateVal = false;
					}				
				}
				if (validateVal) {
					// Uses the application context so the same preference file is used whatever
					// kind of context the caller passes; a valid URL overwrites the earlier one.
					SharedPreferences preferences = ctx.getApplicationContext().getSharedPreferences(TTRUtils.TTRPreferences, Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString(TTRUtils.TTRReferrer, url);
					ed.commit();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, TTRUtils.TTRReferrer+":"+url);
	}
	
	/**
	 * Called after the install or update hit has been answered; setting the matching flag stops
	 * sendTTRResponse from sending it again on later inits. Always returns null.
	 */
	String updateReferrerCallBack() {
		
		try {
			
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(TTRUtils.TTRPreferences, Context.MODE_PRIVATE);
			if(preferences != null){
				String url = preferences.getString(TTRUtils.TTRReferrer, null);
				if(url !=null)
				{
					/* set instal api made flag */
					if (url.contains(TTRUtils.RefererSourceType.TMG_INVITE.toString())||
							url.contains(TTRUtils.RefererSourceType.TMG_INSTALL.toString())){
						// Invite and install referrers share the TMG_INSTALL flag, matching the
						// check in sendTTRResponse.
						SharedPreferences.Editor ed = preferences.edit();
						ed.putBoolean(TTRUtils.RefererSourceType.TMG_INSTALL.toString(), true);
						ed.commit();
					}
					/* set update api made flag*/
					else if (url.contains(TTRUtils.RefererSourceType.TMG_UPDATE.toString())){
						SharedPreferences.Editor ed = preferences.edit();
						ed.putBoolean(TTRUtils.RefererSourceType.TMG_UPDATE.toString(), true);
						ed.commit();
					}							
					
					Log.d(TAG, TTRUtils.TTRReferrer+":"+url);
				}
			}
			Log.d(TAG, TTRUtils.TTRReferrer+"not found");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;	
	}
	
	/**
	 * Sends the stored referrer once: invite or install text selects install_api unless the
	 * TMG_INSTALL flag is set, otherwise TMG_UPDATE text selects update_api unless its flag is
	 * set. A referrer containing both install and update text always takes the install branch.
	 */
	void sendTTRResponse() {
		
		try {
			String url = null;
			int hitbackType = 0;
			
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(TTRUtils.TTRPreferences, Context.MODE_PRIVATE);
			if(preferences != null){
				String storedreferer = preferences.getString(TTRUtils.TTRReferrer, null);
				
				if(storedreferer !=null)
				{
					/* Prepare install API */
					if (storedreferer.contains(TTRUtils.RefererSourceType.TMG_INVITE.toString())||
							storedreferer.contains(TTRUtils.RefererSourceType.TMG_INSTALL.toString())){
						
						/* set instal api hitback flag */
						if(!preferences.getBoolean(TTRUtils.RefererSourceType.TMG_INSTALL.toString(), false)){						
							// Example: stored referrer contains TMG_INSTALL and no flag was saved,
							// so this branch chooses install_api; once the flag is true nothing is
							// sent.
							hitbackType = 1;
							url = install_api;
						}
					}
					/* Prepare update API */
					else if (storedreferer.contains(TTRUtils.RefererSourceType.TMG_UPDATE.toString())){
						
						/* set update api hitback flag */
						if(!preferences.getBoolean(TTRUtils.RefererSourceType.TMG_UPDATE.toString(), false)){ 
							hitbackType = 1;						
							url = update_api;
						}
					}
						
					// Non-zero only when a URL was chosen above, so url is never null past this
					// check.
					if (hitbackType!= 0){  
						TTRResponseMessage msg = new TTRResponseMessage(bsbId, gameID);
						List<NameValuePair> params = msg.getInstallresponse(storedreferer, context); 
						Log.d("sendTTRResponse", "Hittin: " + url);
						// The handler gets a null aid; its only effect is setting the sent flag on
						// success or on the listed failure codes.
						TTRNetworkInformer informer = new TTRNetworkInformer(params, new TTRInstallResponseHandler(null));
						informer.execute(url);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs loaded offer data; unknown action ids are ignored. The request URL is shortened in the
	 * background and then handed to the share chooser.
	 */
	public void sendTTRInviteRequest(String actionID, TTRUtils.RefererSourceType reftype)
	{
		if(!initDone || ttrAdData == null)
			return;
		
		TTRAction action = ttrAdData.getAction(actionID);
		if( action != null){
			try {
				
				TTRRequestMessage request = new TTRRequestMessage(reftype.toString(), bsbId, gameID, action.getAid());
				String url = request.getRequestContent(action.getData(), context);
				// An empty or null request URL skips the share entirely.
				if (url != null && !url.isEmpty()) {
					
					Log.d(TAG, "referer url:"+url);
					
					TTRShareRequestHandler shareHandler =  new TTRShareRequestHandler(action);
					TTRShortUrlEncoder shortencoder = new TTRShortUrlEncoder(shareHandler);
					shortencoder.execute(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the invite path, the request URL is opened directly without shortening; a null URL is
	 * ignored by openActionUrl.
	 */
	public void sendTTRInstallRequest(String actionID, TTRUtils.RefererSourceType reftype)
	{
		if(!initDone || ttrAdData == null)
			return;
		
		TTRAction action = ttrAdData.getAction(actionID);
		if( action != null){
			try {			
				TTRRequestMessage request = new TTRRequestMessage(reftype.toString(), bsbId, gameID, action.getAid());
				String url = request.getRequestContent(action.getData(), context);				
				openActionUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	
	/**
	 * Opens the URL with whatever app handles ACTION_VIEW for it, using the context given to init.
	 */
	void openActionUrl(String url) {
		try {			
			if(url!=null){			
				Intent connectIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				/* clear the opened activity from the task when it is reset */
				connectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				/* need this as we are starting the activity from a different context */  
				connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(connectIntent);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the phone number as validated and stores its details; ttrActionRedeemRequest reads
	 * them only while the valid flag is true.
	 */
	public void setOTPInfo(Context ctx, String msisdn, String nw, String city, boolean isPrepaid)
	{
		SharedPreferences preferences = ctx.getApplicationContext().getSharedPreferences(TTRUtils.TTROTP_SETTINGS , Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean(TTRUtils.TTROTP_VALID, true);
			ed.putString(TTRUtils.TTROTP_MSISDN, msisdn);
			ed.putString(TTRUtils.TTROTP_NW, nw);
			// The SIM type is stored as the text prepaid or postpaid rather than a boolean.
			ed.putString(TTRUtils.TTROTP_SIMTYPE, isPrepaid?"prepaid":"postpaid");
			ed.putString(TTRUtils.TTROTP_CITY, city);
			ed.commit();					
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, TTRUtils.TTROTP_SETTINGS);
	}
	
	
	/**
	 * Returns false when no number was ever stored, because the flag defaults to false.
	 */
	Boolean isMSISDNValidated(){
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(TTRUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		if(preferences != null){
			return preferences.getBoolean(TTRUtils.TTROTP_VALID, false);
		}
		return false;
	}
	
	/**
	 * Clears only the flag; the stored number and details remain but are ignored by
	 * ttrActionRedeemRequest until setOTPInfo sets the flag again.
	 */
	void resetMSISDNValidation() {
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(TTRUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		if(preferences != null){
			 SharedPreferences.Editor ed = preferences.edit();
			 ed.putBoolean(TTRUtils.TTROTP_VALID, false);
			 ed.commit();
		}		
	}
	
	/**
	 * Builds and posts a redeem request for one action. Phone details are sent only for reward
	 * types containing TTR with a validated number; otherwise they stay null.
	 */
	void ttrActionRedeemRequest(String actionID, Integer Quantity, String rewardtype) {
		
		if(actionID == null)
			return;
		
		Log.d(TAG, "ttrActionRedeemRequest: " + actionID);
		
		//get MSISDN
		String msisdn = null;
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(TTRUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		String geoLoc = TTRUtils.getTTRGeoCode(context);
		String city = null, telco = null, simType = null;
		if(preferences!=null && rewardtype.contains("TTR") && preferences.getBoolean(TTRUtils.TTROTP_VALID, false)){
			msisdn = preferences.getString(TTRUtils.TTROTP_MSISDN, null);
			// Details missing from preferences fall back to NA, while a missing number stays null.
			city = preferences.getString(TTRUtils.TTROTP_CITY, "NA");
			telco = preferences.getString(TTRUtils.TTROTP_NW, "NA");
			simType = preferences.getString(TTRUtils.TTROTP_SIMTYPE, "NA");
		}
		
		TTRResponseMessage msg = new TTRResponseMessage(bsbId, gameID);		
		List<NameValuePair> params = msg.getRedeemResponse(context, actionID, msisdn, geoLoc, city, telco, simType, Quantity);			
		
		// The handler carries the action id, quantity and reward type so the response can update
		// the right action and report back.
		TTRNetworkInformer informer = new TTRNetworkInformer(params, new TTRRedeemResponseHandler(actionID, Quantity, rewardtype));		
		informer.execute(redeem_api);
	}
	
	/**
	 * Splits the action info on the pipe character. Example: A|B|C|D gives subject B and message
	 * D; A|B|C gives B and C; A|B gives B and B; A gives an empty subject and message. The link is
	 * then appended after a space.
	 */
	void shareTTRRequest(String jsonData, String referUrl)
	{
		try {
			String subject = "";
			String message = "";
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			/*Example for jsonData: TMGMercenary|Come play TMGMercenary and get "1000 Coins" |Hey I found a fun way to get free "1000 Coins" on TMGMercenary |Come play TMGMercenary and get "1000 Coins"*/ 
			String[] myStringArray = jsonData.split("\\|");
			if(myStringArray !=null)
			{
				if(myStringArray.length > 1)
					subject = myStringArray[1];
				
				if(myStringArray.length > 3)
					message = myStringArray[3];
				else if(myStringArray.length > 2)
					message = myStringArray[2];
				else
					message = subject;
			}
			message +=  " " + referUrl;
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);			
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			shareIntent.setType("text/plain");
			
			// The chooser gets FLAG_ACTIVITY_NEW_TASK because context may not be an activity.
			Intent share = Intent.createChooser(shareIntent, "Share via");
			share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(share);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * <b>public static TTRAdRefererSingleton getInstance()</b> This will check for
	 * instance of TTR.
	 * 
	 * it will return same instance if it is already created. If not it will
	 * create new instance of TTR singleton class and will return.
	 * 
	 * @return TTRAdRefererSingleton object
	 * 
	 */
	public static TTRAdRefererSingleton getInstance() {
		
		// The first check avoids locking once created; the second, inside the lock, stops two
		// racing callers from each constructing an instance.
		if (instance != null) {
			return instance;
		} else {
			synchronized (TTRAdRefererSingleton.class) {
				if (instance == null) {
					try {
						instance = new TTRAdRefererSingleton();
					} catch (Exception ex) {
						instance = null;
						Log.d(TAG, "Error Occured in Instance Creation: " + ex.getMessage());
						Log.d(TAG, "Stack : "+ ex.getStackTrace());
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * To be called every time download shared offer wall page
	 * 
	 * @param act
	 */
	public void showTTROfferWall(final Activity act) {
		// Runs on the activity's UI thread: retries the config download when init succeeded, then
		// opens TTRWebUI whether or not offer data has arrived yet.
		class ShowOfferWallRunnable implements Runnable {

			Activity act = null;

			ShowOfferWallRunnable(Activity actVal) {
				this.act = actVal;
			}

			@Override
			public void run() {
				try {
					
					if(isInitSDKDone()){
						initilizeCofigData();
					}
					
					Log.d(TAG, "showTTROfferWall");
					
					Intent i = new Intent(act, TTRWebUI.class);										
					// If TTRWebUI is already in the task, activities above it are closed instead
					// of stacking another copy.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
				    act.startActivity(i);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		act.runOnUiThread(new ShowOfferWallRunnable(act));
	}
	
	
	/**
	 * Removes and runs only the oldest queued action per call. Example: two redeems queued before
	 * the OTP dialog closes; onOTPEnter runs the first and the second waits for the next call.
	 */
	void executePendingAction() { 
		if(pendingAction.size()>0){
			TTRUtils.PendingAction curAction = pendingAction.remove(0);
			
			// Removed actions of any other event type are dropped without running.
			if(curAction.getEventType().equals("GetIt") || curAction.getEventType().equals("Redeem")) {
				ttrActionRedeemRequest(curAction.getAid(), curAction.getQuantity(), curAction.getRewardType());
			}
		}
	}
	
	/**
	 * Ignores events until offer data is loaded and for unknown actions. Event types match
	 * case-insensitively; a redeem is queued first, then run at once or after phone confirmation.
	 */
	@Override
	public void onTTREvent(String aid, String eventType, Activity act, Integer Qty) {
		try {
			Log.d(TAG, "onTTREvent : "+ aid + "eventType : "+ eventType);
		if (aid == null || ttrAdData == null)
			return;
		
		TTRAction action = ttrAdData.getAction(aid);
		if (action == null)
			return;
		
			if (eventType.equalsIgnoreCase("Invite")|| eventType.equalsIgnoreCase("Share")) {
				sendTTRInviteRequest(aid, TTRUtils.RefererSourceType.TMG_INVITE);
			}	
			else if (eventType.equalsIgnoreCase("Install")) {
				sendTTRInstallRequest(aid, TTRUtils.RefererSourceType.TMG_INSTALL);
			}
			else if (eventType.equalsIgnoreCase("Redeem")||eventType.equalsIgnoreCase("GetIt")) {				
				
				// A null quantity falls back to the action's configured reward quantity.
				if(Qty == null)
					Qty = action.getReward_quantity();
				// Add action to pending action list
				pendingAction.add(new TTRUtils.PendingAction(aid, eventType, Qty, action.getReward_type()));
				
				// Only reward type TTR needs a validated number; other types run immediately.
				if(action.getReward_type().equalsIgnoreCase("TTR") && !isMSISDNValidated()) {
					Log.d(TAG, "isMSISDNValidated: false");
					validatePhoneNum(act);
				} else { 
					Log.d(TAG, "isMSISDNValidated: true");
					executePendingAction();
				}
			}
			else{
				Log.d(TAG, "Unhandled event : "+ aid + "eventType : "+ eventType);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the OTP dialog on the activity's UI thread; its result comes back through onOTPEnter.
	 */
	void validatePhoneNum(Activity act){
		final Activity finalact = act;
		act.runOnUiThread(new Runnable() {
			public void run() {
				try {
					EnterOTPDialog enterOTPDialog = new EnterOTPDialog(finalact,
									TTRAdRefererSingleton.this);
					enterOTPDialog.show();
					
					enterOTPDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						public void onDismiss(DialogInterface dialog) {
							// release the SMS receiver registered by the dialog
							if (enterOTPDialog.receiverRegistered) {
								enterOTPDialog.activity.unregisterReceiver(enterOTPDialog.smsReceiver);
							}
							// Clearing the flag after unregistering keeps a second dismiss from
							// unregistering the same receiver again.
							enterOTPDialog.receiverRegistered = false;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * On confirmation, stores the number and runs the oldest queued redeem; on refusal, every
	 * queued action is discarded.
	 */
	@Override
	public void onOTPEnter(boolean ok, String msisd, String operatorName, String location, boolean isprepaid) {
		/*
		 * OTP listener callback
		 */
		if(ok){
			Log.d("TTR", "ONOTPEnter: true");
			String msisdn = msisd;
			// Keeps only the last ten characters, so a thirteen-character number loses its first
			// three; shorter values are stored unchanged.
			if(msisd!=null && msisd.length()>10){
				msisdn = msisd.substring(msisd.length() - 10);
			}
			// Writes with the context saved by init rather than the dialog's activity.
			setOTPInfo(context, msisdn, operatorName, location, isprepaid);
			executePendingAction();
		}else{
			Log.d("TTR", "ONOTPEnter: false");
			// the number was not confirmed: drop the redeem that waited for it
			pendingAction.clear();
		}
	}
	
	/**
	 * 
	 * @param message
	 */
	void updateTTRUiData(TTRUIResponseMessage message)
	{
		/*Send callback to UI*/
		TTRUiLinker uiListener = getInstance().getTTRUIListener();
		// Sends the full offer JSON, the offer page URL and the message JSON together, so the UI
		// can redraw and show the status in one event.
		if(uiListener!=null){
			Log.d(TAG, "updateTTRUiData");
			uiListener.onTTRUIDataEvent(ttrAdData.getJsondata(ttrAdData), offerPageUrl, message.getJsonData());
		}
	}
	
	/**
	 * UI Linker interface to know if data is updated
	 * 
	 *
	 */
	interface TTRUiLinker {
		/**
		 * Two overloads; the code shown here calls only the three-argument form.
		 */
		void onTTRUIDataEvent(String data, String JsonConfig);
		
		void onTTRUIDataEvent(String data, String JsonConfig, String jsonMessage);
	}
	 
	/**
	 * Downloads fresh set of data from network or downloads from cache
	 * 
	 * 
	 */
	class TTRActivityDownloader extends AsyncTask<String, Void, Boolean> { 

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the thread that called execute, before the background work starts.
				downloadingConfig = true;
			}

			@Override
			protected Boolean doInBackground(String... url) {

				try {
					TTRInitializer initAgent = new TTRInitializer();
					// A null result overwrites any previously loaded data.
					ttrAdData = initAgent.fetchTTRActions(url[0], gameID);

					if (ttrAdData != null) {
						initDone = true;
						return true;
					}
					Log.e(TAG, "Could not initialize the offers");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;

			}

			@Override
			protected void onPostExecute(Boolean isInitiated) {
				super.onPostExecute(isInitiated);
				// Also clears the in-progress flag, so a failed download can be retried by the
				// next initilizeCofigData.
				initDone = isInitiated;
				downloadingConfig = false;
			}

		}
	
	// interface for shorten url
	interface TTRShortUrlNotifier {
		void OnShortCodeDone(Boolean ok, String shortenUrl);
	}

	/**
	 * Shares the link once shortening finishes; because the encoder falls back to the long URL,
	 * sharing still happens when shortening fails.
	 */
	class TTRShareRequestHandler implements TTRShortUrlNotifier {
		TTRAction action;
		
		TTRShareRequestHandler(TTRAction action) {
			this.action = action;
		}

		@Override
		public void OnShortCodeDone(Boolean isShortCodeSuccess, String refUrl) {

			Log.d(TAG, "OnShortCodeDone" + isShortCodeSuccess + " url:" + refUrl);
			
			if (refUrl != null && !refUrl.isEmpty()) {
				shareTTRRequest(action.getInfo(), refUrl);
			}
		}
	}
	
	public class TTRShortUrlEncoder extends AsyncTask<String, Void, Boolean> {
		TTRShortUrlNotifier notifier;
		private String encodedUrl = "";
		private String longUrl = "";

		TTRShortUrlEncoder(TTRShortUrlNotifier notifier) {
			this.notifier = notifier;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... url) {
			// Always returns true; success is judged in onPostExecute from whether a short URL was
			// produced.
			longUrl = url[0];
			if (longUrl != null) {
				encodedUrl = TTRUtils.getTinyUrl(longUrl);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (notifier != null) {
				// Falls back to the original long URL with a false status.
				if (encodedUrl == null || encodedUrl.isEmpty()) {
					notifier.OnShortCodeDone(false, longUrl);
				} else {
					notifier.OnShortCodeDone(true, encodedUrl);

				}
			}

		}
	}
	
	
	/**
	 * On success and on the listed status codes, the referrer sent flag is set so the hit is not
	 * repeated; other failures leave it unset and the next init sends again.
	 */
	class TTRInstallResponseHandler implements TTRNetworkInformer.TTRResponseHandler {
		
		String aid;
		String getAid() {
			return aid;
		}

		void setAid(String aid) {
			this.aid = aid;
		}

		TTRInstallResponseHandler(String aidVal) {
			this.aid = aidVal;
		}
		
		@Override
		public void onResponseSuccess(TTRApiResponse response) {
			try {
				
				Log.d("TTRRedeemResponseHandler", "onResponseSuccess");
				TTRAdRefererSingleton.getInstance().updateReferrerCallBack();
								
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 401| 528| 529| 525| 526
		@Override
		public void onResponseFailed(TTRApiResponse response)
		{
			try {
				Log.d("TTRInstallResponseHandler", "onResponseFailed");
				if(response!=null)
				{
					Log.d("TTRInstallResponseHandler", "response status code:"+response.getStatusCode());					
					// These five codes are treated like success for the sent flag; every other
					// code leaves the flag untouched.
					switch (response.getStatusCode()) {						
					case 401:						
					case 525:
					case 526:
					case 528:
					case 529:
						TTRAdRefererSingleton.getInstance().updateReferrerCallBack();						
						break;
					default:
						break;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	
	
	/**
	 * Turns a redeem response into three effects: the action's redeemed state, a status message to
	 * the UI, and a callback to the game's reward listener.
	 */
	class TTRRedeemResponseHandler implements TTRNetworkInformer.TTRResponseHandler {
		
		String aid;
		Integer amount;
		String rewardType;
		
		TTRRedeemResponseHandler(String aidVal, Integer amountVal, String rewardtypeVal) {
			this.aid =aidVal;
			this.amount = amountVal;
			this.rewardType = rewardtypeVal;
		}
		
		/**
		 * Goes through getTtrAdData, so nothing is marked while the offer data is not confirmed as
		 * loaded.
		 */
		void updateTTRData(Boolean isaidRedeemed) {
			TTRAdData data = TTRAdRefererSingleton.getInstance().getTtrAdData();
			if (data != null) {
				TTRAction aidData = data.getAction(aid);
				if (aidData != null){
					aidData.setRedeemed(isaidRedeemed);
				}
			}
		}

		@Override
		public void onResponseSuccess(TTRApiResponse response) {
			Log.d("TTRRedeemResponseHandler", "onResponseSuccess");
			updateTTRData(true);
			
			//Update UI after successful Redeem 
			String statusMessage = "Reward Redeem Success";
			
			TTRUIResponseMessage messageToUserUI = new TTRUIResponseMessage(aid, "success", statusMessage );
			TTRUiLinker uiListener = TTRAdRefererSingleton.getInstance().getTTRUIListener();
			if(uiListener!=null){
				uiListener.onTTRUIDataEvent(ttrAdData.getJsondata(ttrAdData), offerPageUrl, messageToUserUI.getJsonData());
			}
			
			TTRRewardListener callback = TTRAdRefererSingleton.getInstance().getRewarListener();
			// The game's listener hears only about non-TTR rewards; TTR results reach the user
			// only through the UI message.
			if(callback != null && !rewardType.equalsIgnoreCase("TTR")){
				callback.onActionSuccess(response.getRewardQty());
			}
		}
		
		@Override
		public void onResponseFailed(TTRApiResponse response) {
			
			// A status that TTRUtils reports as already redeemed is handled exactly like success.
			if(response !=null && TTRUtils.isAlreadyRedeemed(response.getStatusCode())) {
				onResponseSuccess(response);
				return;
			}
			
			updateTTRData(false);
			
			String description = null;
			if(response!=null){
				description = TTRUtils.getStatusDescription(response.getStatusCode(), response.getStatusDescription());
								
				// For TTR rewards, every status code except 550 clears the number validation, so
				// the next TTR redeem asks for the number again.
				if(rewardType.equalsIgnoreCase("TTR") && response!=null && response.getStatusCode()!=null && response.getStatusCode()!=550){
					// Invalidate msisdn for every status code except 550
					resetMSISDNValidation();
				}
			}
			
			// Used when there was no response or TTRUtils returned no description.
			if(description == null)
				description = "Please try later";
			
			//Update UI after failed Redeem
			TTRUIResponseMessage messageToUserUI = new TTRUIResponseMessage(aid, "failed", description );
			updateTTRUiData(messageToUserUI);
			
			Log.d("TTRRedeemResponseHandler", "onResponseFailed");
			TTRRewardListener callback = getInstance().getRewarListener();
			if(callback != null && !rewardType.equalsIgnoreCase("TTR")){
				callback.onActionFailure();
			}
		}
	}

}
