/*
 * Stand-in for the maker's social and sign-in library's log (com.dalsavia.games.social.util).
 */
package com.dalsavia.games.social.util;

import android.util.Log;

public class Logger {

    public static void logd(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logi(String tag, String message) {
        Log.i(tag, message);
    }
}
