/*
 * Checks the leaderboard SDK's service controller against the LeaderboardServer that WelvirixHost
 * runs. It covers sessions across host activities, stored and replaced config, refusals while
 * inactive, scores, leaderboards, ranks, nicknames, votes, location data and errors. Each test
 * builds a new host, so SDK statics and server records start empty. The helpers read back what the
 * server recorded, so assertions see exactly what the SDK sent.
 */
package com.welvirix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.welvirix.WelvirixHost;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.error.Welvirix_UserInfoNotAvailableException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.LeaderboardServer;

@RunWith(RobolectricTestRunner.class)
public class Welvirix_ServiceControllerTest {

    private WelvirixHost host;

    @Before
    public void setUp() throws Exception {
        host = new WelvirixHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Tests that skip the host activity hand this context to the SDK through setContext before
     * calling initService.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Names of the events the server got, but for the location events. */
    private List<String> sessionEvents() throws Exception {
        List<String> names = new ArrayList<String>();
        // Location events are dropped, so the session sequence is the same whether or not location
        // is available.
        for (String name : events())
            if (!name.startsWith("LOCATION"))
                names.add(name);
        return names;
    }

    private List<String> events() throws Exception {
        List<String> names = new ArrayList<String>();
        for (LeaderboardServer.Request request : host.server.requestsTo("/v1/track/event"))
            names.add(new JSONObject(request.body).getJSONObject("event").getString("name"));
        return names;
    }

    private LeaderboardServer.Request last(String path) {
        List<LeaderboardServer.Request> requests = host.server.requestsTo(path);
        // Throws IndexOutOfBoundsException when nothing reached the path, which fails the test at
        // that call.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void hostActivitiesStartAndStopOneSession() throws Exception {
        ActivityController<Welvirix_Activity> first = host.startActivity();
        assertTrue(Welvirix_ServiceController.isServiceActive());
        // Starting the host activity alone is expected to set the consumer key the server accepts
        // and load player 1001 as the local player.
        assertEquals(WelvirixHost.KEY, Welvirix_Constants.getConsumerKey());
        assertEquals(1001, Welvirix_Constants.getLocalPlayer().getId().intValue());

        ActivityController<Welvirix_Activity> second = host.startActivity();
        // The second activity starts before the first stops, so stopping the first keeps the
        // session open. Only stopping the last one ends it.
        first.pause().stop();
        assertTrue(Welvirix_ServiceController.isServiceActive());
        second.pause().stop();
        assertFalse(Welvirix_ServiceController.isServiceActive());

        host.startActivity();
        // The third start opens a new session, sent as SESSION_START rather than
        // FIRST_SESSION_START.
        assertEquals(List.of("FIRST_SESSION_START", "SESSION_END", "SESSION_START"), sessionEvents());
    }

    @Test
    public void explicitConfigIsStoredAndNewConfigReplacesItAtRestart() throws Exception {
        Welvirix_Constants.setContext(app);
        // initService with explicit values also writes them to sdk.properties in the files
        // directory, which storedConsumerKey reads back.
        assertTrue(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE,
                WelvirixHost.CLIENT_ID, WelvirixHost.KEY, WelvirixHost.SECRET));
        assertEquals(WelvirixHost.KEY, storedConsumerKey());

        // restartService with new values ends the running session and starts another, replacing
        // the key in memory and on disk.
        assertTrue(Welvirix_ServiceController.restartService(Welvirix_Constants.RunningSource.NATIVE, "1", "other", "other"));
        assertEquals("other", Welvirix_Constants.getConsumerKey());
        assertEquals("other", storedConsumerKey());
        assertTrue(Welvirix_ServiceController.isServiceActive());
        assertEquals(List.of("FIRST_SESSION_START", "SESSION_END", "SESSION_START"), sessionEvents());
    }

