/*
 * Stand-in for the maker's game-server client, tournament store (com.dalsavia.games.client): get and
 * compareset on the in-memory store of standin.GameServer. The base path is kept but not called.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.KeyValueModel;
import com.wordnik.swagger.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.GameServer;

public class GametournamentApi {

    private String basePath;

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public KeyValueModel get(String key) throws ApiException {
        String value = GameServer.store.get(key);
        if (value == null)
            throw new ApiException(404, "STORE_KEY_NOT_FOUND: " + key);
        return new KeyValueModel("STORE_READ_OK", Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)));
    }

    public KeyValueModel compareset(String key, String expected, String value) throws ApiException {
        boolean written = GameServer.compareAndSet(key, expected, value);
        String stored = GameServer.store.get(key);
        return new KeyValueModel(written ? "STORE_CAS_WRITE_OK" : "STORE_CAS_WRITE_FAIL",
                stored == null ? null : Base64.getEncoder().encodeToString(stored.getBytes(StandardCharsets.UTF_8)));
    }
}
