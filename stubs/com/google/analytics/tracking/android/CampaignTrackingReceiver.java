/*
 * Stand-in for Google Analytics' install campaign receiver (an analytics service's SDK, not
 * rebuilt): keeps the referrer of every install broadcast it gets, in order.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public static final List<String> campaigns = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps any intent's referrer, null too; Analytics takes only INSTALL_REFERRER broadcasts
        // with one.
        campaigns.add(intent.getStringExtra("referrer"));
    }
}
