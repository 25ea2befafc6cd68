/*
 * Stand-in for the OpenUDID library (org.OpenUDID), the device id the leaderboard SDK sends as
 * "oudid"; no registry here serves it. A working replacement: sync(Context) starts it, creating a
 * random id the first time and keeping it in the SharedPreferences, so the id stays the same for
 * the device; isInitialized() says whether it has an id; getOpenUDID() gives the id.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OpenUDID_manager {

    private static final String PREFS = "device_id";
    private static volatile String id;

    /**
     * Done before it returns, so isInitialized holds at once; OpenUDID syncs in the background
     * with other apps.
     */
    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
    }

    public static boolean isInitialized() {
        return id != null;
    }

    public static String getOpenUDID() {
        return id;
    }
}
