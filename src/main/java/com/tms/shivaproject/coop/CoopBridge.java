/*
 * Keeps a shared co-op score counter in step between the device and a remote key-value store. init
 * restores the cached counters from the "localCache" preferences into the CoopUser singleton. It
 * then loads the campaign config from a local JSON file or from the network, and merges any points
 * not yet sent with the server total. updateScore adds points locally and hands the amount to
 * CoopCompareAndSetAsynctask. compareNSetCount does a compare-and-set on the server, saves the
 * counters to preferences and reports through the static callbacks. init must run first, because
 * activity and callbacks are only assigned there.
 */
package com.tms.shivaproject.coop;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dalsavia.games.client.GametournamentApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.social.util.NetConnection;
import com.google.gson.Gson;
import com.tms.shivaproject.logger.DebugLogger;
import com.wordnik.swagger.ApiException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CoopBridge {
	private static final String TAG = "CoopBridge";
	/**
	 * True once a usable config is known for this session; set from the asset download result on
	 * the network path and cleared by isCoopConfigReady whenever the config reports not present.
	 */
	private static boolean isFileReady = false;
	private static Activity activity = null;
	/**
	 * Set only by readFromFileAndBuildConfig; true once the cached JSON file was read without an
	 * I/O exception.
	 */
	private static boolean localFileReady = false;
	/**
	 * Last counter string fetched by getValueOnServer; init overwrites it with the merged sum and
	 * compareNSetCount resets it to "0" after each attempt. Null until the first successful fetch.
	 */
	private static String valueOnServer;
	/**
	 * Receives onSucess and onFailure from compareNSetCount; must be assigned by init before that
	 * method runs.
	 */
	public static CoopCompareNSetCallbacks callbacks;

	public static void init(Activity ref,
			CoopCompareNSetCallbacks callback, String filename,String plistpath,String imagepath) {
		DebugLogger.LogEvents(TAG, "in CoopBridge init");
		// Stored before anything else because restoring the counters and every later preference
		// write go through this activity.
		activity = ref;
		// Each counter defaults to "0" when absent, so the parses below have a number even on
		// first launch.
		getCoopUserBackToState();
		setCallBackHandler(callback);
		// Only sets localFileReady when the plist or sprite file exists and the JSON file can be
		// read.
		readFromFileAndBuildConfig(filename,plistpath,imagepath);
		// The cached config is used only if today lies inside its date window; otherwise control
		// falls through to a fresh network fetch, which replaces an expired cached config.
		if (localFileReady && isCoopPresent()) {
			if (getValueOnServer()) {
				// Adds points scored while offline to the server total so game progress includes
				// them, e.g. server "120" plus unsent "5" stores "125". The unsent amount is not
				// cleared here, so a later compare-and-set still pushes it.
				int value = Integer.parseInt(valueOnServer)
						+ Integer.parseInt(CoopUser.getInstance()
								.getUnUpdatedDataOfUser());
				valueOnServer = Integer.toString(value);
				CoopUser.getInstance().setTournamentDataServer(valueOnServer);
			}
			isFileReady = true;
		} else {
			// Marks the config absent before fetching, so if the fetch fails isPresent stays false
			// and the block below is skipped.
			CoopConfig.getInstance().setPresent(false);
			CoopConfigBuilder.builCoopConfig();
			if (CoopConfig.getInstance().isPresent()) {
				if (getValueOnServer()) {
					int value = Integer.parseInt(valueOnServer)
							+ Integer.parseInt(CoopUser.getInstance()
									.getUnUpdatedDataOfUser());
					valueOnServer = Integer.toString(value);
					CoopUser.getInstance()
							.setTournamentDataServer(valueOnServer);
				}
				// Only a freshly fetched config is written back to the cache file; this path does
				// not check the date window, and isFileReady then depends on both asset downloads.
				writeJsonToFile(filename,plistpath,imagepath);
			}
		}
	}

	/**
	 * Returns the number of days left until the configured end date, not a date; 0 if the end date
	 * cannot be parsed.
	 */
	public static int getEndDate() {
		int daysleft = daysBetween();
		DebugLogger.LogEvents(TAG, "days left is:" + daysleft);
		return daysleft;
	}

	/**
	 * Readiness holds only while the config singleton is still present; once it is absent the flag
	 * stays cleared until init or a config write sets it again.
	 */
	public static boolean isCoopConfigReady() {
		if (!CoopConfig.getInstance().isPresent())
			isFileReady = false;
		return isFileReady;
	}

	/**
	 * True when today falls in the inclusive start-to-end range, compared at day precision in
	 * dd-MM-yyyy form; any parse failure, including a null date string, yields false.
	 */
	public static boolean isCoopPresent() {
		boolean present = false;
		if (CoopConfig.getInstance().isPresent()) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				Date endDateOnServer = sdf.parse(CoopConfig.getInstance()
						.getEndDate());
				// Formatting and then parsing today drops the time of day, so on the end date
				// itself today equals endDateOnServer and still counts as inside the window.
				Date today = sdf.parse(sdf.format(new Date()));
				DebugLogger.LogEvents(TAG, "the todays date is :" + today);
				Date startDateOnServer = sdf.parse(CoopConfig.getInstance()
						.getStartDate());
				if (!today.after(endDateOnServer)
						&& !today.before(startDateOnServer)) {
					present = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return present;
	}

	public static void resetData() {
		flushData();
	}

	public static int getUserProgress() {
		// Throws NumberFormatException if the stored counter is not a decimal integer; the same
		// holds for getGameProgress.
		int value = Integer.parseInt(CoopUser.getInstance().getUserData());
		DebugLogger.LogEvents(TAG, "the user data is :" + value);
		return value;
	}

	public static int getGameProgress() {
		int value = Integer.parseInt(CoopUser.getInstance()
				.getTournamentDataServer());
		DebugLogger.LogEvents(TAG, "the game data is :" + value);
		return value;
	}

	/**
	 * All three local counters change at once, before the background server update, so they keep
	 * the added points even if that update later fails.
	 */
	public static void updateScore(int dt) {
		setScore(dt);
		new CoopCompareAndSetAsynctask().execute(dt);
	}

	/**
	 * Gson serialises the whole config singleton, including isPresent, before the plist and sprite
	 * are downloaded to their paths.
	 */
	private static void writeJsonToFile(String filepath,String plistpath,String imagepath) {
		try {
			DebugLogger.LogEvents(TAG, "in write file");
			String Json = getJsonCoopConfig();
			FileWriter out = new FileWriter(new File(filepath));
			out.write(Json);
			out.close();
			DebugLogger.LogEvents("the file contents are: ", Json);
			// True only if both the plist and the sprite were saved; an exception before this line
			// skips the downloads and leaves isFileReady false.
			isFileReady = CoopConfigBuilder.coopDownloader(plistpath, imagepath);
		} catch (Exception e) {
			DebugLogger.LogEvents(TAG, "write fail");
			isFileReady = false;
			e.printStackTrace();
		}
	}

	/**
	 * Counts by day of year, not by milliseconds: when the end date is in another year, the
	 * current year's length is added. E.g. today is day 360 of a 365-day year and the end is 5
	 * January of the next year: 5 + 365 - 360 = 10. An earlier end date in the same year gives a
	 * negative count.
	 */
	private static int daysBetween() {
		int daysBetween = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			Date endDateOnServer = sdf.parse(CoopConfig.getInstance()
					.getEndDate());
			Calendar endCal = Calendar.getInstance(TimeZone.getDefault());
			endCal.setTime(endDateOnServer);
			Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
			int currentDayOfYear = localCalendar.get(Calendar.DAY_OF_YEAR);
			int currentYear = localCalendar.get(Calendar.YEAR);
			int endDate = endCal.get(Calendar.DAY_OF_YEAR);
			DebugLogger.LogEvents(TAG, "end day is " + endDate);
			int daysDiff = 365;
			if ((currentYear % 4 == 0 && currentYear % 100 != 0)
					|| currentYear % 400 == 0)
				daysDiff = 366;
			DebugLogger.LogEvents(TAG, "end year:" + endCal.get(Calendar.YEAR));
			DebugLogger.LogEvents(TAG, "the current year is " + currentYear);
			if (endCal.get(Calendar.YEAR) != currentYear) {
				endDate += daysDiff;
			}
			daysBetween = endDate - currentDayOfYear;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return daysBetween;
	}

	/**
	 * The cached JSON is only read when at least one asset file exists. If neither exists,
	 * localFileReady is forced false; if the assets exist but the JSON file does not, the flag
	 * keeps its previous value.
	 */
	private static void readFromFileAndBuildConfig(String filepath,String plistpath,String imagepath) {
		DebugLogger.LogEvents(TAG, "inside read from file and builconfig");
		File configFile = new File(filepath);
		File plist = new File(plistpath);
		File image = new File(imagepath);
		if (plist.exists() || image.exists()) {
			DebugLogger.LogEvents(TAG, "the file path is " + filepath);
			if (configFile.exists()) {
				DebugLogger.LogEvents(TAG, "file exists!!");
				BufferedReader br = null;
				try {
					FileReader in = new FileReader(configFile);
					br = new BufferedReader(in);
					StringBuilder sb = new StringBuilder();
					String line = br.readLine();
					while (line != null) {
						sb.append(line);
						sb.append("\n");
						line = br.readLine();
					}
					// buildCoopCofigFromString catches its own errors, so localFileReady becomes
					// true even when the JSON did not parse; isPresent is what tells the two cases
					// apart.
					CoopConfigBuilder.buildCoopCofigFromString(sb.toString());
					localFileReady = true;
				} catch (Exception ex) {
					DebugLogger.LogEvents(TAG,
							"couldnt read the file properly");
					ex.printStackTrace();
				} finally {
					try {
						if (br != null)
							br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			localFileReady = false;
		}
	}

	private static void setCallBackHandler(CoopCompareNSetCallbacks callback) {
		callbacks = callback;
	}

	/**
	 * Loads the cached counters into CoopUser; activity must already be assigned.
	 */
	private static void getCoopUserBackToState() {
		SharedPreferences pref = activity.getSharedPreferences("localCache",
				Activity.MODE_PRIVATE);
		CoopUser.getInstance().setTournamentDataServer(
				pref.getString("TournamentDataServer",
						Integer.toString(0)));
		CoopUser.getInstance().setUnUpdatedDataOfUser(
				pref.getString("UnUpdatedDataOfUser",
						Integer.toString(0)));
		CoopUser.getInstance().setUserData(
				pref.getString("UserData",
						Integer.toString(0)));
	}

	/**
	 * Zeros all three cached counters and the user and unsent counters in memory; the in-memory
	 * game total keeps its value until it is next restored or written.
	 */
	private static void flushData() {
		SharedPreferences pref = activity.getSharedPreferences("localCache",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		String value = Integer.toString(0);
		edit.putString("TournamentDataServer", value);
		edit.putString("UnUpdatedDataOfUser", value);
		edit.putString("UserData", value);
		CoopUser.getInstance().setUserData(value);
		CoopUser.getInstance().setUnUpdatedDataOfUser(value);
		edit.commit();
	}

	private static String getJsonCoopConfig() {
		Gson gson = new Gson();
		String value = gson.toJson(CoopConfig.getInstance());
		DebugLogger.LogEvents(TAG, "the json to be writtern: " + value);
		return value;
	}

	/**
	 * Adds Score to the user total, the unsent total and the game total alike, e.g. user 10,
	 * unsent 2 and game 100 with Score 3 become 13, 5 and 103. Nothing is saved to preferences
	 * here.
	 */
	private static void setScore(int Score) {
		int presentCount = Integer.parseInt(CoopUser.getInstance()
				.getUserData());
		int FinalCountForUser = presentCount + Score;
		int FinalCountForGame = Integer.parseInt(CoopUser.getInstance()
				.getTournamentDataServer())
				+ Score;
		int FinalCountCachedUserData = Integer.parseInt(CoopUser.getInstance()
				.getUnUpdatedDataOfUser())
				+ Score;
		CoopUser.getInstance().setUserData(Integer.toString(FinalCountForUser));
		CoopUser.getInstance().setUnUpdatedDataOfUser(
				Integer.toString(FinalCountCachedUserData));
		CoopUser.getInstance().setTournamentDataServer(
				Integer.toString(FinalCountForGame));
	}

	/**
	 * Reads the shared counter for the current config id. The result field only serves as a
	 * presence check, and the number comes from the Base64 byte value, decoded with the platform
	 * default charset. valueOnServer is updated, and true returned, only when both steps succeed;
	 * otherwise it keeps its previous content.
	 */
	private static boolean getValueOnServer() {
		boolean success = false;
		GametournamentApi gametournament = new GametournamentApi();
		gametournament.setBasePath("http://api.game-server.example/api");
		if (CoopConfig.getInstance().isPresent()) {
			KeyValueModel storedValue;
			try {
				storedValue = gametournament.get("GT_2_666."
						+ CoopConfig.getInstance().getId());
				String result = storedValue.getResult();
				if (result != null) {
					try {
						DebugLogger.LogEvents(TAG,
								"the value on get server is  " + result);
						result = storedValue.getBytevalue();
						String decodedValue = new String(Base64.decode(result,
								Base64.DEFAULT));
						DebugLogger.LogEvents(TAG,
								"the value got form server :" + decodedValue);
						if (decodedValue != null) {
							valueOnServer = decodedValue;
							success = true;
						}
					} catch (Exception e) {
						DebugLogger
								.LogEvents(TAG,
										"didnt get the value value right or couldnt decode it");
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				DebugLogger
						.LogEvents(TAG,
								"failed to getValue from Server in getValueOnServer");
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Sends the unsent points with a compare-and-set whose expected value is the server string
	 * just read. On STORE_CAS_WRITE_OK the unsent total drops to 0 and the game total becomes the
	 * written value. On any other result the local counters are kept, so the points are sent again
	 * next time. Each branch that reaches a callback first saves the counters to preferences.
	 */
	protected static void compareNSetCount(int dt) {
		if (CoopConfig.getInstance().isPresent()) {
			SharedPreferences pref = activity.getSharedPreferences("localCache",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			GametournamentApi gameTournament = new GametournamentApi();
			KeyValueModel updatedModel = null;
			gameTournament.setBasePath("http://api.game-server.example/api");
			// The return value is ignored; if this fetch fails, serverValue is whatever
			// valueOnServer held before.
			getValueOnServer();
			String serverValue = valueOnServer;
			if (serverValue != null
					&& NetConnection.haveNetworkConnection(activity)) {
				try {
					// E.g. server "125" with 5 unsent writes "130" and expects "125"; if the
					// stored value no longer equals "125", the result is not STORE_CAS_WRITE_OK
					// and the 5 stay unsent.
					int valueToUpdate = Integer.parseInt(serverValue)
							+ Integer.parseInt(CoopUser.getInstance()
									.getUnUpdatedDataOfUser());
					DebugLogger.LogEvents(TAG,
							"the values goin in for compare and set is ,"
									+ "GT_2_666."
									+ CoopConfig.getInstance().getId() + ","
									+ serverValue + ","
									+ Integer.toString(valueToUpdate));
					updatedModel = gameTournament.compareset("GT_2_666."
							+ CoopConfig.getInstance().getId(),
							serverValue,
							Integer.toString(valueToUpdate));
					if (updatedModel
							.getResult()
							.equalsIgnoreCase(
									"STORE_CAS_WRITE_OK")) {
						DebugLogger.LogEvents(TAG, "the model result is "
								+ updatedModel.getResult());
						CoopUser.getInstance().setUnUpdatedDataOfUser(
								Integer.toString(0));
						CoopUser.getInstance().setTournamentDataServer(
								Integer.toString(valueToUpdate));
						valueOnServer = Integer
								.toString(0);
						edit.putString(
								"TournamentDataServer",
								CoopUser.getInstance()
										.getTournamentDataServer());
						edit.putString(
								"UnUpdatedDataOfUser",
								CoopUser.getInstance()
										.getUnUpdatedDataOfUser());
						edit.putString("UserData", CoopUser.getInstance()
								.getUserData());
						edit.commit();
						callbacks.onSucess(updatedModel);
					} else {
						DebugLogger.LogEvents(TAG, "failing because "
								+ updatedModel.getResult());
						edit.putString(
								"TournamentDataServer",
								CoopUser.getInstance()
										.getTournamentDataServer());
						edit.putString(
								"UnUpdatedDataOfUser",
								CoopUser.getInstance()
										.getUnUpdatedDataOfUser());
						edit.putString("UserData", CoopUser.getInstance()
								.getUserData());
						valueOnServer = Integer
								.toString(0);
						edit.commit();
						callbacks.onFailure(errorCode.Compare_setFail);
					}
					// The per-user total is stored under the player's own key after either
					// outcome, so this write happens even when the shared write was rejected.
					CoopUpdateUserData.setUserData(CoopConfig.getInstance()
							.getId(), CoopUser.getInstance().getUserData(),
							activity);
				} catch (ApiException e) {
					// An ApiException from compareset reaches neither callback and saves no
					// preferences; the in-memory counters keep their values.
					DebugLogger.LogEvents(TAG,
							"compare and set fail in compareNSetCount");
					e.printStackTrace();
				}
			} else {
				// Reached both when no server value was ever obtained and when there is no
				// network; the counters are saved unchanged and No_Internet is reported in either
				// case.
				DebugLogger
						.LogEvents(TAG,
								"the value got from the server was null for game data");
				edit.putString("TournamentDataServer", CoopUser.getInstance()
						.getTournamentDataServer());
				edit.putString("UnUpdatedDataOfUser", CoopUser.getInstance()
						.getUnUpdatedDataOfUser());
				edit.putString("UserData", CoopUser.getInstance().getUserData());
				edit.commit();
				callbacks.onFailure(errorCode.No_Internet);
			}
		}
	}

}
