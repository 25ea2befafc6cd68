/*
 * Stand-in for the game-server client's model of a stored value (com.dalsavia.games.client.model):
 * the store's result and the value, Base64-encoded.
 */
package com.dalsavia.games.client.model;

public class KeyValueModel {

    private final String result;
    private final String bytevalue;

    public KeyValueModel(String result, String bytevalue) {
        this.result = result;
        this.bytevalue = bytevalue;
    }

    public String getResult() {
        return result;
    }

    public String getBytevalue() {
        return bytevalue;
    }
}
