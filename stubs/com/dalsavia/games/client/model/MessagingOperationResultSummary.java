/*
 * Stand-in for the maker's game-server client's messaging result (com.dalsavia.games.client.model).
 */
package com.dalsavia.games.client.model;

public class MessagingOperationResultSummary {

    private final int sent;

    public MessagingOperationResultSummary(int sent) {
        this.sent = sent;
    }

    @Override
    public String toString() {
        return "MessagingOperationResultSummary [sent=" + sent + "]";
    }
}
