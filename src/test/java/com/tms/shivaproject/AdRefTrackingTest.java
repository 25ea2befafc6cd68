/*
 * Calls AdRefTracking directly with three install referrers in turn and checks where each one
 * lands. A utm_source=FromInMobi referrer is forwarded URL-encoded to IMAdTracker, and its source
 * is stored in PREFS_REFERENCE. A promo referrer is stored in the TTR preferences and builds one
 * NetworkHandler request. A later plain referrer builds a second request from the stored promo.
 * Every referrer also reaches CampaignTrackingReceiver. The steps depend on order, because the
 * third step reads the promo left by the second.
 */
package com.tms.shivaproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dalsavia.games.TTRAdReferer.TTRUtils;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.inmobi.commons.analytics.androidsdk.IMAdTracker;
import com.wordnik.swagger.NetworkHandler;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRefTrackingTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static final Intent INSTALL = new Intent("com.android.vending.INSTALL_REFERRER");

    /** The store's install broadcast: Android hands each broadcast to a new receiver object. */
    private void installedWith(String referrer) {
        new AdRefTracking().onReceive(host.app, new Intent(INSTALL).putExtra("referrer", referrer));
        GameHost.idle();
    }

    private String stored(String preferences, String key) {
        return host.app.getSharedPreferences(preferences, 0).getString(key, null);
    }

    @Test
    public void eachReferrerGoesWhereItBelongsAndToTheCampaignReceiver() {
        // Confirms the package declares AdRefTracking as the first receiver for INSTALL_REFERRER,
        // so calling onReceive directly matches what the store's broadcast would reach.
        assertEquals(AdRefTracking.class.getName(),
                host.app.getPackageManager().queryBroadcastReceivers(INSTALL, 0).get(0).activityInfo.name);
        installedWith("utm_source=FromInMobi&utm_medium=banner");
        assertEquals(List.of("utm_source%3DFromInMobi%26utm_medium%3Dbanner"), IMAdTracker.getInstance().referrers);
        assertEquals("FromInMobi", stored("PREFS_REFERENCE", "PREFS_REFERENCE"));
        assertEquals(0, NetworkHandler.built.size());

        // Clears the stored source so the later assertNull shows that the plain referrer stored
        // none.
        host.app.getSharedPreferences("PREFS_REFERENCE", 0).edit().clear().commit();
        String promo = "utm_source=TMG_INVITE&bsb_r=c2VuZGVy&devid_r=ZGV2&gid=2&aid=MQ";
        installedWith(promo);
        assertEquals(promo, stored(TTRUtils.TTRPreferences, TTRUtils.TTRReferrer));
        assertEquals(1, NetworkHandler.built.size());

        installedWith("utm_source=google&utm_medium=cpc");
        assertEquals(2, NetworkHandler.built.size());
        // The second request takes gid=2 from the stored promo as senderGameId, and takes this
        // device's ANDROID_ID as senderDeviceId rather than a value from the referrer.
        assertEquals("2", NetworkHandler.built.get(1).body.get("senderGameId"));
        assertEquals(GameHost.ANDROID_ID, NetworkHandler.built.get(1).body.get("senderDeviceId"));
        assertEquals(promo, stored(TTRUtils.TTRPreferences, TTRUtils.TTRReferrer));
        assertNull(stored("PREFS_REFERENCE", "PREFS_REFERENCE"));
        assertEquals(List.of("utm_source=FromInMobi&utm_medium=banner", promo, "utm_source=google&utm_medium=cpc"),
                CampaignTrackingReceiver.campaigns);
    }
}
