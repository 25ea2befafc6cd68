/*
 * Process-wide static state for the SDK: the Android context and current activity, the API
 * credentials, debug and service flags, a call counter and the single local player. The context
 * must be set with setContext before init or checkConfigValues, since both read storage through
 * it. checkConfigValues fills the credentials through Welvirix_PropertiesManager, init then loads
 * the local player from preferences and the server, and shutDown saves it back.
 */
package com.welvirix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.Welvirix_PropertiesManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;

public class Welvirix_Constants {
	public enum RunningSource { NATIVE, UNITY } 
	public static RunningSource runningSource;
	
	public final static String SYSTEM_OS	= "ANDROID";
	
	public static final String SDK_VERSION	= "Android_1.01.08";
	private static String nonNativeClientVersion = "";
	
	private static int CALLSTACKCOUNTER;
	
	private static final String NOTINITVALUE = "";
	public static final String NULLSTRING = "null";
	
	/**
	 * DEBUG gates the debug logging in this class and in the storedInfo classes through isDEBUG.
	 */
	private static boolean DEBUG		= false;
	private static boolean DEBUGSERVER	= false;
	private static String PROSERVERURL	= "http://api.leaderboards.example";
	private static String DEBUGSERVERURL= "http://192.168.1.40:8080";		
	/**
	 * Chosen once, when the class loads, from DEBUGSERVER.
	 */
	private static String SERVERURL		= DEBUGSERVER?DEBUGSERVERURL:PROSERVERURL;
	
	private static boolean SERVICEACTIVE = false;
	private static boolean LOCATIONSERVICEACTIVE = false;
	
	/**
	 * Created by init and read by shutDown; null until init has run.
	 */
	public static Welvirix_LocalPlayer localPlayer;
	
	private static Context serviceContext;
	private static Activity currentActivity;
	
	public static String clientIdTag		= "clientId";
	public static String consumerKeyTag		= "consumerKey";
	public static String consumerSecretTag	= "consumerSecret";
	
	private static String propertiesFilename	= "geosophicsdk.properties";
	public static String propertiesPath			= "geosophicsdk.properties";
					
	private static String clientId;
	private static String consumerKey;
	private static String consumerSecret;
	
	static {
		setCALLSTACKCOUNTER(0);
	}
	
	public static void init(RunningSource source) {
		// The constructor restores stored data first, then updateFromServer overwrites whichever
		// fields the server returns.
		localPlayer = new Welvirix_LocalPlayer();
		localPlayer.updateFromServer();
	}
	
	public static void shutDown() {
		// The null check lets shutDown be called before init without failing.
		if (localPlayer != null)
			localPlayer.storeData();
	}
	
	public static void setContext(Context context) {
		serviceContext = context;
	}
	
	public static Context getServiceContext() {
		return serviceContext;
	}
	
	/** The system property welvirix.server.url, when set, points the SDK at another server. */
	public static String getServerUrl() {
		return System.getProperty("welvirix.server.url", SERVERURL);
	}
	
	/**
	 * Returns false if any credential still equals NOTINITVALUE after loading. A configuration
	 * error from reading the properties propagates to the caller.
	 */
	public static boolean checkConfigValues(String... values) throws Welvirix_ConfigurationErrorException {
		Welvirix_PropertiesManager.getConfigurationValues(values);
		if (getClientId().equals(NOTINITVALUE) || getConsumerKey().equals(NOTINITVALUE) ||
				getConsumerSecret().equals(NOTINITVALUE))
			return false;
		
		return true;
	}

	public static Welvirix_APICallsIdentifier.APICalls getAPICallFromString(String identifier) {
		// Linear scan comparing the identifier with each constant's getIdDescription(); returns
		// null when none matches.
		for (Welvirix_APICallsIdentifier.APICalls id : Welvirix_APICallsIdentifier.APICalls.values()) {
			if(identifier.compareTo(id.getIdDescription()) == 0) {
				return id;
			}
		}
		
		return null;
	}
	
	public static boolean isServiceActive() {
		return SERVICEACTIVE;
	}

	public static void setServiceActive(boolean act) {
		SERVICEACTIVE = act;
	}

	public static boolean isLocationServiceActive() {
		return LOCATIONSERVICEACTIVE;
	}
	
	public static void setLocationServiceActive(boolean con) {
		LOCATIONSERVICEACTIVE = con;
	}
	
	/**
	 * addStackCall raises the counter, eraseStackCall lowers it but never below zero, and
	 * cleanStackCall resets it. So isCallStackEmpty is true after matched add and erase pairs or
	 * after a clean.
	 */
	public static void addStackCall() {
		setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() + 1);
		if (DEBUG)
			Log.d(Welvirix_Constants.class.toString(), "Stack size: "+getCALLSTACKCOUNTER());
	}
	
	public static void eraseStackCall() {
		// The guard keeps the counter at zero when erase calls outnumber adds: add, erase, erase
		// leaves 0, not -1.
		if (CALLSTACKCOUNTER > 0)
			setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() - 1);
		if (DEBUG)
			Log.d(Welvirix_Constants.class.toString(), "Stack size: "+getCALLSTACKCOUNTER());
	}
	
	public static void cleanStackCall() {
		setCALLSTACKCOUNTER(0);
		if (DEBUG)
			Log.d(Welvirix_Constants.class.toString(), "Stack size: "+getCALLSTACKCOUNTER());
	}

	public static int getCALLSTACKCOUNTER() {
		return CALLSTACKCOUNTER;
	}

	public static void setCALLSTACKCOUNTER(int callstackcounter) {
		CALLSTACKCOUNTER = callstackcounter;
	}
	
	public static boolean isCallStackEmpty() {
		return (getCALLSTACKCOUNTER() == 0)?true:false; 
	}

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void setDEBUG(boolean dEBUG) {
		DEBUG = dEBUG;
	}

	public static boolean isDEBUGSERVER() {
		return DEBUGSERVER;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		Welvirix_Constants.currentActivity = currentActivity;
	}

	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(String clientId) {
		Welvirix_Constants.clientId = clientId;
	}

	public static String getConsumerKey() {
		return consumerKey;
	}

	public static void setConsumerKey(String consumerKey) {
		Welvirix_Constants.consumerKey = consumerKey;
	}

	public static String getConsumerSecret() {
		return consumerSecret;
	}

	public static void setConsumerSecret(String consumerSecret) {
		Welvirix_Constants.consumerSecret = consumerSecret;
	}
	
	public static RunningSource getRunningSource() {
		return runningSource;
	}
	
	public static void setRunningSource(RunningSource source) {
		runningSource = source; 
	}
	
	public static Welvirix_LocalPlayer getLocalPlayer() {
		return localPlayer;
	}

	public static String getClientVersion() {
		// Without a non-native version this gives "GPC//Android_1.01.08"; with version "2.3" set
		// it gives "GPC/2.3/Android_1.01.08".
		return (nonNativeClientVersion.length() == 0)?
				"GPC//"+SDK_VERSION
				:"GPC/"+nonNativeClientVersion+"/"+SDK_VERSION;
	}
	
	public static void setNonNativeClientVersion(String version) {
		nonNativeClientVersion = version;
	}

	/**
	 * Name of the shared preferences file used by Welvirix_SessionManager and
	 * Welvirix_LocalPlayer.
	 */
	public static final String GPCSHAREDPREFS = "WelvirixSharedPreferences";
}
