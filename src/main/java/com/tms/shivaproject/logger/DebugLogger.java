package com.tms.shivaproject.logger;

import android.util.Log;

import com.dalsavia.games.shiva.BuildConfig;

/**
 * The game's debug log: lines go to logcat only in debug builds.
 */
public class DebugLogger {

	public static void LogEvents(String tag, String message) {
		if (BuildConfig.DEBUG)
			Log.d(tag, message);
	}
}
