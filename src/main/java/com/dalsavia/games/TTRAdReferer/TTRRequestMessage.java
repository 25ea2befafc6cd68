/*
 * Builds a referral link: the BSB id, this device's id and the activity id are encrypted with the
 * singleton key, joined with the plain source and game id into a query, and that query is
 * URL-encoded into url's referrer parameter.
 */
package com.dalsavia.games.TTRAdReferer;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TTRRequestMessage {
    private String source;
    private String bsbId;
    private String gameId;
    private String actId;
/*
 * @param source referrer source
 * @param bsbId BSB ID
 * @param gameId Game ID
 * @param actId Activity ID
* */

    TTRRequestMessage(String source, String bsbId, String gameId, String actId){
        this.source = source;
        this.bsbId=bsbId;
        this.gameId=gameId;
        this.actId=actId;
    }

    String getRequestContent(String url, Context context) throws UnsupportedEncodingException {

        AES aes = new AES();
        String key =TTRAdRefererSingleton.getInstance().getTtrKey();

        String encBsb =  TTRUtils.encodeData(aes, bsbId, key);
        String encDev = TTRUtils.encodeData(aes, TTRUtils.getDeviceId(context), key);
        String encAid = TTRUtils.encodeData(aes, actId, key);

        String encryptedData = "utm_source="+source+"&bsb_r="+encBsb+"&devid_r="+encDev+
                "&gid="+gameId+"&aid="+encAid;

        // Encoding turns the inner & and = into %26 and %3D so the whole query survives as one
        // parameter value; since it is appended after &, url should already contain a query
        // string.
        encryptedData  = URLEncoder.encode(encryptedData, "UTF-8");
        encryptedData = url+"&referrer="+encryptedData;
        return encryptedData;
    }
}
