/*
 * Runs the daily notice service under Robolectric. Each test seeds the service's preferences as
 * though a notice went out earlier, then runs one refresh intent on this thread. It then reads the
 * posted notification and the preferences the service rewrote. The notice text comes from a JSON
 * file on the GameHost file server, located through a system property.
 */
package com.tms.shivaproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SocialGraph;

@RunWith(RobolectricTestRunner.class)
public class RefreshTokenServiceTest {

    private GameHost host;
    private SharedPreferences settings;
    /**
     * Read once per test instance, so the seeded day and every assertion use the same day and
     * year.
     */
    private final Calendar now = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        settings = host.app.getSharedPreferences(RefreshTokenService.PATH, 0);
        System.setProperty("shiva.notifications.url", host.filesUrl + "/shiva/app-notifications/gmc.json");
    }

    @After
    public void tearDown() {
        System.clearProperty("shiva.notifications.url");
        host.close();
    }

    /** The last notice was sent two days ago, with the hours given. */
    private void lastNotice(int startTime, int endTime) {
        // Math.max keeps the seeded day at zero or above in the first two days of the year. Factor
        // 1 with a two-day gap is the state in which the first two tests expect a notice.
        settings.edit().putInt("day", Math.max(0, now.get(Calendar.DAY_OF_YEAR) - 2)).putInt("year", now.get(Calendar.YEAR))
                .putInt("factor", 1).putInt("start_time", startTime).putInt("end_time", endTime).commit();
    }

    private void refresh() {
        // handleIntent runs the service's work on this thread, so token and preference writes are
        // done when it returns. idle then runs what it posted to the main looper.
        Robolectric.buildIntentService(RefreshTokenService.class,
                new Intent(host.app, RefreshTokenService.class).putExtra(RefreshTokenService.REFRESH_TOKEN, "bsb-1001"))
                .create().handleIntent();
        GameHost.idle();
    }

    private String shown() {
        return GcmHandlerTest.text(GcmHandlerTest.notification(host.app));
    }

    @Test
    public void dailyNoticeCarriesTheFetchedMessageAndStoresTheDeviceToken() throws Exception {
        host.files.files.put("/shiva/app-notifications/gmc.json", new JSONObject().put("tittle", "Daily gift").put("type", "gifts")
                .put("username", "Shiva").put("message", "Your daily orbs are waiting!").put("factor", 2).put("start_time", 0)
                .put("end_time", 23).toString().getBytes(StandardCharsets.UTF_8));
        lastNotice(0, 23);
        refresh();
        assertTrue(SocialGraph.tokens.get("android:" + GameHost.ANDROID_ID).get(0).startsWith("android-"));
        // The shown text is the fetched username and message joined by a space.
        assertEquals("Shiva Your daily orbs are waiting!", shown());
        // The fetched factor 2 replaces the seeded 1, and the day moves from two days ago to
        // today.
        assertEquals(2, settings.getInt("factor", 0));
        assertEquals(now.get(Calendar.DAY_OF_YEAR), settings.getInt("day", 0));
        assertEquals("Your daily orbs are waiting!", settings.getString("message", null));
    }

    @Test
    public void failedFetchSendsTheSavedOrDefaultMessage() {
        lastNotice(0, 23);
        refresh();
        // Nothing is served at the notifications path, so the fetch fails and the default text is
        // shown.
        assertEquals("Shiva You Have A New Gift!!", shown());
        assertEquals(now.get(Calendar.DAY_OF_YEAR), settings.getInt("day", 0));
    }

    @Test
    public void noNoticeOutsideTheHoursAndANewYearStartsAgainFromDayOne() {
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Start and end both equal the next hour, e.g. 15 and 15 at 14:xx, so the current hour is
        // outside the window.
        lastNotice((hour + 1) % 24, (hour + 1) % 24);
        refresh();
        assertNull(shown());

        // A last notice dated last year, with a full-day window, resets day to 1 and stamps the
        // current year, yet posts no notice.
        settings.edit().putInt("year", now.get(Calendar.YEAR) - 1).putInt("start_time", 0).putInt("end_time", 23).commit();
        refresh();
        assertNull(shown());
        assertEquals(1, settings.getInt("day", 0));
        assertEquals(now.get(Calendar.YEAR), settings.getInt("year", 0));
    }
}
