/*
 * Fetches the local player's data from the server with Welvirix_GetUserInfoCall. Any exception is
 * swallowed (logged in debug mode) and an empty map is returned, which updateFromServer treats as
 * no change.
 */
package com.welvirix.storedInfo.localPlayer;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetUserInfoCall;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public final class Welvirix_LocalPlayerUtils {
	public static HashMap<String, Object> getLocalPlayerServerData() {
		HashMap<String, Object> res = new HashMap<String, Object>();
		
		try {
			res = new Welvirix_GetUserInfoCall().runCall();
		} catch (Exception e) {
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_LocalPlayerUtils.class.toString(), "Failure trying to get the local player info: "+e.getMessage());
		}
		
		return res;
	}
}
