/*
 * Stand-in for the maker's game-server client, user store (com.dalsavia.games.client): set on the
 * in-memory store of standin.GameServer. The base path is kept but not called.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.StoreResultModel;
import com.wordnik.swagger.ApiException;

import standin.GameServer;

public class GameuserApi {

    private String basePath;

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public StoreResultModel set(String key, String value) throws ApiException {
        GameServer.store.put(key, value);
        return new StoreResultModel("STORE_WRITE_OK");
    }
}
