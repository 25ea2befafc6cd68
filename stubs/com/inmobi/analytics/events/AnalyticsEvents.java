/*
 * Stand-in for InMobi's analytics event types (an ad service's SDK, not rebuilt).
 */
package com.inmobi.analytics.events;

public class AnalyticsEvents {

    public enum IMItemType {
        CONSUMABLE, DURABLE, PERSONALIZATION
    }
}
