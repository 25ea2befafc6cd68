package com.dalsavia.games.TTRAdReferer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TTRGameUsersStatusKey {

    @SerializedName(value = "ttrGameUserFieldStatusKey")
    List<TTRGameUserFieldStatusKey> ttrGameUserFieldStatusKey = new ArrayList<TTRGameUserFieldStatusKey>();

    List<TTRGameUserFieldStatusKey> getTtrGameUserFieldStatusKey() {
        return ttrGameUserFieldStatusKey;
    }

    void setTtrGameUserFieldStatusKey(List<TTRGameUserFieldStatusKey> ttrGameUserFieldStatusKey) {
        this.ttrGameUserFieldStatusKey = ttrGameUserFieldStatusKey;
    }

    /**
     * Serializes the list passed in, not this object's field. Null data gives the JSON text
     * "null". A serialization exception is printed and null is returned.
     */
    String getJsondata(List<TTRGameUserFieldStatusKey> data) {
        String jsonString = null;
        try {
            Gson gson = new Gson();
            jsonString = gson.toJson(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

}
