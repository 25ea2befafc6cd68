package com.dalsavia.games.TTRAdReferer;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TTRGameUserStatus {

    @SerializedName(value = "ttrGameUserFieldStatus")
    List<TTRGameUserFieldStatus> ttrGameUserFieldStatus = new ArrayList<TTRGameUserFieldStatus>();

    List<TTRGameUserFieldStatus> getTtrGameUserFieldStatus() {
        return ttrGameUserFieldStatus;
    }

    void setTtrGameUserFieldStatus(List<TTRGameUserFieldStatus> ttrGameUserFieldStatus) {
        this.ttrGameUserFieldStatus = ttrGameUserFieldStatus;
    }

    /**
     * Parses a JSON array of field statuses. Returns null when the input is null, when parsing
     * fails, or when Gson yields null for the input.
     */
    static List<TTRGameUserFieldStatus> getJsondata(String ttrguFieldsStatus) {

        List<TTRGameUserFieldStatus> ttrGuFieldsStatus = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass carries the element type to Gson. Passing
            // List.class would give generic maps instead of TTRGameUserFieldStatus objects.
            Type type = new TypeToken<List<TTRGameUserFieldStatus>>() {}.getType();
            ttrGuFieldsStatus = gson.fromJson(ttrguFieldsStatus, type);
            // With a null input or a null parse result, this size() call throws. The catch below
            // handles it, so null is still returned.
            Log.d("TTRGameUserStatus","ttrGuFieldsStatus:"+ttrGuFieldsStatus.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ttrGuFieldsStatus;
    }

    class TTRGameUserFieldStatus{

        @SerializedName(value = "gameId")
        String gameId;

        @SerializedName(value = "bsbId")
        String bsbId;

        @SerializedName(value = "field")
        String field;

        @SerializedName(value = "value")
        String value;

        String getGameId() {
            return gameId;
        }

        void setGameId(String gameId) {
            this.gameId = gameId;
        }

        String getBsbId() {
            return bsbId;
        }

        void setBsbId(String bsbId) {
            this.bsbId = bsbId;
        }

        String getField() {
            return field;
        }

        void setField(String field) {
            this.field = field;
        }

        String getValue() {
            return value;
        }

        void setValue(String value) {
            this.value = value;
        }
    }
}
