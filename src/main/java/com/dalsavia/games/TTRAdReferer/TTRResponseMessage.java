/*
 * Builds the name-value parameter lists sent for install, invite, update and redeem events.
 * getInstallresponse reads a referrer query like the one TTRRequestMessage builds and pairs the
 * sender's values with this device's own, encrypted with the singleton key. getRedeemResponse
 * encrypts the redeem details it is given. Both catch their exception and return whatever pairs
 * were added by then.
 */
package com.dalsavia.games.TTRAdReferer;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TTRResponseMessage {

    /**
     * This device's BSB id and game id, fixed at construction; the BSB id is encrypted each time
     * it is sent, while the game id is sent as is.
     */
    String bsbID;
    String gameId;


    TTRResponseMessage(String bsbId, String gameId){
        this.bsbID =bsbId;
        this.gameId =gameId;
    }

    /**
     * The source type is found by substring search in inviteId, tried in the order install,
     * invite, update, so a string holding more than one type name takes the first of these
     * branches; with none, an empty list comes back.
     */
    List<NameValuePair> getInstallresponse(String inviteId, Context context){
        List<NameValuePair> responseParam = new ArrayList<NameValuePair>();
        AES aes = new AES();
        String key =TTRAdRefererSingleton.getInstance().getTtrKey();
        String senderGameId;
        String senderDeviceId;
        String senderBsbId;
        String aid;
        try{
            Map<String, String> map=TTRUtils.splitQuery(inviteId);
            Log.d("TTRResponseMessage", "inviteId: "+inviteId);
            for(Map.Entry<String, String> m:map.entrySet()){
                Log.d("TTRResponseMessage", "key=" + m.getKey() + ", value=" + m.getValue());
            }
            if(inviteId.contains(TTRUtils.RefererSourceType.TMG_INSTALL.toString())) {
                // bsb_r, devid_r and aid are encrypted when TTRRequestMessage builds the link, so
                // they are forwarded unchanged, while the receiver's BSB and device ids are
                // encrypted here.
                senderBsbId = map.get("bsb_r");
                senderDeviceId = map.get("devid_r");
                senderGameId = map.get("gid");
                aid = map.get("aid");

                responseParam.add(new BasicNameValuePair("senderBsbId", senderBsbId));
                responseParam.add(new BasicNameValuePair("senderDeviceId", senderDeviceId));
                responseParam.add(new BasicNameValuePair("senderGameId", senderGameId));
                responseParam.add(new BasicNameValuePair("receiverBsbId", TTRUtils.encodeData(aes, bsbID, key)));
                responseParam.add(new BasicNameValuePair("receiverDeviceId", TTRUtils.encodeData(aes, TTRUtils.getDeviceId(context), key)));
                responseParam.add(new BasicNameValuePair("receiverGameId", gameId));
                responseParam.add(new BasicNameValuePair("activityId",aid));
            }else if(inviteId.contains(TTRUtils.RefererSourceType.TMG_INVITE.toString())){
                senderBsbId = map.get("bsb_r");
                senderDeviceId = map.get("devid_r");
                senderGameId = map.get("gid");
                aid = map.get("aid");

                responseParam.add(new BasicNameValuePair("senderBsbId", senderBsbId));
                responseParam.add(new BasicNameValuePair("senderDeviceId", senderDeviceId));
                responseParam.add(new BasicNameValuePair("senderGameId", senderGameId));
                responseParam.add(new BasicNameValuePair("receiverBsbId", TTRUtils.encodeData(aes, bsbID, key)));
                responseParam.add(new BasicNameValuePair("receiverDeviceId", TTRUtils.encodeData(aes, TTRUtils.getDeviceId(context), key)));
                responseParam.add(new BasicNameValuePair("receiverGameId", gameId));
                responseParam.add(new BasicNameValuePair("activityId",aid));
            }else if(inviteId.contains(TTRUtils.RefererSourceType.TMG_UPDATE.toString())){

                // For an update only the activity id comes from the query; this device is reported
                // as the sender and no receiver pairs are added.
                aid  = map.get("aid");
                responseParam.add(new BasicNameValuePair("senderBsbId", TTRUtils.encodeData(aes, bsbID, key)));
                responseParam.add(new BasicNameValuePair("senderDeviceId", TTRUtils.encodeData(aes, TTRUtils.getDeviceId(context), key)));
                responseParam.add(new BasicNameValuePair("senderGameId", gameId));
                responseParam.add(new BasicNameValuePair("activityId",aid));
            }

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return  responseParam;
    }

    /**
     * activityId and senderGeo are always added, both encrypted; the optional details are added
     * only when non-null, and rewardQty is sent as its decimal text, so 5 goes out as the
     * encrypted "5".
     */
    List<NameValuePair> getRedeemResponse(Context context, String activityId,
                                          String senderMsisdn, String senderGeo, String senderCity , String senderNwVendor, String senderSimType, Integer rewardQty){
        AES aes = new AES();
        String key =TTRAdRefererSingleton.getInstance().getTtrKey();
        List<NameValuePair> responseParam = new ArrayList<NameValuePair>();
        try {

            responseParam.add(new BasicNameValuePair("senderBsbId", TTRUtils.encodeData(aes, bsbID, key)));
            responseParam.add(new BasicNameValuePair("senderDeviceId", TTRUtils.encodeData(aes, TTRUtils.getDeviceId(context), key)));
            responseParam.add(new BasicNameValuePair("senderGameId", gameId));
            responseParam.add(new BasicNameValuePair("activityId", TTRUtils.encodeData(aes, activityId, key)));
            responseParam.add(new BasicNameValuePair("senderGeo", TTRUtils.encodeData(aes, senderGeo, key)));

            if(senderMsisdn != null){
                responseParam.add(new BasicNameValuePair("senderMSISDN", TTRUtils.encodeData(aes, senderMsisdn, key)));
            }

            if(senderCity != null){
                responseParam.add(new BasicNameValuePair("senderCity", TTRUtils.encodeData(aes, senderCity, key)));
            }

            if(senderNwVendor != null){
                responseParam.add(new BasicNameValuePair("senderNwVendor", TTRUtils.encodeData(aes, senderNwVendor, key)));
            }

            if(senderSimType != null){
                responseParam.add(new BasicNameValuePair("senderSimType", TTRUtils.encodeData(aes, senderSimType, key)));
            }
            if(rewardQty!=null){
                responseParam.add(new BasicNameValuePair("rewardQty",
                        TTRUtils.encodeData(aes, rewardQty.toString(), key)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  responseParam;
    }
}
