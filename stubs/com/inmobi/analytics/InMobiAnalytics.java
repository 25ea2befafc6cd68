/*
 * Stand-in for InMobi's analytics (an ad service's SDK, not rebuilt): keeps the item acquisitions
 * it is told of, one line each, in order.
 */
package com.inmobi.analytics;

import com.inmobi.analytics.events.AnalyticsEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InMobiAnalytics {

    public static final List<String> acquired = Collections.synchronizedList(new ArrayList<String>());

    public static void acquireItem(String itemName, AnalyticsEvents.IMItemType itemType, int count, double cost,
            String currency, int productType, Map<String, String> attributes) {
        // productType and attributes are not kept.
        acquired.add(itemName + " " + itemType + " x" + count + " " + cost + " " + currency);
    }
}
