package com.dalsavia.games.TTRAdReferer;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TTRInitializer {

    /**
     * Posts gameId to ttrUrl and parses the reply into TTRAdData. Returns null when the call gives
     * no body or anything throws.
     */
    TTRAdData fetchTTRActions(String ttrUrl, String gameId){
        TTRAdData ttrAdData = null;
        Gson gson = new Gson();
        try {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair nvp = new BasicNameValuePair("gameId",gameId);
            params.add(nvp);
            String jsonString = TTRUtils.executePostCall(ttrUrl, params);
            JsonReader jreader = null;

            if(jsonString != null){
                jreader = new JsonReader(new StringReader(jsonString));
                // Lenient mode lets Gson accept replies that are not strictly valid JSON, such as
                // unquoted names or single-quoted strings.
                jreader.setLenient(true);
                ttrAdData = gson.fromJson(jreader, TTRAdData.class);
                Log.d("TTRAdData","jsonSting:" +jreader.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ttrAdData;
    }
}
