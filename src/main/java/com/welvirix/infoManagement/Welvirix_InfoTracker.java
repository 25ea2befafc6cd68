package com.welvirix.infoManagement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.OpenUDID.OpenUDID_manager;

/**
 * Builds the data objects that are sent to the server along with the API calls.
 */
public final class Welvirix_InfoTracker {

    //Fields that identify the client (that is tenant application), the user, the user settings
    //and the device settings
    private final static String FIELDTAG_CLIENT             = "client";
    private final static String FIELDTAG_USER               = "user";
    private final static String FIELDTAG_CLIENTID           = "cid";
    private final static String FIELDTAG_SDKVERSION         = "cversion";
    private final static String FIELDTAG_USERID                = "uid";
    private final static String FIELDTAG_USERSETTINGS    = "user_settings";
    private final static String FIELDTAG_TIMEZONE         = "tz";
    private final static String FIELDTAG_LANG      = "lang";
    private final static String FIELDTAG_REGION    = "region";
    private final static String FIELDTAG_SIMCOUNTRY     = "sim_country";
    private final static String FIELDTAG_OPECOUNTRY     = "ope_country";

    //Minimal device field tag that only carries the device id
    private final static String FIELDTAG_DEVICE             = "device";
    private final static String FIELDTAG_DEVICEID                = "oudid";
    //Full device field tag which carries device model information as well
    private final static String FIELDTAG_DEVICEMODEL        = "model";
    private final static String FIELDTAG_DEVICEOS = "os";
    private final static String FIELDTAG_DEVICEDISPLAYSIZE = "disp_size";

    //Device settings field tag
    private final static String FIELDTAG_DEVICESETTINGS     = "device_settings";
    private final static String FIELDTAG_OSVERSION    = "os_ver";

    //Event field tag, used only by some calls
    private final static String FIELDTAG_EVENT              = "event";
    private final static String FIELDTAG_EVENTNAME        = "name";
    private final static String FIELDTAG_EVENTTS            = "timestamp";

    //Fields that tell the current state of the device hardware, followed by location fields
    private final static String FIELDTAG_DEVICESTATUS = "device_status";
    private final static String FIELDTAG_BATTERY  = "batt";
    private final static String FIELDTAG_SOUNDLEVEL = "sou_lev";
    private final static String FIELDTAG_IP = "ip";
    private final static String FIELDTAG_DISKSIZE = "disk_size";
    private final static String FIELDTAG_DISKFREE = "disk_free";
    private final static String FIELDTAG_DEVICEDIAPLAYORIENTATION = "disp_orie";
    private final static String FIELDTAG_CONNECTIONMODE = "conn";
    private final static String FIELDTAG_NETWORKPROVIDER = "net_prov";
    private final static String FIELDTAG_LATITUDE = "lat";
    private final static String FIELDTAG_LONGITUDE = "lng";
    private final static String FIELDTAG_HACCURACY = "hor_acc";
    private final static String FIELDTAG_ALTITUDE = "alt";
    private final static String FIELDTAG_SPEED = "speed";
    private final static String FIELDTAG_BEARING = "bearing";

    //Location structure tag, location timestamp and event data
    private final static String FIELDTAG_LOCATION = "location";
    private final static String FIELDTAG_LTIMESTAMP = "lts";
    private final static String FIELDTAG_EVENTDATA = "data";


    /**
     * Creates the map of tracked data to send along with an API call. The fields of this map depend
     * on the API call
     *
     * @return Map<String, Object> Contains tracked data for this API calls.
     */
    public static HashMap<String, Object> getTrackedInfo(Welvirix_APICallsIdentifier.APICalls apiCall, String eventName, String eventData) {

        //All calls have the same structure for basic items so manage them here
        HashMap<String, Object> result = new HashMap<>();

        // These five keys are always present, even when their maps end up empty.
        result.put(FIELDTAG_CLIENT, getClientInfo());

        result.put(FIELDTAG_USER, getUserInfo());

        result.put(FIELDTAG_USERSETTINGS, getUserSettings());

        result.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());

