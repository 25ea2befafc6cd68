/*
 * Stand-in for the maker's game-server client, messaging (com.dalsavia.games.client): the game
 * server would push the message to the players' devices; here it keeps each message as sent, in
 * order, in standin.GameServer.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;

import standin.GameServer;

public class MessagingApi {

    public MessagingOperationResultSummary sendVerboseNotificationMessage_json(MessagingKey key) throws ApiException {
        if (key.getBsbKey() == null || key.getBsbKey().isEmpty())
            throw new ApiException(400, "No receivers");
        // Sent as it is now: the caller may reuse its lists afterwards.
        MessagingKey sent = new MessagingKey();
        sent.setBsbKey(new ArrayList<String>(key.getBsbKey()));
        sent.setMessage(new HashMap<String, String>(key.getMessage()));
        GameServer.messages.add(sent);
        return new MessagingOperationResultSummary(key.getBsbKey().size());
    }
}
