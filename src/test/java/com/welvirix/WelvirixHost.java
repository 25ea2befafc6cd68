/*
 * Make one per test before touching the SDK, and close it after. serverDown and serverUp switch
 * the SDK's target between a dead port and the running server.
 */
package com.welvirix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.service.Welvirix_Activity;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.LeaderboardServer;

/**
 * The host's part for the leaderboard SDK under Robolectric: the server stand-in, the setting
 * that points the SDK at it, and the host activity. The SDK keeps its state in static fields, so
 * each new host starts it from a clean state, as a new process would. Background tasks run at
 * once on the calling thread, so that each call has finished when it returns.
 */
public final class WelvirixHost {

    /**
     * The LeaderboardServer accepts only these credentials; tests pass them to initService and
     * expect a 401 for any other secret.
     */
    public static final String CLIENT_ID = "17", KEY = "example-consumer-key", SECRET = "example-consumer-secret";

    public final LeaderboardServer server = new LeaderboardServer(17, KEY, SECRET);
    public final String url;

    public WelvirixHost() throws IOException, ReflectiveOperationException {
        url = server.start();
        // The property can only point at the server after start has returned its URL.
        serverUp();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Welvirix_Constants.setServiceActive(false);
        Welvirix_Constants.cleanStackCall();
        Welvirix_Constants.localPlayer = null;
        Welvirix_Constants.setRunningSource(null);
        Welvirix_Constants.setContext(null);
        // lastKnownLocation is private and static, so it is cleared by reflection; otherwise a fix
        // from an earlier test could go out with the next call's parameters.
        Field location = Welvirix_ListenerManager.class.getDeclaredField("lastKnownLocation");
        location.setAccessible(true);
        location.set(null, null);
        UnityPlayer.messages.clear();
    }

    public void serverUp() {
        System.setProperty("welvirix.server.url", url);
    }

    /** Points the SDK at a port where nothing listens. */
    public void serverDown() throws IOException {
        // Binding port 0 takes a free port from the system. The socket closes at the end of the
        // try block, so nothing listens there and calls fail as host not reachable.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("welvirix.server.url", "http://127.0.0.1:" + free.getLocalPort());
        }
    }

    /** Launches the host activity: its onStart inits the service. */
    public ActivityController<Welvirix_Activity> startActivity() {
        ActivityController<Welvirix_Activity> controller = Robolectric.buildActivity(Welvirix_Activity.class).setup();
        // setup takes the activity through create, start and resume; idle then runs what those
        // callbacks posted to the main looper.
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() {
        server.stop();
        System.clearProperty("welvirix.server.url");
    }
}
