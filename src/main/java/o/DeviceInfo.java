/*
 * Reads two device identifiers through the stored Context: the IMEI through TelephonyManager and
 * the Android id through the secure settings. Each call reads afresh, with no caching.
 */
package o;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device ids the promo SDK keeps for the user: IMEI, where the app may read it, and the
 * Android id.
 */
public class DeviceInfo {

    public final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /** Null when the device has no IMEI or the app may not read it. */
    public String getImei() {
        try {
            // getSystemService may return null, for example on a device without telephony, which
            // the next line checks.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without phone-state permission, and on recent
            // Android for ordinary apps; the catch below turns that into null.
            return manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getAndroidId() {
        // Read on every call; the tests set this setting to a known value so it can be found in
        // shared links.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
