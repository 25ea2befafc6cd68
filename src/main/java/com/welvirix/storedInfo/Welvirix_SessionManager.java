/*
 * Detects the first service session with a boolean flag in the SDK's private shared preferences.
 * The first call to isFirstServiceSession writes the flag and returns true, and every later call
 * returns false.
 */
package com.welvirix.storedInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirix.utils.Welvirix_Constants;

public final class Welvirix_SessionManager {
	private static final boolean NOTSTORED				= false;
	
	private static final String gpcFIRSTSESSIONTAG		= "gpcFirstSession";

	public static boolean isFirstServiceSession() {
		SharedPreferences sharedPref = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		
		if (!checkStoredValue(sharedPref)) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(gpcFIRSTSESSIONTAG, true);
			// commit writes synchronously, so the flag is stored before true is returned.
			editor.commit();
	
			return true;	
		} else {
			return false;
		}
	}

	private static boolean checkStoredValue(SharedPreferences sharedPref) {
		return sharedPref.getBoolean(gpcFIRSTSESSIONTAG, NOTSTORED);
	}
}
