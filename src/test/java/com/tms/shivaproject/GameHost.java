/*
 * Each test constructs a GameHost in setUp and closes it in tearDown. Between those, start
 * launches shivaproject and idle is called after anything that posts to the main looper. The
 * constructor resets every static field and singleton that the game and the GameServer, PlayStore
 * and SocialGraph classes keep. It also fixes the Android id and the package signature that code
 * reads, and starts the file server whose URL the tests use for friends' pictures.
 */
package com.tms.shivaproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.dalsavia.games.TTRAdReferer.TTRAdRefererSingleton;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.analytics.androidsdk.IMAdTracker;
import com.tms.shivaproject.gplay.GPlayPayments;
import com.wordnik.swagger.NetworkHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.FileServer;
import standin.GameServer;
import standin.PlayStore;
import standin.SocialGraph;

/**
 * The host's part for the game under Robolectric: the device (its Android id, the app's store
 * signature), the stand-ins started clean, the file server, and the launch of the game's activity.
 * The game keeps its state in static fields, so each host starts it as a new process would.
 * Background tasks run at once on the calling thread.
 */
final class GameHost {

    static final String ANDROID_ID = "9a8b7c6d5e4f3a2b";

    final Application app = RuntimeEnvironment.getApplication();
    final FileServer files = new FileServer();
    final String filesUrl;

    GameHost() throws IOException, ReflectiveOperationException {
        // AsyncTask work then runs on the calling thread, so a task's result is ready by the
        // following idle. This is set before start launches the activity, so tasks started during
        // launch run this way too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Replaces the package's recorded signatures, so any code that reads the app's signature
        // sees this single value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("3082019e30820107a0030201020204") };
        filesUrl = files.start();
        PlayStore.reset();
        GameServer.reset();
        SocialGraph.reset();
        InMobiAnalytics.acquired.clear();
        IMAdTracker.getInstance().referrers.clear();
        CampaignTrackingReceiver.campaigns.clear();
        NetworkHandler.built.clear();
        // Static fields live as long as the JVM, not one test. Each one is set back to its
        // starting value here; a field left out would carry one test's results into the next.
        GPlayPayments.mGoogleBillingHelper = null;
        shivaproject.skuid = null;
        shivaproject.giftUsernames = new ArrayList<String>();
        shivaproject.giftFids = new ArrayList<String>();
        shivaproject.giftsFriends = new int[8];
        shivaproject.InAppfids = null;
        shivaproject.pokktCoins = 0;
        shivaproject.sentGiftUsernames = null;
        shivaproject.consumedPacks.clear();
        shivaproject.giftImages.clear();
        shivaproject.analytics.clear();
        shivaproject.coopResults.clear();
        // Nulls each class's private static instance field by reflection, so these singletons are
        // built again instead of being reused from an earlier test.
        for (Class<?> singleton : new Class<?>[] { ShivaUser.class, TTRAdRefererSingleton.class }) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Launches the game: shivaproject created and resumed. */
    ActivityController<shivaproject> start() {
        // setup drives the activity through create, start, postCreate, resume and visible. The
        // idle then runs whatever those callbacks posted to the main looper.
        ActivityController<shivaproject> game = Robolectric.buildActivity(shivaproject.class).setup();
        idle();
        return game;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops the file server that the constructor started; without this it keeps running after the
     * test.
     */
    void close() {
        files.stop();
    }
}
