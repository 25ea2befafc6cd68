/*
 * Stand-in for the game-server client's model of a write's result (com.dalsavia.games.client.model).
 */
package com.dalsavia.games.client.model;

public class StoreResultModel {

    private final String result;

    public StoreResultModel(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "StoreResultModel [result=" + result + "]";
    }
}