        result.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());

        //Some calls have a more complex structure, manage the variations here
        switch (apiCall) {

            // These calls carry location but no event key.
            case GPCPOSTSCORE:
            case GPCPOSTPOSITION:
            case GPCPOSTNICKNAME:

                //The calls above need an extra tag with location information
                result.put(FIELDTAG_DEVICE, getMinDeviceInfo());
                result.put(FIELDTAG_LOCATION, getLocationInfo());

                break;

            // These calls carry an event key but no location.
            case GPCPOSTUSEREVENT:
            case GPCPOSTSESSIONEND:
            case GPCPOSTLOCATIONENABLED:
            case GPCPOSTLOCATIONDISABLED:
                //The device info that is sent in these cases is the minimal one
                result.put(FIELDTAG_DEVICE, getMinDeviceInfo());
                result.put(FIELDTAG_EVENT, getEventInfo(eventName, eventData));
                break;

            // Session starts are the only calls that send the full device information.
            case GPCPOSTFIRSTSESSIONSTART:
            case GPCPOSTSESSIONSTART:
                //Send the full device information
                result.put(FIELDTAG_DEVICE, getFullDeviceInfo());
                result.put(FIELDTAG_EVENT, getEventInfo(eventName, eventData));
                break;

        }

        return result;
    }


    /**
     * Returns a string containing the word Android
     *
     * @return
     */
    public static String getDevicePlatform() {
        //Return always the same constant since this is used for data tracking issues
        return "ANDROID";
    }

    /**
     * Returns a string containing the Android version
     *
     * @return
     */
    public static String getDeviceOS() {

        return  "ANDROID " + Build.VERSION.RELEASE;
    }

    /**
     * Returns a string containing the device model
     *
     * @return
     */
    public static String getDeviceModel() {

        return Build.MODEL;
    }


    //---------------------------UTILITARY FUNCTIONS TO BUILD EACH FIELD TAG---------------------------
    /**
     * Gets clients information for the call that needs it. Most calls use it
     *
     * @return Map<String, Object> that contains client data
     */
    private static HashMap<String, Object> getClientInfo() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(FIELDTAG_CLIENTID, Welvirix_Constants.getClientId());
        result.put(FIELDTAG_SDKVERSION, Welvirix_Constants.getClientVersion());
        return result;
    }

    /**
     * Get default user information. If user is not logged does not put in
     *
     * @return Map<String, Object> that contains user data
     */
    private static HashMap<String, Object> getUserInfo() {
        HashMap<String, Object> result = new HashMap<>();

        //Need to obtain the user id
        int localUserId = -1;
        Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
        if(localPlayer != null) {
            localUserId = localPlayer.getId().intValue();
        }

        // -1 is the "no player" marker, so uid is omitted when there is no local player and the
        // user map is sent empty.
        if(localUserId != -1) {
            result.put(FIELDTAG_USERID, localUserId);
        }

        return result;
    }

    /**
     * Get user settings information. Like language ang region
     *
     * @return Map<String, Object> that contains user settings data
     */
    private static HashMap<String, Object> getUserSettings() {

        HashMap<String, Object> result = new HashMap<>();

        //Ask for locale information to obtain this fields correctly
        Locale locale = Locale.getDefault();
        if(locale != null) {

            String localeString = locale.toString();

            if (!TextUtils.isEmpty(localeString)) {

                //Split the locale into language and region
                String[] localeArray = localeString.split("_");
                result.put(FIELDTAG_LANG, localeArray[0]);
                if(localeArray.length>1) {
                    result.put(FIELDTAG_REGION, localeArray[1].toLowerCase());
                }
            }
        }


        return result;
    }

    /**
     * Get event tag fields. Adds the name of the event and the time function is called.
     * Ads data if it exists
     *
     * @return Map<String, Object> that contains event information
     */
    private static HashMap<String, Object> getEventInfo(String name, String data) {

        HashMap<String, Object> result = new HashMap<>();

        result.put(FIELDTAG_EVENTNAME, name);
        // The timestamp is taken when this map is built, in milliseconds since the epoch, not when
        // the event itself happened.
        result.put(FIELDTAG_EVENTTS, System.currentTimeMillis());

        // Event data is left out when it equals the literal text "null", so that text means no
        // data for this field.
        if(data.compareTo("null") != 0) {
            result.put(FIELDTAG_EVENTDATA, data);
        }

        return result;
    }

    /**
     * Get the information that uniquely identifies the device. Far less expensive
     * then the full device info call
     *
     * @return Map<String, Object> that contains device information
     */
    private static HashMap<String, Object> getMinDeviceInfo() {

        HashMap<String, Object> result = new HashMap<>();

        // oudid is added only when OpenUDID_manager.isInitialized() returns true; otherwise the
        // device map is sent empty.
        if (OpenUDID_manager.isInitialized()) {
            result.put(FIELDTAG_DEVICEID, OpenUDID_manager.getOpenUDID());
        }

        return result;
    }

    /**
     * Returns information about the device: its id, operative system, model and display size
     *
     * @return
     */
    private static HashMap<String, Object> getFullDeviceInfo() {

        HashMap<String, Object> result = new HashMap<>();

        // Same condition as in the minimal device map, so oudid may be missing here while os,
        // model and disp_size are always set.
        if (OpenUDID_manager.isInitialized()) {
            result.put(FIELDTAG_DEVICEID, OpenUDID_manager.getOpenUDID());
        }

        //Device platform and model
        result.put(FIELDTAG_DEVICEOS, Welvirix_InfoTracker.getDevicePlatform());

        result.put(FIELDTAG_DEVICEMODEL, Welvirix_InfoTracker.getDeviceModel());

        //Device display size
        WindowManager wm = (WindowManager) Welvirix_Constants.getServiceContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Sent as text in the form "(width,height)", e.g. "(1080,1920)".
        String displaySize = "(" + display.getWidth() + "," + display.getHeight() + ")";
        result.put(FIELDTAG_DEVICEDISPLAYSIZE, displaySize);

        return result;
    }

    /**
     * Returns information about the the user location: the latest known position along with some
     * information about its quality
     *
     * @return
     */
    private static HashMap<String, Object> getLocationInfo() {

        HashMap<String, Object> result = new HashMap<>();

        //Do not send any field unless we have cached a location
        Location lastKnownLocation = Welvirix_ListenerManager.getLastKnownLocation();

        // Without a cached location the map stays empty, but the location key is still added to
        // the result.
        if(lastKnownLocation != null) {

            result.put(FIELDTAG_LATITUDE, lastKnownLocation.getLatitude());

            result.put(FIELDTAG_LONGITUDE, lastKnownLocation.getLongitude());

            result.put(FIELDTAG_HACCURACY, lastKnownLocation.getAccuracy());

            result.put(FIELDTAG_ALTITUDE, lastKnownLocation.getAltitude());

            result.put(FIELDTAG_SPEED, lastKnownLocation.getSpeed());

            result.put(FIELDTAG_BEARING, lastKnownLocation.getBearing());

            // lts is the fix time of the cached location in milliseconds, which can be well before
            // the call being tracked.
            result.put(FIELDTAG_LTIMESTAMP, lastKnownLocation.getTime());
        }

        return result;
    }

    /**
     * Get information about the status of the device hardware
     *
     * @return Map<String, Object> that contains information about the state of the hardware's device
     */
    private static HashMap<String, Object> getDeviceStatusInfo() {

        HashMap<String, Object> result = new HashMap<>();

        //Nothing is filled in without a context
        Context mContext = Welvirix_Constants.getServiceContext();
        // Without a service context the device status map is sent empty.
        if(mContext != null) {

            //First general information about device
            getBatteryField(result, mContext);

            getSoundLevelField(result, mContext);

            //Disk information
            getDiskStatus(result);

            //Information about network

            //Get the ip information
            getIPField(result);

            getConetionTypeField(result, mContext);

            getNetworkProviderField(result, mContext);

            //Information about display
            getDisplayOrientationField(result, mContext);
        }

        return result;
    }

    /**
     * Get information about general settings of the device
     *
     * @return Map<String, Object> that contains information about the settings of the device
     */
    private static HashMap<String, Object> getDeviceSettingsInfo() {

        HashMap<String, Object> result = new HashMap<>();

        //Get time zone
        result.put(FIELDTAG_TIMEZONE, TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));

        //Get android os version
        result.put(FIELDTAG_OSVERSION, Build.VERSION.RELEASE);

        //Country telphony information
        Context mContext = Welvirix_Constants.getServiceContext();
        if(mContext != null) {

            TelephonyManager telephonyManager = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE));

            if(telephonyManager != null) {
                //The country code in which sim is located
                String simCountry = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) {
                    result.put(FIELDTAG_SIMCOUNTRY, simCountry);
                }

                //The country in which the operator is serving as as registered
                String opeCountry = telephonyManager.getNetworkCountryIso();
                if (!TextUtils.isEmpty(opeCountry)) {
                    result.put(FIELDTAG_OPECOUNTRY, opeCountry);
                }
            }
        }

        return result;
    }


    /**
     * Add the display orientation
     *
     * @param info
     * @param context
     */
    private static void getDisplayOrientationField(HashMap<String, Object> info, Context context) {

        String orientation;
        // Each Surface rotation maps to a fixed label, and any other value becomes "Orientation
        // unknown".
        switch (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0: orientation = "Portrait";
                break;
            case Surface.ROTATION_90: orientation = "Landscape left";
                break;
            case Surface.ROTATION_180: orientation = "Portrait upside down";
                break;
            case Surface.ROTATION_270: orientation = "Lanscape right";
                break;
            default: orientation = "Orientation unknown";
                break;
        }

        info.put(FIELDTAG_DEVICEDIAPLAYORIENTATION, orientation);
    }

    /**
     * Add the network Provider
     *
     * @param info
     * @param context
     */
    private static void getNetworkProviderField(HashMap<String, Object> info, Context context) {

        //Get information about current network
        final TelephonyManager tManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

        if(tManager != null) {
            // The operator name is stored even when empty, unlike the sim and operator countries,
            // which are skipped when empty.
            info.put(FIELDTAG_NETWORKPROVIDER,tManager.getNetworkOperatorName());
        }
    }

    /**
     * Add disk information
     *
     * @param info
     */
    private static void getDiskStatus(HashMap<String,Object> info) {

        String state = Environment.getExternalStorageState();
        // Disk fields are only added when external storage is mounted, read-write or read-only; in
        // any other state neither disk_size nor disk_free is present.
        if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            try {
                String path = Environment.getExternalStorageDirectory().getPath();
                StatFs stat = new StatFs(path);

                // Both sizes are computed in long because block size times block count overflows
                // an int on ordinary storage, e.g. 4096 * 3,000,000 = 12,288,000,000, far above
                // 2,147,483,647.
                info.put(FIELDTAG_DISKSIZE, (long)stat.getBlockSize() * (long)stat.getBlockCount());
                info.put(FIELDTAG_DISKFREE, (long)stat.getBlockSize() * (long)stat.getAvailableBlocks());
            } catch (Exception ex) {
                if (Welvirix_Constants.isDEBUG()) {
                    ex.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Add sound level information
     *
     * @param info
     * @param context
     */
    private static void getSoundLevelField(HashMap<String,Object> info, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //getStreamVolume(STREAM_MUSIC) returns a sound level between 0 and getStreamMaxVolume(STREAM_MUSIC)
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The level is sent as a fraction of the maximum, e.g. 7 of 15 gives about 0.467.
        float volume = actualVolume/maxVolume;
        info.put(FIELDTAG_SOUNDLEVEL, volume);
    }


    /**
     * Add the battery level of the device
     *
     * @param info
     */
    private static void getBatteryField(HashMap<String,Object> info, Context context) {

        //Get the sticky battery status intent
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if(batteryStatus != null) {

            //Battery level as a fraction of the scale
            float batteryValue = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            float scaleValue = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            info.put(FIELDTAG_BATTERY, (batteryValue/scaleValue));
        }
        else {

            // With no battery intent the value is the Integer -1 rather than a Float fraction.
            info.put(FIELDTAG_BATTERY, -1);
        }
    }

    /**
     * Add the site-local ip address of the device
     */
    private static void getIPField(HashMap<String,Object> info) {
        try {
            // getNetworkInterfaces may return null when no interfaces are found, hence the null
            // check before iterating.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                        // Every site-local address overwrites the previous one, so when several
                        // interfaces qualify the last one enumerated is the one sent.
                        info.put(FIELDTAG_IP, inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception ex) {
            if (Welvirix_Constants.isDEBUG()) {
                ex.printStackTrace();
            }
        }

        if(!info.containsKey(FIELDTAG_IP)) {
            info.put(FIELDTAG_IP,"0.0.0.0");
        }
    }

    /**
     * Translates the android internal representation of the connection mode to a string and
     * adds it to the info map
     *
     * @param info
     * @param context
     */
    private static void getConetionTypeField(HashMap<String,Object> info, Context context) {

        try {
            ConnectivityManager conMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = conMngr.getActiveNetworkInfo();

            if(activeNet!=null) {
                switch (activeNet.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        info.put(FIELDTAG_CONNECTIONMODE, "wifi");
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        // Every mobile connection is reported as "3g" whatever its generation; any
                        // other network type leaves conn absent.
                        info.put(FIELDTAG_CONNECTIONMODE, "3g");
                        break;
                    default:
                    break;
                }
            }

        } catch(Exception e){
            if (Welvirix_Constants.isDEBUG()) {
                e.printStackTrace();
            }
        }
    }
}
