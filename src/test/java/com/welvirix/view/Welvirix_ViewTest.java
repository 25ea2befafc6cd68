/*
 * Checks Welvirix_View, the activity the show calls start, against the host's leaderboard server:
 * the page its web view loads, the copy it caches, its fallbacks and its close button. setUp
 * starts a host activity and posts one score and one vote, so that both kinds of page have an
 * entry. open() takes the intent the host activity started, builds the view from it, idles the
 * host and returns what the web view was last loaded with. Each screen test loads three times:
 * first from the server, then with the server down from the cached copy in shared preferences,
 * then with that entry removed from the error page in the app's assets.
 */
package com.welvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.welvirix.WelvirixHost;
import com.welvirix.service.Welvirix_ServiceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Welvirix_ViewTest {

    private WelvirixHost host;
    private Activity hostActivity;

    @Before
    public void setUp() throws Exception {
        host = new WelvirixHost();
        hostActivity = host.startActivity().get();
        // The controller takes the score before the leaderboard id: this posts 500 to leaderboard
        // 3, which the page then shows as "null 500.0".
        Welvirix_ServiceController.postScore(500, 3);
        // One vote for "red" on schema 4, shown on the voting page as "red 1".
        Welvirix_ServiceController.postVote(4, "red");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Kept by open() so that the close test can drive the view's lifecycle afterwards.
     */
    private ActivityController<Welvirix_View> view;

    /** Opens the view the last show call asked for and gives what its web view was loaded with. */
    private ShadowWebView.LoadDataWithBaseURL open() {
        Intent intent = shadowOf(hostActivity).getNextStartedActivity();
        assertEquals(Welvirix_View.class.getName(), intent.getComponent().getClassName());
        view = Robolectric.buildActivity(Welvirix_View.class, intent).setup();
        WelvirixHost.idle();
        // The test shares the view's package, so it can read mWebView directly.
        return shadowOf(view.get().mWebView).getLastLoadDataWithBaseURL();
    }

    private void fallsBackToCacheThenErrorPage(Runnable show) throws Exception {
        // The server goes down before the show call, so the page must come from the copy cached by
        // the earlier successful load.
        host.serverDown();
        show.run();
        ShadowWebView.LoadDataWithBaseURL cached = open();
        assertTrue(cached.data, cached.data.contains("<h1>"));

        // Mode 0 is MODE_PRIVATE. commit writes the removal synchronously, so the next show finds
        // no cached page and falls through to the error page.
        hostActivity.getSharedPreferences("WelvirixSharedPreferences", 0).edit().remove("CACHEHTMLKEY").commit();
        show.run();
        ShadowWebView.LoadDataWithBaseURL error = open();
        // The base URL points at the bundled asset folder, so relative references in the error
        // page resolve there.
        assertEquals("file:///android_asset/welvirix_www/", error.baseUrl);
        assertTrue(error.data.contains("Leaderboard not available"));
    }

    @Test
    public void leaderboardScreenShowsServerPageThenCacheThenErrorPage() throws Exception {
        Welvirix_ServiceController.showLeaderboard(3, 3);
        ShadowWebView.LoadDataWithBaseURL page = open();
        assertEquals(host.url, page.baseUrl);
        assertEquals("3", host.server.requestsTo("/v1/leaderboards/leaderboard/hierarchy").get(0).params.get("lid"));
        assertTrue(page.data.contains("<h1>Leaderboard 3</h1><ol><li>null 500.0</li>"));
        // The exact page that was loaded is what gets cached under CACHEHTMLKEY.
        assertEquals(page.data, hostActivity.getSharedPreferences("WelvirixSharedPreferences", 0).getString("CACHEHTMLKEY", ""));

        fallsBackToCacheThenErrorPage(() -> Welvirix_ServiceController.showLeaderboard(3, 3));
    }

    @Test
    public void votingScreenShowsServerPageThenCacheThenErrorPage() throws Exception {
        Welvirix_ServiceController.showVotingLeaderboard(4);
        ShadowWebView.LoadDataWithBaseURL page = open();
        assertTrue(page.data.contains("<h1>Voting leaderboard 4</h1><ol><li>red 1</li>"));
        // The voting page asks a different path and passes the schema as lsid, where the
        // leaderboard page passes lid.
        assertEquals("4", host.server.requestsTo("/v1/leaderboards/voting/nearest").get(0).params.get("lsid"));

        fallsBackToCacheThenErrorPage(() -> Welvirix_ServiceController.showVotingLeaderboard(4));
    }

    @Test
    public void closeButtonFinishesTheViewWithoutTellingUnityAndItsWebViewIsDestroyedWithIt() {
        Welvirix_ServiceController.showLeaderboard(3);
        open();
        WebView webView = view.get().mWebView;
        ((ViewGroup) webView.getParent()).getChildAt(1).performClick();
        assertTrue(view.get().isFinishing());
        // Opened through the controller rather than the facade, closing the view sends nothing to
        // Unity, unlike the facade test where it sends onDashboardClosed.
        assertTrue(UnityPlayer.messages.isEmpty());
        // The web view reference was taken before the view is torn down, so it can still be
        // checked once the activity is destroyed.
        view.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
