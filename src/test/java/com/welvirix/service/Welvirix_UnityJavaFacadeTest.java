/*
 * Drives Welvirix_UnityJavaFacade.invokeJava the way Unity calls it, by method name and a list of
 * arguments, and checks the JSON arrays sent back through UnityPlayer. Each test starts from a new
 * WelvirixHost and a Robolectric activity set as UnityPlayer.currentActivity, and the host is
 * closed afterwards. The invoke helper clears the recorded messages, calls the facade, idles the
 * host and returns only the payloads. The tests cover three cases: an inactive service that
 * answers with failures or stays silent, an active one after initService that answers with the
 * controller's own results, and the switching done by stopService and pauseService.
 */
package com.welvirix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.welvirix.WelvirixHost;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LeaderboardServer;

@RunWith(RobolectricTestRunner.class)
public class Welvirix_UnityJavaFacadeTest {

    private WelvirixHost host;

    @Before
    public void setUp() throws Exception {
        host = new WelvirixHost();
        // The show calls start Welvirix_View from this activity, and the active test reads the
        // started intent back from it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Calls the facade as Unity does and gives the messages it sent back, without the target. */
    private static List<String> invoke(String name, Object... params) {
        // Clearing first means the returned list holds only what this one call sent.
        UnityPlayer.messages.clear();
        // invokeJava takes an ArrayList, so the varargs are copied into one; with no params the
        // list is empty.
        Welvirix_UnityJavaFacade.invokeJava(name, new ArrayList<Object>(Arrays.asList(params)));
        // The host is idled before the recorded messages are read.
        WelvirixHost.idle();
        List<String> sent = new ArrayList<String>();
        for (String message : UnityPlayer.messages)
            sent.add(message.replace("GPCNativeUnityManager/HandleMessage/", ""));
        return sent;
    }

    @Test
    public void inactiveServiceRepliesThatItIsNotActive() {
        // The failure texts are not all alike: only getNickname's ends with a period.
        // updateNickname echoes the requested "neo" and getRank echoes 3 and 5, while postScore
        // gives -1 in place of both its id and its score.
        assertEquals(List.of("[\"getNickname:\",false,\"\",\"Welvirix service is not active.\"]"), invoke("getNickname"));
        assertEquals(List.of("[\"getHighscore:\",false,[],\"Welvirix service is not active\"]"), invoke("getHighscore"));
        assertEquals(List.of("[\"onWelvirixServiceStatusGet:\",false]"), invoke("isWelvirixServiceActive"));
        assertEquals(List.of("[\"updateNickname:\",false,\"\",false,\"neo\",\"Welvirix service is not active\"]"), invoke("updateNickname", "neo"));
        assertEquals(List.of("[\"postScore:\",-1,false,-1,\"Welvirix service is not active\"]"), invoke("postScore", 3, 500));
        assertEquals(List.of("[\"getRank:\",false,3,5,\"Welvirix service is not active\"]"), invoke("getRank", 3, 5));
        assertEquals(List.of("[\"postVote:\",false,\"Welvirix service is not active\"]"), invoke("postVote", "red", 4));
        assertEquals(List.of("[\"getUserVote:\",false,\"Welvirix service is not active\"]"), invoke("getUserVote", 4));
        // While inactive, the show calls, the two leaderboard reads, postUserEvent and an unknown
        // method name send nothing at all.
        assertEquals(List.of(), invoke("showLeaderboard", 3, 3));
        assertEquals(List.of(), invoke("showVotingLeaderboard", -1, 4));
        assertEquals(List.of(), invoke("getLeaderboardById", 3));
        assertEquals(List.of(), invoke("getStructureLeaderboardsById", 3, 3));
        assertEquals(List.of(), invoke("postUserEvent", "level_up", "{}"));
        assertEquals(List.of(), invoke("noSuchMethod", 1));
        // None of the calls above reached the server.
        assertTrue(host.server.requests.isEmpty());
    }

    @Test
    public void activeServiceRepliesWithTheResults() throws Exception {
        assertEquals(List.of("[\"onServiceInitialized:\",true]"), invoke("initService"));
        assertEquals(Welvirix_Constants.RunningSource.UNITY, Welvirix_Constants.getRunningSource());
        assertEquals(List.of(), invoke("setUnityPluginVersion", "2.0"));
        // The plugin version set just before, "2.0", sits between "GPC" and "Android_1.01.08".
        assertEquals("GPC/2.0/Android_1.01.08", Welvirix_Constants.getClientVersion());

        // The facade takes the leaderboard id first and the score second (3, 500), and the reply
        // repeats them in that order around the success flag. Welvirix_ServiceController.postScore
        // takes them the other way round.
        assertEquals(List.of("[\"postScore:\",3,true,500,\"done\"]"), invoke("postScore", 3, 500));
        // The expected data is read from the controller itself, so this checks that the facade
        // passes the controller's result through unchanged.
        assertEquals(List.of("[\"getLeaderboardById:\",true," + Welvirix_ServiceController.getLeaderboardById(3) + ",\"\"]"),
                invoke("getLeaderboardById", 3));
        // The first argument, -1, is not what picks the data: the expected value is the
        // controller's structure for schema id 3, the second argument.
        assertEquals(List.of("[\"getStructureLeaderboardsById:\",true,"
                + Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(3) + ",\"\"]"),
                invoke("getStructureLeaderboardsById", -1, 3));
        // The reply carries "none" and then "neo", and the getNickname below reads "neo" back, so
        // the update is kept.
        assertEquals(List.of("[\"updateNickname:\",true,\"none\",true,\"neo\",\"\"]"), invoke("updateNickname", "neo"));
        assertEquals(List.of("[\"getNickname:\",true,\"neo\",\"\"]"), invoke("getNickname"));
        assertEquals(List.of("[\"getHighscore:\",true," + Welvirix_ServiceController.getPlayerGlobalHighscore() + ",\"\"]"),
                invoke("getHighscore"));
        assertEquals(List.of("[\"getRank:\",true,3," + Welvirix_ServiceController.getPlayerRank(3, 1) + ",\"\"]"), invoke("getRank", 3, 1));
        assertEquals(List.of("[\"postVote:\",true,\"red\",true,4,1001,17,{\"schemaId\":4,\"votes\":{\"red\":1}},\"done\"]"),
                invoke("postVote", "red", 4));
        // Reading the vote back gives the same option, numbers and tally as postVote, except that
        // the fourth element is false instead of true.
        assertEquals(List.of("[\"getUserVote:\",true,\"red\",false,4,1001,17,{\"schemaId\":4,\"votes\":{\"red\":1}},\"done\"]"),
                invoke("getUserVote", 4));
        assertEquals(List.of("[\"onWelvirixServiceStatusGet:\",true]"), invoke("isWelvirixServiceActive"));

        assertEquals(List.of("[\"postUserEvent:\",true,\"\"]"), invoke("postUserEvent", "level_up", "{\"coins\":5}"));
        List<LeaderboardServer.Request> events = host.server.requestsTo("/v1/track/event");
        // The last request sent to the event path is the one this postUserEvent made.
        JSONObject event = new JSONObject(events.get(events.size() - 1).body).getJSONObject("event");
        assertEquals("level_up", event.getString("name"));
        // The event data travels as a string holding JSON, so it is parsed a second time;
        // getDouble reads the integer 5 as 5.0.
        assertEquals(5.0, new JSONObject(event.getString("data")).getDouble("coins"), 0);

        assertEquals(List.of("[\"onDashboardPresented:\",true,\"done\"]"), invoke("showVotingLeaderboard", -1, 4));
        assertEquals(List.of("[\"onDashboardPresented:\",true,\"done\"]"), invoke("showLeaderboard", 3, 3));
        Intent shown = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        Activity view = Robolectric.buildActivity(Welvirix_View.class, shown).setup().get();
        WelvirixHost.idle();
        // Cleared so that only what closing the view sends is checked below.
        UnityPlayer.messages.clear();
        ViewGroup layout = (ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
        // The content's first child is the view's layout, and its second child (index 1) is the
        // close button.
        layout.getChildAt(1).performClick();
        assertTrue(view.isFinishing());
        // Opened through the facade, closing the view tells Unity onDashboardClosed. This is
        // compared against the raw messages, so the full prefix appears.
        assertEquals(List.of("GPCNativeUnityManager/HandleMessage/[\"onDashboardClosed:\",true,\"done\"]"), UnityPlayer.messages);
    }

    @Test
    public void stopAndPauseEndTheServiceAndPauseStartsIt() {
        assertEquals(List.of("[\"onServiceStopped:\",true]"), invoke("stopService"));
        // pauseService on a stopped service starts it again and replies as initService does. A
        // second pause stops it, so pause switches between the two states.
        assertEquals(List.of("[\"onServiceInitialized:\",true]"), invoke("pauseService"));
        assertTrue(Welvirix_ServiceController.isServiceActive());
        assertEquals(List.of("[\"onServiceStopped:\",true]"), invoke("pauseService"));
        assertEquals(List.of("[\"onServiceInitialized:\",true]"), invoke("initService"));
        assertEquals(List.of("[\"onServiceStopped:\",true]"), invoke("stopService"));
    }
}
