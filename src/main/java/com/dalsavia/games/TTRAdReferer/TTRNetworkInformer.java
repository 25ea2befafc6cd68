package com.dalsavia.games.TTRAdReferer;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * doInBackground posts nameValuePairs to args[0] off the UI thread. onPostExecute decodes the
 * reply and calls responseHandler on the UI thread.
 */
public class TTRNetworkInformer extends AsyncTask<String, Integer, Boolean>
{
    private List<NameValuePair> nameValuePairs;
    private boolean status = false;
    private TTRApiEncodedResponse response;
    private TTRResponseHandler responseHandler;

    interface TTRResponseHandler
    {
        void onResponseSuccess(TTRApiResponse ttrApiResponse);
        void onResponseFailed(TTRApiResponse ttrApiResponse);
    }

    public TTRNetworkInformer(List<NameValuePair> nameValuePairs, TTRResponseHandler responseHandler)
    {
        this.nameValuePairs = nameValuePairs;
        this.responseHandler = responseHandler;
        response = null;
    }

    /**
     * Each field is decoded with AES using the singleton's key. A field that is absent, or whose
     * decode returns null, stays unset. Numeric fields are parsed after decoding, so a non-numeric
     * value throws to the caller.
     */
    TTRApiResponse decodeApiResponse(TTRApiEncodedResponse response)
    {
        AES aes = new AES();
        String secret = TTRAdRefererSingleton.getInstance().getTtrKey();
        TTRApiResponse ttrApiResponse = new TTRApiResponse();
        String temp;
        String decoded;

        if((temp = response.getStatusCode()) != null)
        if((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
            ttrApiResponse.setStatusCode(Integer.parseInt(decoded));

        if((temp = response.getStatus()) != null)
        if((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
            ttrApiResponse.setStatus(decoded);

        if((temp = response.getStatusDescription()) != null)
        if ((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
            ttrApiResponse.setStatusDescription(decoded);

        if((temp = response.getRewardType()) != null)
            if ((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
                ttrApiResponse.setRewardType(decoded);


        if((temp = response.getRewardType()) != null)
        if ((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
            ttrApiResponse.setRewardType(decoded);

        if((temp = response.getActivityId()) != null)
        if ((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
            ttrApiResponse.setActivityId(decoded);

        if((temp = response.getActivityId()) != null)
        if((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
            ttrApiResponse.setActivityId(decoded);

        if((temp = response.getRewardQty()) != null)
        if((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
            ttrApiResponse.setRewardQty(Integer.parseInt(decoded));

        if((temp = response.getActivityCount()) != null)
        if((decoded = TTRUtils.decodeData(aes,temp,secret)) != null)
            ttrApiResponse.setActivityCount(Long.parseLong(decoded));

        return ttrApiResponse;
    }


    @Override
    protected void onPostExecute(Boolean result)
    {
        // Exceptions from decoding, parsing or the handlers are caught below, printed, and the
        // failure handler hears null.
        try {
            super.onPostExecute(result);
            Log.d("TTRNetworkInformer","onPostExecute: "+result);
            if(result == true) {
                TTRApiResponse ttrApiResponse = decodeApiResponse(response);
                if(ttrApiResponse != null) {
                    Log.d("TTRNetworkInformer", "TTRApiResponse: stattus:" + ttrApiResponse.getStatus() + " activtyid:" + ttrApiResponse.getActivityId() + " rewardqty:" + ttrApiResponse.getRewardQty() + " rewardType:" + ttrApiResponse.getRewardType() + " Description:" + ttrApiResponse.getStatusDescription() + " rewardcount:" + ttrApiResponse.getActivityCount() + " statusCode:" + ttrApiResponse.getStatusCode());
                    // Only a decoded status code of 200 counts as success. Any other code passes
                    // the decoded response to onResponseFailed.
                    if(ttrApiResponse.getStatusCode() == 200){
                        responseHandler.onResponseSuccess(ttrApiResponse);
                    } else {
                        responseHandler.onResponseFailed(ttrApiResponse);
                    }
                }else{
                    responseHandler.onResponseFailed(null);
                }
            }else{
                responseHandler.onResponseFailed(null);
            }
        } catch (Exception e){
            e.printStackTrace();
            responseHandler.onResponseFailed(null);
        }
    }



    @Override
    protected Boolean doInBackground(String... args)
    {

        // args[0] is the endpoint URL, so execute needs at least one argument.
        Log.d("TTRNetworkInformer","ConnectingTo: "+args[0]);
        try
        {
            String jsonString = TTRUtils.executePostCall(args[0], nameValuePairs);
            if(jsonString != null){
                Gson gson = new Gson();
                response = gson.fromJson(jsonString, TTRApiEncodedResponse.class);
                Log.d("TTRAdData","jsonSting:" +jsonString);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TTRNetworkInformer","failed");
            status = false;
        }
        // status is only ever assigned false, so both a null body and an exception report false.
        return status;
    }
}