    private String storedConsumerKey() throws Exception {
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "sdk.properties"))) {
            stored.load(in);
        }
        return stored.getProperty("consumerKey");
    }

    @Test
    public void emptyConfigValueRefusesToStart() {
        Welvirix_Constants.setContext(app);
        // An empty client id makes initService return false and leaves the service inactive.
        assertFalse(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE, "", WelvirixHost.KEY, WelvirixHost.SECRET));
        assertFalse(Welvirix_ServiceController.isServiceActive());
    }

    @Test
    public void callsNeedingTheServiceRefuseWhileInactive() throws Exception {
        Welvirix_Constants.setContext(app);
        // While inactive, the leaderboard getters return empty JSON and postUserEvent returns
        // false. Score, rank and vote calls throw Welvirix_NotInitializationException, and the
        // empty request list shows none reached the server.
        assertEquals(0, Welvirix_ServiceController.getLeaderboardById(3).length());
        assertEquals(0, Welvirix_ServiceController.getLeaderboardStructureRawDataById(3).length());
        assertEquals(0, Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(3).length());
        assertFalse(Welvirix_ServiceController.postUserEvent("level_up", null));
        assertThrows(Welvirix_NotInitializationException.class, () -> Welvirix_ServiceController.postScore(10, 3));
        assertThrows(Welvirix_NotInitializationException.class, () -> Welvirix_ServiceController.getPlayerRank(3, 1));
        assertThrows(Welvirix_NotInitializationException.class, () -> Welvirix_ServiceController.postVote(4, "red"));
        assertThrows(Welvirix_NotInitializationException.class, () -> Welvirix_ServiceController.getUserVote(4));
        assertTrue(host.server.requests.isEmpty());
    }

    @Test
    public void postedScoreReachesServerAndHighScoreRefreshesPlayer() throws Exception {
        host.startActivity();
        // 500 is the first score on leaderboard 3, so it is a high score, and the player's global
        // highscore then lists it at rank 1.
        Welvirix_ScoreResponse response = Welvirix_ServiceController.postScore(500, 3);
        assertTrue(response.isHighScore());
        assertEquals(3, response.getLeaderboardId());
        assertEquals(500.0, host.server.bestScore(3, 1001), 0);
        JSONObject highscore = Welvirix_ServiceController.getPlayerGlobalHighscore().getJSONObject(0);
        assertEquals(500.0, highscore.getDouble("value"), 0);
        assertEquals(3, highscore.getInt("leaderboardSchemaId"));
        assertEquals(1, highscore.getInt("rank"));

        // The lower 200 is not a high score and leaves the server's best at 500.
        assertFalse(Welvirix_ServiceController.postScore(200, 3).isHighScore());
        assertEquals(500.0, host.server.bestScore(3, 1001), 0);
    }

    @Test
    public void leaderboardDataIsTheServersJson() throws Exception {
        host.startActivity();
        Welvirix_ServiceController.postScore(500, 3);
        // The three getters return the same leaderboard but hit different paths. The id is sent as
        // lid for the first two and as lsid for the schema-id call.
        for (JSONObject leaderboard : new JSONObject[] { Welvirix_ServiceController.getLeaderboardById(3),
                Welvirix_ServiceController.getLeaderboardStructureRawDataById(3),
                Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(3) }) {
            assertEquals(3, leaderboard.getInt("schemaId"));
            assertEquals(500.0, leaderboard.getJSONArray("entries").getJSONObject(0).getDouble("value"), 0);
        }
        assertEquals("3", last("/v1/leaderboards/leaderboard").params.get("lid"));
        assertEquals("3", last("/v1/leaderboards/leaderboard/hierarchy").params.get("lid"));
        assertEquals("3", last("/v1/leaderboards/leaderboard/nearest").params.get("lsid"));

        // The response field is a string rather than an object, so the getter throws a formatting
        // error.
        host.server.override("/v1/leaderboards/leaderboard", "{\"meta\":{\"code\":200},\"response\":\"not a leaderboard\"}");
        assertThrows(Welvirix_ResponseFormatingErrorException.class, () -> Welvirix_ServiceController.getLeaderboardById(3));
    }

    @Test
    public void serverErrorsReachTheCaller() throws Exception {
        host.startActivity();
        // A wrong secret makes the server answer 401, which reaches the caller as
        // Welvirix_BadRequestException with the code and the server's text.
        Welvirix_Constants.setConsumerSecret("wrong");
        Exception refused = assertThrows(Welvirix_BadRequestException.class, () -> Welvirix_ServiceController.getLeaderboardById(3));
        assertEquals("Request code 401: Unauthorized [wrong consumer key or secret]", refused.getMessage());

        Welvirix_Constants.setConsumerSecret(WelvirixHost.SECRET);
        // With nothing listening, the call fails with Welvirix_HostNotReachableException.
        host.serverDown();
        assertThrows(Welvirix_HostNotReachableException.class, () -> Welvirix_ServiceController.getLeaderboardById(3));
    }

    @Test
    public void nicknameChangesOnlyWhenAvailable() throws Exception {
        host.startActivity();
        // Before any nickname is set, reading it throws.
        assertThrows(Welvirix_UserInfoNotAvailableException.class, Welvirix_ServiceController::getPlayerNickname);
        assertTrue(Welvirix_ServiceController.updateUserNickname("neo").isNicknameAvailable());
        assertEquals("neo", Welvirix_ServiceController.getPlayerNickname());

        // Another device claims trinity straight over HTTP, with the same credentials and a
        // different oudid.
        HttpURLConnection other = (HttpURLConnection) new URL(host.url + "/v1/user/nickname?ckey=" + WelvirixHost.KEY
                + "&csecret=" + WelvirixHost.SECRET + "&oudid=other-device&nick=trinity").openConnection();
        other.setRequestMethod("POST");
        assertEquals(200, other.getResponseCode());
        // The taken name is refused with trinity1 suggested, and the player keeps neo. The global
        // highscore is empty because no score was posted.
        Welvirix_NicknameResponse taken = Welvirix_ServiceController.updateUserNickname("trinity");
        assertFalse(taken.isNicknameAvailable());
        assertEquals("trinity1", taken.suggestedNickname);
        assertEquals("neo", Welvirix_ServiceController.getPlayerNickname());
        assertEquals(0, Welvirix_ServiceController.getPlayerGlobalHighscore().length());

        // Without a local player, both the nickname and the highscore reads throw
        // Welvirix_UserInfoNotAvailableException.
        Welvirix_Constants.localPlayer = null;
        assertThrows(Welvirix_UserInfoNotAvailableException.class, Welvirix_ServiceController::getPlayerNickname);
        assertThrows(Welvirix_UserInfoNotAvailableException.class, Welvirix_ServiceController::getPlayerGlobalHighscore);
    }

    @Test
    public void playerRankIsTheServersArray() throws Exception {
        host.startActivity();
        Welvirix_ServiceController.postScore(500, 3);
        // The rank is the server's array: one entry, player 1001 at rank 1 after the only score.
        JSONArray rank = Welvirix_ServiceController.getPlayerRank(3, 1);
        assertEquals(1, rank.length());
        assertEquals(1001, rank.getJSONObject(0).getInt("uid"));
        assertEquals(1, rank.getJSONObject(0).getInt("rank"));
    }

    @Test
    public void votesNameTheVoterByUidOrDevice() throws Exception {
        host.startActivity();
        // The first vote on board 4 is a first cast, and voting again changes the choice to blue.
        // The request names the voter by uid 1001, and client id 17 is the one the server was
        // built with.
        Welvirix_VoteResponse first = Welvirix_ServiceController.postVote(4, "red");
        assertTrue(first.isFirstCast());
        assertEquals(1001, first.getUserId());
        assertEquals(17, first.getClientId());
        assertEquals(1, first.getLeaderboardInfo().getJSONObject("votes").getInt("red"));
        assertFalse(Welvirix_ServiceController.postVote(4, "blue").isFirstCast());
        assertEquals("blue", Welvirix_ServiceController.getUserVote(4).getChoice());
        assertEquals("1001", last("/v1/leaderboards/voting/vote").params.get("uid"));

        // With no local player the vote carries no uid, and the server keys it by the oudid that
        // was sent.
        Welvirix_Constants.localPlayer = null;
        Welvirix_ServiceController.postVote(4, "green");
        LeaderboardServer.Request byDevice = last("/v1/leaderboards/voting/vote");
        assertNull(byDevice.params.get("uid"));
        assertEquals("green", host.server.vote(4, "oudid:" + byDevice.params.get("oudid")));
        assertEquals("green", Welvirix_ServiceController.getUserVote(4).getChoice());
    }

    @Test
    public void locationGoesWithTheCallsAndProviderChangesAreSent() throws Exception {
        // With both location permissions granted and GPS enabled, one simulated fix leads to a
        // single position/set request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.startActivity();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4);
        location.setLongitude(-3.7);
        location.setAccuracy(12.5f);
        location.setSpeed(2f);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        WelvirixHost.idle();
        assertEquals(1, host.server.requestsTo("/v1/base/position/set").size());

        // Later calls carry the latest fix: ll as 40.4,-3.7, hacc as 12.5 and speed as 2.0.
        Welvirix_ServiceController.getLeaderboardStructureRawDataById(3);
        LeaderboardServer.Request request = last("/v1/leaderboards/leaderboard/hierarchy");
        assertEquals("40.4,-3.7", request.params.get("ll"));
        assertEquals("12.5", request.params.get("hacc"));
        assertEquals("2.0", request.params.get("speed"));

        // Turning the provider off and on adds LOCATION_DISABLED then LOCATION_ENABLED after the
        // events already counted.
        int before = events().size();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WelvirixHost.idle();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WelvirixHost.idle();
        assertEquals(List.of("LOCATION_DISABLED", "LOCATION_ENABLED"), events().subList(before, events().size()));
    }

    @Test
    public void voteThatMissedTheServerIsSentAtNextStart() throws Exception {
        host.startActivity();
        // With the server down, the vote call throws and the server records no vote.
        host.serverDown();
        assertThrows(Welvirix_HostNotReachableException.class, () -> Welvirix_ServiceController.postVote(4, "red"));
        assertNull(host.server.vote(4, "uid:1001"));

        host.serverUp();
        // Restarting the service delivers the held vote, so the server now shows red for uid 1001.
        Welvirix_ServiceController.restartService(Welvirix_Constants.RunningSource.NATIVE);
        assertEquals("red", host.server.vote(4, "uid:1001"));
    }
}
