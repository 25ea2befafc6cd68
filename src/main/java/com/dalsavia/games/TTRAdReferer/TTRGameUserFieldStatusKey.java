package com.dalsavia.games.TTRAdReferer;

import com.google.gson.annotations.SerializedName;

/**
 * Identifies one field of one user in one game. TTRGameUsersStatusKey.getJsondata serializes lists
 * of these, using the annotated key names.
 */
public class TTRGameUserFieldStatusKey {

    @SerializedName(value = "gameId")
    String gameId;

    @SerializedName(value = "bsbId")
    String bsbId;

    @SerializedName(value = "field")
    String field;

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

    public TTRGameUserFieldStatusKey(String gameId, String bsbId,String field){
        this.gameId = gameId;
        this.bsbId = bsbId;
        this.field = field;
    }
}
