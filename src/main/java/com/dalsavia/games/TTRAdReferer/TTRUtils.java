/*
 * Static helpers for a referral and reward client. They turn redeem status codes into display
 * text, check whether today falls in a UTC date window, derive a key from the app's signing
 * certificate, and wrap an AES object's output in Base64. They also collect device identifiers
 * into private preferences and send or fetch data over HTTP. initDeviceID and getDeviceId share
 * one preferences file and key, so getDeviceId returns null until initDeviceID has stored
 * something. Both HTTP methods pass their address through serverUrl, which lets one system
 * property redirect every host, and both block the calling thread until the exchange ends.
 */
package com.dalsavia.games.TTRAdReferer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import o.DeviceInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class TTRUtils {
    // Formatting / Hashmap Keys
    public static String TTRPreferences = "TTRPreferences";
    public static String TTRReferrer = "TTRReferrer";
    /**
     * Same "TMG_" prefix that every RefererSourceType value starts with.
     */
    public static String TTR_TAG = "TMG_";
    static String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * The next three strings are the texts getStatusDescription builds its result from; the retry
     * text also fills in for a missing server description.
     */
    static final String TTRRESPONSE_REDEEM_SUCCESS = "Reward Redeem Success";
    static final String TTRRESPONSE_REDEEM_FAILED = "Reward Redeem Failed";
    static final String TTRRESPONSE_REDEEM_RETRY = "Please try later";
    static final String TTRUIRES_SUCCESS = "success";
    static final String TTRUIRES_FAILED = "failed";
    static final String ACTVITTY_RWARDED = "rewarded";
    static final String APP_VERSION = "version";

    // OTP Shared preferences
    public static String TTROTP_SETTINGS = "TTROTP_SETTINGS";
    public static String TTROTP_VALID = "TTROTP_VALID";
    public static String TTROTP_MSISDN = "TTROTP_MSISDN";
    public static String TTROTP_GEO = "TTROTP_GEO";
    public static String TTROTP_CITY = "TTROTP_CITY";
    public static String TTROTP_NW = "TTROTP_NW";
    public static String TTROTP_SIMTYPE = "TTROTP_SIMTYPE";
    /**
     * Used both as the name of the preferences file and as the key inside it.
     */
    static String TTR_DEVICEID = "DEVICE_ID";

    /**
     * Each constant's text is a source tag ending in "|", which initDeviceID puts in front of the
     * raw identifier so every stored entry shows where it came from.
     */
    public enum DeviceidType {
        IMEI("IMEI|"), MAC("MAC|"), ANDROID("ANDROID|");

        private final String text;

        DeviceidType(String text) {
            this.text = text;
        }

        @Override
        public final String toString() {
            return text;
        }

    }

    public enum RefererSourceType {
        TMG_INVITE("TMG_INVITE"), TMG_UPDATE("TMG_UPDATE"), TMG_INSTALL("TMG_INSTALL");

        private final String text;

        RefererSourceType(String text) {
            this.text = text;
        }

        @Override
        public final String toString() {
            return text;
        }
    }

    //Tiny URL
    private static String T_URL = "http://tinyurl.com/api-create.php?url=";

    /**
     * Mutable holder for one pending reward action, with a plain getter and setter per field and
     * no checks on any value.
     */
    static class PendingAction {
        private String aid;
        private String eventType;
        private Integer quantity;
        private String rewardType;


        PendingAction(String aid, String eventType, Integer quantity,
                      String rewardType) {
            super();
            this.aid = aid;
            this.eventType = eventType;
            this.quantity = quantity;
            this.rewardType = rewardType;
        }

        String getAid() {
            return aid;
        }

        void setAid(String aid) {
            this.aid = aid;
        }

        String getEventType() {
            return eventType;
        }

        void setEventType(String eventType) {
            this.eventType = eventType;
        }

        Integer getQuantity() {
            return quantity;
        }

        void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        String getRewardType() {
            return rewardType;
        }

        void setRewardType(String rewardType) {
            this.rewardType = rewardType;
        }
    }

    /**
     * Returns the success text for 200. For 250, 531, 536, 540, 541 and 542 it returns "code:
     * description", using the retry text when the description is null or empty. Any other code
     * gets "code: Please try later" and ignores the description, so (540, "Expired") gives "540:
     * Expired" but (500, "Expired") gives "500: Please try later". A null statuscode throws
     * NullPointerException when the switch unboxes it.
     */
    static String getStatusDescription(Integer statuscode, String Description) {
        String strStatusDescription = "";
        if (Description == null || Description.isEmpty()) {
            Description = TTRRESPONSE_REDEEM_RETRY;
        }
        switch (statuscode) {
            case 200:
                // OK case
                strStatusDescription = TTRRESPONSE_REDEEM_SUCCESS;
                break;
            case 531:
                strStatusDescription = strStatusDescription.concat(statuscode
                        + ": " + Description);
                break;
            case 536:
                strStatusDescription = strStatusDescription.concat(statuscode
                        + ": " + Description);
                break;
            case 540:
                strStatusDescription = strStatusDescription.concat(statuscode
                        + ": " + Description);
                break;
            case 541:
                strStatusDescription = strStatusDescription.concat(statuscode
                        + ": " + Description);
                break;
            case 250:
                strStatusDescription = strStatusDescription.concat(statuscode
                        + ": " + Description);
                break;
            case 542:
                strStatusDescription = strStatusDescription.concat(statuscode
                        + ": " + Description);
                break;
            default:
                strStatusDescription = strStatusDescription
                        .concat(statuscode + ": " + TTRRESPONSE_REDEEM_RETRY);
                break;
        }
        return strStatusDescription;
    }

    /**
     * Only 536 counts as already redeemed; every other code, 200 included, returns false.
     */
    static Boolean isAlreadyRedeemed(int statuscode) {
        switch (statuscode) {
            case 536:
                // already Added points
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks for a launch intent, so an installed package that has no launcher activity still
     * reports false.
     */
    static boolean isAppInstalled(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(
                packageName) != null;
    }

    /**
     * Base64.DEFAULT wraps the output with line breaks and ends it with a newline. Any failure in
     * encryption is printed and turns into a null return, so callers must check for null.
     */
    static String encodeData(AES aes, String value, String secretKey) {
        String encryptedData = null;
        try {
            byte[] encryptedVal = aes.encrypt(value, secretKey);
            encryptedData = Base64.encodeToString(encryptedVal, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * Reverses encodeData: Base64 decoding ignores the line breaks that DEFAULT added, then
     * aes.decrypt runs on the raw bytes. Bad Base64 or a failed decryption yields null.
     */
    static String decodeData(AES aes, String value, String secretKey) {
        String decryptedData = null;
        try {
            byte[] decodeValue = Base64.decode(value, Base64.DEFAULT);
            decryptedData = aes.decrypt(decodeValue, secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    static Boolean validateDates(String format, String startDate, String endDate) {
        // Parsing and formatting in UTC keeps today's date and the two bounds on the same
        // calendar, whatever zone the device uses.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date sDate = sdf.parse(startDate);
            Date eDate = sdf.parse(endDate);
            /**
             * Get todays date in UTC.
             */
            Date currentDate = sdf.parse(sdf.format(new Date()));
            Log.d("TTRUtils", "currentDate" + currentDate.toString()
                    + "sDate" + sDate.toString() + "eDate" + eDate.toString());
            Log.d("TTRUtils", "currentDate.compareTo(eDate)"
                    + currentDate.compareTo(eDate)
                    + "currentDate.compareTo(sDate)"
                    + currentDate.compareTo(sDate));
            // Date.compareTo returns exactly -1, 0 or 1, so the window is inclusive at both ends:
            // a today equal to the end date gives 0 and passes, and the day after gives 1 and
            // fails. Any parse failure returns false instead.
            if (!(currentDate.compareTo(eDate) == 1)
                    && !(currentDate.compareTo(sDate) == -1)) {
                Log.d("TTRUtils", "validateDates: true");
                return true;
            } else {
                Log.d("TTRUtils", "validateDates: false");
                return false;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
            return false;
        }


    }

    /**
     * Generates a secret key from the SHA digest of the app signature.
     *
     * @return the SHA secret key
     */
    static String generateKey(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first certificate feeds the digest. With no signatures, a missing package
            // or a missing algorithm, the method falls through and returns null.
            if (signatures.length != 0) {
                // We use only first signature for the key.
                Signature sig = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());

                // "SHA" names SHA-1, whose 20-byte digest encodes to 28 Base64 characters. DEFAULT
                // adds a trailing newline, which the replace strips so the key is a single line.
                return Base64.encodeToString(md.digest(), Base64.DEFAULT)
                        .replace("\n", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits at the first "=" in each pair, so "k=x=y" gives the value "x=y". Only names are
     * URL-decoded; values stay encoded. A repeated name keeps its first position but takes its
     * last value, so "a=1&b&a=2" gives {a=2, b=""}. An empty query gives one entry with an empty
     * name, and a null query throws.
     */
    public static Map<String, String> splitQuery(String query)
            throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // a name with no "=" gets the value ""
            query_pairs.put(URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8"),
                    idx < 0 ? "" : pair.substring(idx + 1));
        }
        return query_pairs;
    }

    /**
     * Returns the SIM's country code in upper case, or "NA" when there is no telephony service or
     * the SIM reports no country.
     */
    static String getTTRGeoCode(Context ctxt) {
        TelephonyManager manager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            String countryISOCode = manager.getSimCountryIso();
            if (countryISOCode != null && !countryISOCode.isEmpty()) {
                Log.e("ISO code of country", "countryISOCode: " + countryISOCode);
                return countryISOCode.toUpperCase();
            }

        }
        return "NA";
    }

    /**
     * Collects the MAC, the IMEI and the Android ID, in that order, skipping any that is null or
     * empty, and prefixes each with its DeviceidType tag. When at least one is found, the whole
     * list is stored as its List.toString form, such as "[MAC|<mac>, ANDROID|<id>]", replacing any
     * earlier value. When none is found, nothing is written and the old value stays.
     */
    public static void initDeviceID(Context ctx) {
        DeviceInfo devInfo = new DeviceInfo(ctx);
        List<String> arrayListDeviceIds = new ArrayList<String>();
        WifiManager wManager = (WifiManager) devInfo.context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wManager.getConnectionInfo();
        String macAddress = wInfo.getMacAddress();
        if (macAddress != null && !macAddress.isEmpty()) {
            macAddress = DeviceidType.MAC.toString().concat(macAddress);
            arrayListDeviceIds.add(macAddress);
        }
        String device_imei = devInfo.getImei();
        if (device_imei != null && !device_imei.isEmpty()) {
            device_imei = DeviceidType.IMEI.toString().concat(device_imei);
            arrayListDeviceIds.add(device_imei);
        }
        String androidid = devInfo.getAndroidId();
        if (androidid != null && !androidid.isEmpty()) {
            androidid = DeviceidType.ANDROID.toString().concat(androidid);
            arrayListDeviceIds.add(androidid);
        }
        if (arrayListDeviceIds.size() > 0) {
            SharedPreferences storeUserData = ctx.getApplicationContext()
                    .getSharedPreferences(TTR_DEVICEID,
                            Context.MODE_PRIVATE);
            if (storeUserData != null) {
                // The androidid variable is reused here to hold the joined list text.
                androidid = arrayListDeviceIds.toString();
                Log.d("TTRUtils", "device id init:" + androidid);
                SharedPreferences.Editor editor = storeUserData.edit();
                editor.putString(TTR_DEVICEID, androidid);
                // commit writes synchronously, so a getDeviceId call that runs after this returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns the bracketed list text exactly as initDeviceID stored it, not one identifier; it is
     * null if that method has never stored one.
     */
    public static String getDeviceId(Context ctx) {
        String deviceids = null;
        SharedPreferences storeUserData = ctx.getApplicationContext()
                .getSharedPreferences(TTR_DEVICEID, Context.MODE_PRIVATE);
        if (storeUserData != null) {
            deviceids = storeUserData.getString(TTR_DEVICEID, null);

        }
        return deviceids;
    }

    /**
     * The system property ttr.server.url, when set, takes the place of the scheme and host of the
     * promo server, key and short-link URLs.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("ttr.server.url");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    static String executePostCall(String url, List<NameValuePair> urlParameters) {

        // A null url or parameter list skips the request and returns null.
        if (url != null && urlParameters != null) {
            HttpClient client = new DefaultHttpClient();
            try {
                String strResponse = "";
                HttpPost post = new HttpPost(serverUrl(url));
                // add header
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                Log.d("TTRNetworkInformer", "valuepair:" + urlParameters);
                post.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
                Log.e("TTRNetworkInformer", "httpPost" + post.getAllHeaders().toString());
                HttpResponse response = client.execute(post);
                Log.d("TTRNetworkInformer", "Response Code : "
                        + response.getStatusLine().getStatusCode());

                // readLine strips line breaks, so a multi-line body comes back joined into one
                // line.
                BufferedReader rd = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));

                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                Log.d("TTRNetworkInformer", result.toString());
                // Only status 200 returns the body. Any other status, like any caught exception,
                // returns null, so a caller cannot tell an HTTP error from a network failure.
                if (response.getStatusLine().getStatusCode() == 200) {
                    strResponse = result.toString();
                } else {
                    return null;
                }
                return strResponse;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early returns above, so each call's client is
                // shut down once it has finished.
                client.getConnectionManager().shutdown();
            }
        }
        return null;

    }

    /**
     * @param url
     * Long URL
     * @return TinyURL created
     */

    public static String getTinyUrl(String url) {

        // Returns the concatenated response lines. It returns "" for a null or empty url, for any
        // exception, and when the service answers "Error" in any letter case.
        URL tinyUrl = null;
        BufferedReader in = null;
        String tUrl = "";

        try {
            if (url != null && !url.isEmpty()) {
                String purl = serverUrl(T_URL) + URLEncoder.encode(url, "UTF-8");
                tinyUrl = new URL(purl);
                in = new BufferedReader(new InputStreamReader(
                        tinyUrl.openStream()));
                String inputLine = null;

                while ((inputLine = in.readLine()) != null) {
                    tUrl += inputLine;// tUrl contains the tiny url.
                }
            }
        } catch (Exception e) {
            Log.e("TTRUtils", "Can not create an tinyurl link", e);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (tUrl == null || tUrl.compareToIgnoreCase("Error") == 0) {
            return "";
        } else {
            return tUrl;
        }

    }


    /**
     * Copies each element's toString into a new list; a null list or a null element throws
     * NullPointerException.
     */
    static List<String> ensureListDataType(List list) {
        List<String> ret = new ArrayList<String>();
        for (Object stringObj : list) {
            ret.add(stringObj.toString());
        }

        return ret;
    }


}
