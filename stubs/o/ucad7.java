/*
 * Stand-in for the device id library the leaderboard SDK calls under this obfuscated name. A
 * working replacement: 鷭(Context) starts it, creating a random id the first time and keeping it
 * in the SharedPreferences, so the id stays the same for the device; 櫯() says whether it has an
 * id; 鷭() gives the id (sent as "oudid").
 */
package o;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class ucad7 {

    private static final String PREFS = "device_id";
    private static volatile String id;

    public static synchronized void 鷭(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
    }

    public static boolean 櫯() {
        return id != null;
    }

    public static String 鷭() {
        return id;
    }
}
