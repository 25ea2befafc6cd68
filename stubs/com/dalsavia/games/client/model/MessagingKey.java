/*
 * Stand-in for the maker's game-server client's message model (com.dalsavia.games.client.model):
 * the receivers (BSB ids), the message and the project.
 */
package com.dalsavia.games.client.model;

import java.util.List;
import java.util.Map;

public class MessagingKey {

    private List<String> bsbKey;
    private Map<String, String> message;
    private String projectId;

    public List<String> getBsbKey() {
        return bsbKey;
    }

    public void setBsbKey(List<String> bsbKey) {
        this.bsbKey = bsbKey;
    }

    public Map<String, String> getMessage() {
        return message;
    }

    public void setMessage(Map<String, String> message) {
        this.message = message;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
