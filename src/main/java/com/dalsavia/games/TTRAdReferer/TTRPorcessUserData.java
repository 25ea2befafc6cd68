/*
 * Fetches per-action progress from a server in the background and trims the ad data's action list
 * to the offers this device can still use. doInBackground waits briefly for the singleton's ad
 * data, resets every action, and calls fetchTTRData to POST encrypted keys and apply the decrypted
 * reply. It then drops actions that are out of date, outside GEO, or install offers whose app is
 * already present. The list returned by getActions is edited in place throughout, and
 * onPostExecute stores the outcome in the singleton and passes it to the observer on the main
 * thread.
 */
package com.dalsavia.games.TTRAdReferer;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.util.ducktype.DuckTypeConvertor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class TTRPorcessUserData extends AsyncTask<Void, Void, Boolean> {
    /**
     * Callback that gets the task's final Boolean and jsonData; onPostExecute calls it only when
     * an observer is set.
     */
    interface TTRDataObserver{
        public void ttrDataValidated(Boolean status, String jsonData);
    }

    TTRDataObserver ttrDataObserver = null;
    String jsonData="";

    public TTRDataObserver getTtrDataObserver() {
        return ttrDataObserver;
    }

    public void setTtrDataObserver(TTRDataObserver ttrDataObserver) {
        this.ttrDataObserver = ttrDataObserver;
    }

    private String GAMEID;
    private String BSBID;
    private String GEO;


    /**
     * Game and BSB ids are read from the singleton once, here, so later changes there do not reach
     * this task; GEO may be null, which turns off the geo filter in doInBackground.
     */
    TTRPorcessUserData(TTRDataObserver ttrDataObserver, String GEO){
        this.ttrDataObserver = ttrDataObserver;
        this.GAMEID = TTRAdRefererSingleton.getInstance().getGameID();
        this.BSBID = TTRAdRefererSingleton.getInstance().getBsbId();
        this.GEO =GEO;
    }

    /**
     * Does network I/O, so it must run off the main thread. Server fields are applied to
     * listActions in place: each id in "rewarded" removes that action, and each action-id field
     * sets that action's count. An error is printed and thrown on, leaving listActions as far as
     * it got.
     */
    void fetchTTRData(List<TTRAction> listActions) throws Exception {
        AES aes = new AES();
        String key = TTRAdRefererSingleton.getInstance().getTtrKey();
        HttpClient httpClient = new DefaultHttpClient();
        // set timeout of 10 seconds
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10*1000);
        // The same 10000 ms limit applies to each wait for socket data, separately from the
        // connect limit set above.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10*1000);

        TTRGameUsersStatusKey ttrGameUsersStatus = new TTRGameUsersStatusKey();
        List<TTRGameUserFieldStatusKey> ttrGameUserFieldsKey = ttrGameUsersStatus.getTtrGameUserFieldStatusKey();

        // The BSB id is encrypted once and reused in every key, each pairing it with one encrypted
        // field name, so three actions give a body of five keys: rewarded, version and one per
        // action id.
        String encodedBsbId =  TTRUtils.encodeData(aes, BSBID, key);
        ttrGameUserFieldsKey.add(new TTRGameUserFieldStatusKey(GAMEID, encodedBsbId,
                TTRUtils.encodeData(aes, "rewarded", key)));
        ttrGameUserFieldsKey.add(new TTRGameUserFieldStatusKey(GAMEID, encodedBsbId,
                TTRUtils.encodeData(aes, "version", key)));
        for (TTRAction action: listActions) {
            ttrGameUserFieldsKey.add(new TTRGameUserFieldStatusKey(GAMEID,encodedBsbId,
                    TTRUtils.encodeData(aes, action.getAid(), key)));
        }
        // The key list taken from ttrGameUsersStatus was filled in place above and is handed back
        // here to be serialised as the request body.
        String jsonString=ttrGameUsersStatus.getJsondata(ttrGameUserFieldsKey);
        try {
            HttpPost httppost = new HttpPost(TTRUtils.serverUrl("https://prod-web.service.example/api/promo/key"));
            //add headers
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-Type", "application/json");

            StringEntity se = new StringEntity(jsonString,"UTF-8");
            Log.d("TTRPorcessUserData", "jsonSting encoded keydata: "+se.toString());
            httppost.setEntity(se);
            HttpResponse response = httpClient.execute(httppost);
            // The reader uses the platform default charset, and readLine drops line breaks, so a
            // multi-line reply is joined into one string before parsing.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            StringBuffer result = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null)
            {
                result.append(line);
            }
            Log.d("TTRPorcessUserData", result.toString());
            int statusCode = response.getStatusLine().getStatusCode();
            // Any other status leaves listActions as initialised and returns without an exception,
            // after the body has been read and logged.
            if(statusCode==HttpStatus.SC_OK){
                List<TTRGameUserStatus.TTRGameUserFieldStatus> ttrGameUserFieldsList=TTRGameUserStatus.getJsondata(result.toString());
                for(TTRGameUserStatus.TTRGameUserFieldStatus ttrGameUserField: ttrGameUserFieldsList){

                    String fieldDecyptValue;

                    // Field names come back encrypted; when decodeData yields null the encrypted
                    // text stays, so that field matches neither rewarded, version nor any action
                    // id and has no effect.
                    fieldDecyptValue =  TTRUtils.decodeData(aes, ttrGameUserField.getField(), key);

                    if(fieldDecyptValue!=null){
                        ttrGameUserField.setField(fieldDecyptValue);
                    }

                    if(ttrGameUserField.getValue()!=null){
                        fieldDecyptValue =   TTRUtils.decodeData(aes, ttrGameUserField.getValue(), key);
                        if(fieldDecyptValue!=null){
                            ttrGameUserField.setValue(fieldDecyptValue);
                        }
                    }else{
                        Log.d("TTRPorcessUserData","value is not set on server: "+ttrGameUserField.getField());
                    }

                    Log.d("TTRPorcessUserData","field:"+ttrGameUserField.getField()+"value: "+ttrGameUserField.getValue());
                    if("rewarded".equals(ttrGameUserField.getField())){//Redeemed
                        Log.d("TTRPorcessUserData","Inside rewarded field:"+ttrGameUserField.getField()+"value: "+ttrGameUserField.getValue());
                        String listActivityIds = ttrGameUserField.getValue();
                        if(listActivityIds!=null){
                            Log.d("TTRPorcessUserData","rewarded field:listActivityIds:"+listActivityIds);
                            // The rewarded value is turned into a list of action ids through
                            // DuckTypeConvertor and TTRUtils.ensureListDataType; a null or empty
                            // list removes nothing.
                            List<String> listIds = TTRUtils.ensureListDataType((List<String>)
                                    DuckTypeConvertor.valueOf(listActivityIds));
                            if(listIds!=null && !listIds.isEmpty()){
                                Log.d("TTRPorcessUserData","rewarded field:listActivityIds:"+listIds.toString()+" : "+listIds.get(0));
                                // For each id the whole list is scanned and only the last matching
                                // action is kept, so one id removes at most one action; removal
                                // waits until the scan ends because removing inside the for-each
                                // would break its iterator.
                                for (String id:listIds) {
                                    TTRAction rmAction = null;
                                    for(TTRAction action: listActions){
                                        if(action.getAid().contentEquals(id)){
                                            rmAction = action;
                                            Log.d("TTRPorcessUserData","rewarded activity id: "+id);
                                        }
                                    }
                                    if(rmAction!=null){
                                        Log.d("TTRPorcessUserData","rewarded activity removed:"+rmAction.getAid());
                                        listActions.remove(rmAction);
                                    }
                                }
                            }else{
                                Log.d("TTRPorcessUserData","rewarded activity list is null");
                            }
                        }

                    }else if("version".equals(ttrGameUserField.getField())){
                        Log.d("TTRPorcessUserData","APP Current version: "+ttrGameUserField.getValue());
                    }else {
                        try{
                            // Any other decrypted field name is taken as an action id, and the
                            // first action whose aid equals it gets the count.
                            for(TTRAction action: listActions){
                                if(action.getAid().equals(ttrGameUserField.getField())){
                                    try{
                                        if(ttrGameUserField.getValue()!=null){
                                            // fieldDecyptValue now holds the decrypted value from
                                            // above, so "7" sets the count to 7; values outside
                                            // int range wrap on the cast, and a parse failure is
                                            // printed and the scan goes on to later actions
                                            // instead of breaking.
                                            long actionCount = Long.parseLong(fieldDecyptValue);
                                            action.setCount((int)actionCount);
                                            Log.d("TTRPorcessUserData","actionCount"+actionCount);
                                        }
                                        break;
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }// end for(TTRGameUserFieldStatus ttrGameUserField: ttrGameUserFieldsList)

            }	 //end if(statusCode == HttpStatus.SC_OK)
        } catch (Exception e) {
            // Rethrowing makes doInBackground skip the filters and return false; counts and
            // removals already applied stay in listActions.
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on success and failure alike, releasing the client's connections after each
            // fetch.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Every action starts at count 0 and not redeemed, so an action the server does not report
     * keeps count 0 after the fetch.
     */
    void initActionListData(List<TTRAction> listActions, String gameId){

        for(TTRAction action: listActions){
            action.setCount(0);
            action.setRedeemed(false);
        }
    }


    /**
     * Runs on the worker thread. The result is true only when ad data exists and fetchTTRData
     * returns without throwing; ad data still missing after the single wait gives false with no
     * list touched.
     */
    @Override
    @SuppressLint("DefaultLocale")
    protected Boolean doInBackground(Void... params) {
        Log.d("TTRPorcessUserData","doInBackground");
        boolean returnStatus=false;
        // Only one 500 ms wait is made; the data is read once more below and not polled further.
        if(TTRAdRefererSingleton.getInstance().getTtrAdData()==null){
            // wait briefly for the ad data to become available
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        TTRAdData ttrData =TTRAdRefererSingleton.getInstance().getTtrAdData();
        if(ttrData!=null){

            try {
                List<TTRAction> listActions = ttrData.getActions();
                initActionListData(listActions, GAMEID);
                fetchTTRData(listActions);
                Log.d("TTRPorcessUserData","action list: "+listActions.size());
                // filter expired activities
                List<TTRAction> expiredActionList = new ArrayList<>();
                // Expired actions are only collected here and removed after the loop, since
                // removing while iterating would break the for-each; continue keeps an expired
                // action from being added twice by the geo check.
                for (TTRAction action : listActions) {
                    if (!TTRUtils.validateDates(TTRUtils.DATE_FORMAT, action.getStart_date(),
                            action.getEnd_date())) {
                        expiredActionList.add(action);
                        Log.d("TTRPorcessUserData","expired activity id: "+action.getAid());
                        continue;
                    }
                    //check geo
                    if (GEO != null) {
                        List<String> geoList = action.getGeo();
                        // An action with a null geo list, or one containing NA, applies
                        // everywhere; otherwise GEO must appear as given or upper-cased, so GEO
                        // "in" keeps an action listing "IN" and drops one listing only "US".
                        if (geoList != null && (!geoList.contains("NA") && !(geoList.contains(GEO)
                                || geoList.contains(GEO.toUpperCase())))) {
                            Log.d("TTRPorcessUserData","invalid geo: "+GEO);
                            expiredActionList.add(action);
                        }
                    }
                } // for (TTRAction action : listActions) {
                Log.d("TTRPorcessUserData","expiredActionList size:" + expiredActionList.size());
                for (TTRAction action : expiredActionList) {
                    listActions.remove(action);
                }
                expiredActionList.clear();

                // filter installed  apps
                for (TTRAction action : listActions) {
                    // split the INFO tag for action type ( Install Or Update Of Apps )
                    String[] activityInfo = action.getInfo().split("\\|");
                    boolean  isInstallType = false;
                    boolean isUpdateType = false;
                    // Only the segment of info before the first | decides the type, so "Install|x"
                    // is an install offer and "x|Install" is neither.
                    if ( activityInfo != null && activityInfo.length > 0) {
                        isInstallType = activityInfo[0].contains("Install");
                        isUpdateType = activityInfo[0].contains("Update");
                    }

                    if ( isInstallType || isUpdateType ) {
                        try {
                            // The package id is the id query parameter of the action's data URI;
                            // an exception for one action is printed and that action is kept.
                            String appPackageId = Uri.parse(action.getData()).getQueryParameter("id");
                            Log.d("TTRPorcessUserData", "app package:" + appPackageId);
                            //check if app is already installed.
                            if (isInstallType && appPackageId != null && TTRUtils.isAppInstalled(TTRAdRefererSingleton.getInstance().context, appPackageId)) {
                                // An install offer is dropped only when its package id is present
                                // and already installed; with a null id it is kept.
                                expiredActionList.add(action);
                                Log.d("TTRPorcessUserData", "app laredy installed- invalid activity: " + action.getAid());
                            } else { // if update  id is to be derived or  package name is  null
                                // Update offers are only logged and always kept.
                                if (isUpdateType) {
                                    Log.d("TTRPorcessUserData", "Update case unhandled");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } // for (TTRAction action : listActions) {
                Log.d("TTRPorcessUserData","expiredActionList size:" + expiredActionList.size());
                for (TTRAction action : expiredActionList) {
                    listActions.remove(action);
                }
                expiredActionList.clear();
                // a failed fetch throws, so only a fetched state ends in true here
                returnStatus =true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return returnStatus;
    }




    /**
     * Runs on the main thread with doInBackground's result; the singleton is set before the
     * observer is called, so an observer reading the singleton already sees this value.
     */
    @Override
    protected void onPostExecute(Boolean validated) {
        super.onPostExecute(validated);
        TTRAdRefererSingleton.getInstance().setDataValidated(validated);
        if(ttrDataObserver!=null) {
            Log.d("TTRPorcessUserData","onPostExecute: "+validated+" jsonData:"+jsonData);
            ttrDataObserver.ttrDataValidated( validated, jsonData);
        }else{
            Log.d("TTRPorcessUserData","No Observer. onPostExecute: "+validated);
        }


    }
}
