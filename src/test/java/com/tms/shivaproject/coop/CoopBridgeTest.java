/*
 * Runs the co-op tournament bridge against a FileServer serving its config, plist and sprite, and
 * against GameServer's key store. setUp rebuilds the bridge's static state and saves the user's
 * bsbkey, then points the config URL property at the file server. init hands the bridge this test
 * as its callbacks object, so results and error codes collect in heard in arrival order. Tests
 * then read progress from the bridge, the server store and the localCache preferences.
 */
package com.tms.shivaproject.coop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.dalsavia.games.client.model.KeyValueModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.FileServer;
import standin.GameServer;

/**
 * The co-op tournament as the game runs it: its activity, the files it keeps under its files
 * directory, and a callbacks object. Each test starts from a new process's state.
 */
@RunWith(RobolectricTestRunner.class)
public class CoopBridgeTest implements CoopCompareNSetCallbacks {

    /**
     * Dates in the config are written as day-month-year with dashes, e.g. 05-03-2024.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String TOURNAMENT = "GT_2_666.7";

    private final List<String> heard = new ArrayList<String>();
    private final FileServer files = new FileServer();
    private Activity activity;
    private File config, plist, sprite;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run at once on the calling thread, so every fetch or server write has
        // finished when init or updateScore returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // CoopBridge and CoopUser keep their state in static fields that outlive one test. Their
        // readiness flags, cached server value and user instance are written back by reflection;
        // otherwise values from an earlier test would carry over.
        for (String field : new String[] { "isFileReady", "localFileReady" })
            set(CoopBridge.class, field, false);
        set(CoopBridge.class, "valueOnServer", null);
        set(CoopUser.class, "instance", null);
        CoopConfig.instance = null;
        GameServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bsbkey saved here is the user id that shows up in the per-user server key checked
        // after updateScore.
        activity.getSharedPreferences("PREFS_REFERENCE", 0).edit().putString("bsbkey", "bsb-1001").commit();
        config = new File(activity.getFilesDir(), "coop.json");
        plist = new File(activity.getFilesDir(), "coop.plist");
        sprite = new File(activity.getFilesDir(), "coop.png");
        // The file server's address is only known once it starts, so the property is set last.
        System.setProperty("coop.config.url", files.start() + "/Coop/CG_1.8.3.json");
    }

    @After
    public void tearDown() {
        files.stop();
        System.clearProperty("coop.config.url");
    }

    /**
     * Writes a static field, private or not, so the fields are reset without any setter.
     */
    private static void set(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static String configJson(LocalDate start, LocalDate end) throws Exception {
        // The plist and sprite URLs are made by swapping the file name in the config URL, so all
        // three are fetched from the same FileServer.
        return new JSONObject().put("Id", "7").put("TaskType", "ORBS").put("TaskQuantity", "1000").put("StartDate", start.format(DAY))
                .put("EndDate", end.format(DAY)).put("PlistUrl", System.getProperty("coop.config.url").replace("CG_1.8.3.json", "coop.plist"))
                .put("SpriteUrl", System.getProperty("coop.config.url").replace("CG_1.8.3.json", "coop.png")).toString();
    }

    private void init() {
        CoopBridge.init(activity, this, config.getPath(), plist.getPath(), sprite.getPath());
    }

    /** The game's files of an earlier run, and its cached progress. */
    private void earlierRun(LocalDate start, LocalDate end) throws Exception {
        // A config and plist kept on disk, 12 units of the user's progress, 5 units never sent,
        // and a server total of 40.
        Files.write(config.toPath(), configJson(start, end).getBytes(StandardCharsets.UTF_8));
        Files.write(plist.toPath(), "<plist/>".getBytes(StandardCharsets.UTF_8));
        activity.getSharedPreferences("localCache", 0).edit().putString("UserData", "12").putString("UnUpdatedDataOfUser", "5").commit();
        GameServer.store.put(TOURNAMENT, "40");
    }

    /**
     * Both callbacks append to heard, so a test can check the order of successes and failures as
     * one list.
     */
    @Override
    public void onSucess(KeyValueModel model) {
        heard.add(model.getResult());
    }

    @Override
    public void onFailure(errorCode code) {
        heard.add(code.name());
    }

    @Test
    public void initReadsTheKeptConfigAndAddsUnsentProgressToTheServersTotal() throws Exception {
        LocalDate today = LocalDate.now();
        earlierRun(today.minusDays(1), today.plusDays(10));
        init();
        assertTrue(CoopBridge.isCoopConfigReady());
        assertTrue(CoopBridge.isCoopPresent());
        assertEquals("7", CoopConfig.getInstance().getId());
        // Game progress is the server's 40 plus the 5 unsent units, 45. User progress is the
        // cached 12, and getEndDate counts the 10 days left to the end date.
        assertEquals(45, CoopBridge.getGameProgress());
        assertEquals(12, CoopBridge.getUserProgress());
        assertEquals(10, CoopBridge.getEndDate());
    }

    @Test
    public void tournamentIsPresentFromItsFirstToItsLastDayAndDaysLeftCrossTheYearEnd() throws Exception {
        LocalDate today = LocalDate.now();
        // The tournament counts as present on its start day and on its end day, but not a day
        // before it starts or a day after it ends.
        CoopConfigBuilder.buildCoopCofigFromString(configJson(today, today.plusDays(3)));
        assertTrue(CoopBridge.isCoopPresent());
        CoopConfigBuilder.buildCoopCofigFromString(configJson(today.minusDays(3), today));
        assertTrue(CoopBridge.isCoopPresent());
        CoopConfigBuilder.buildCoopCofigFromString(configJson(today.plusDays(1), today.plusDays(3)));
        assertFalse(CoopBridge.isCoopPresent());
        CoopConfigBuilder.buildCoopCofigFromString(configJson(today.minusDays(3), today.minusDays(1)));
        assertFalse(CoopBridge.isCoopPresent());
        // Days left are counted across the year end. For example, from 28 December to 10 January
        // is 13 days, the same as ChronoUnit gives.
        LocalDate nextYear = LocalDate.of(today.getYear() + 1, 1, 10);
        CoopConfigBuilder.buildCoopCofigFromString(configJson(today.minusDays(3), nextYear));
        assertTrue(CoopBridge.isCoopPresent());
        assertEquals(ChronoUnit.DAYS.between(today, nextYear), CoopBridge.getEndDate());
    }

    @Test
    public void initWithoutFilesFetchesConfigPlistAndSprite() throws Exception {
        LocalDate today = LocalDate.now();
        String json = configJson(today.minusDays(1), today.plusDays(5));
        files.files.put("/Coop/CG_1.8.3.json", json.getBytes(StandardCharsets.UTF_8));
        files.files.put("/Coop/coop.plist", "<plist/>".getBytes(StandardCharsets.UTF_8));
        // The sprite body is checked only to arrive byte for byte at the sprite path.
        files.files.put("/Coop/coop.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        GameServer.store.put(TOURNAMENT, "40");
        init();
        assertTrue(CoopBridge.isCoopConfigReady());
        // With no local cache, game progress is the server's 40 with nothing unsent added.
        assertEquals(40, CoopBridge.getGameProgress());
        assertEquals("7", new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getString("Id"));
        assertEquals("<plist/>", new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Files.readAllBytes(sprite.toPath()));
    }

    @Test
    public void configIsNotReadyWhenItsSpriteCannotBeFetched() throws Exception {
        LocalDate today = LocalDate.now();
        files.files.put("/Coop/CG_1.8.3.json", configJson(today.minusDays(1), today.plusDays(5)).getBytes(StandardCharsets.UTF_8));
        files.files.put("/Coop/coop.plist", "<plist/>".getBytes(StandardCharsets.UTF_8));
        init();
        // The config is parsed and present, but no sprite is served, so the bridge never reports
        // it ready.
        assertTrue(CoopConfig.getInstance().isPresent());
        assertFalse(CoopBridge.isCoopConfigReady());
    }

    @Test
    public void initWithoutFilesOrServerConfigHasNoTournament() {
        init();
        assertFalse(CoopConfig.getInstance().isPresent());
        assertFalse(CoopBridge.isCoopConfigReady());
        // Nothing is served at the config URL, so no tournament exists and no config file is
        // written.
        assertFalse(config.exists());
    }

    private SharedPreferences cache() {
        return activity.getSharedPreferences("localCache", 0);
    }

    @Test
    public void updateScoreAddsTheUnsentProgressToTheServersTotal() throws Exception {
        LocalDate today = LocalDate.now();
        earlierRun(today.minusDays(1), today.plusDays(10));
        init();
        // The hook runs just before the compare-and-set write, so the recorded 15/48 shows local
        // progress is already raised when the write is tried.
        GameServer.beforeCompareAndSet = () -> heard.add(CoopBridge.getUserProgress() + "/" + CoopBridge.getGameProgress());
        CoopBridge.updateScore(3);
        // User progress is 12 + 3 = 15 and game progress 40 + 5 + 3 = 48. After the write
        // succeeds, the unsent count is cleared to 0 and the cache holds the new totals.
        assertEquals(15, CoopBridge.getUserProgress());
        assertEquals(48, CoopBridge.getGameProgress());
        assertEquals("48", GameServer.store.get(TOURNAMENT));
        assertEquals("15", GameServer.store.get("GU_2_bsb-1001.7"));
        assertEquals(List.of("15/48", "STORE_CAS_WRITE_OK"), heard);
        assertEquals("0", cache().getString("UnUpdatedDataOfUser", null));
        assertEquals("48", cache().getString("TournamentDataServer", null));
        assertEquals("15", cache().getString("UserData", null));
    }

    @Test
    public void refusedOrOfflineUpdateKeepsTheProgressUnsent() throws Exception {
        LocalDate today = LocalDate.now();
        earlierRun(today.minusDays(1), today.plusDays(10));
        init();
        // The hook raises the server total to 60 before the compare-and-set, so the expected 40 no
        // longer matches and the write is refused.
        GameServer.beforeCompareAndSet = () -> GameServer.store.put(TOURNAMENT, "60");
        CoopBridge.updateScore(3);
        assertEquals(List.of("Compare_setFail"), heard);
        // The refused 3 join the unsent 5, so 8 stay unsent; the server keeps 60.
        assertEquals("8", cache().getString("UnUpdatedDataOfUser", null));
        assertEquals("60", GameServer.store.get(TOURNAMENT));

        GameServer.beforeCompareAndSet = null;
        // With no active network the update fails with No_Internet without writing, and the unsent
        // count grows from 8 to 10.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CoopBridge.updateScore(2);
        assertEquals(List.of("Compare_setFail", "No_Internet"), heard);
        assertEquals("10", cache().getString("UnUpdatedDataOfUser", null));
        assertEquals("60", GameServer.store.get(TOURNAMENT));
    }

    @Test
    public void resetDataClearsTheUsersProgressAndALaterInitKeepsItCleared() throws Exception {
        LocalDate today = LocalDate.now();
        earlierRun(today.minusDays(1), today.plusDays(10));
        init();
        // resetData zeroes both the user's progress and the unsent count.
        CoopBridge.resetData();
        assertEquals(0, CoopBridge.getUserProgress());
        assertEquals("0", cache().getString("UnUpdatedDataOfUser", null));
        set(CoopUser.class, "instance", null);
        init();
        assertEquals(0, CoopBridge.getUserProgress());
        // After a new init the user stays at 0, and game progress is the server's 40 with no
        // unsent units added.
        assertEquals(40, CoopBridge.getGameProgress());
    }
}
