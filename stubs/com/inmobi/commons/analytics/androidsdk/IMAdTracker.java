/*
 * Stand-in for InMobi's install tracker (an ad service's SDK, not rebuilt): keeps the referrers it
 * is handed, in order.
 */
package com.inmobi.commons.analytics.androidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMAdTracker {

    private static final IMAdTracker instance = new IMAdTracker();
    public final List<String> referrers = Collections.synchronizedList(new ArrayList<String>());

    public static IMAdTracker getInstance() {
        return instance;
    }

    public void setReferrer(Context context, String referrer) {
        referrers.add(referrer);
    }
}
