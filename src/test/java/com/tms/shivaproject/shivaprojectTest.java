/*
 * Runs the game activity under GameHost and checks what it wires up. These are the notice service
 * started at launch, owned store packs consumed, a pokkt reward receiver that lives until destroy,
 * and the co-op bridge reporting to the game. The buy flow must provide an orb pack only for a
 * paid reply whose payload matches the request. Results are read from PlayStore, shivaproject's
 * static lists and InMobiAnalytics.
 */
package com.tms.shivaproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.inmobi.analytics.InMobiAnalytics;
import com.tms.shivaproject.coop.CoopBridge;
import com.tms.shivaproject.gplay.utils.Purchase;

import standin.GameServer;
import standin.PlayStore;

@RunWith(RobolectricTestRunner.class)
public class shivaprojectTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void pokkt(String coins) {
        // Builds the reward broadcast the game listens for, with coin_status 1 and the given
        // coins; idle lets the receiver run before asserting.
        Intent reward = new Intent("pokkt_receiver");
        reward.putExtra("coin_status", "1");
        reward.putExtra("coins", coins);
        host.app.sendBroadcast(reward);
        GameHost.idle();
    }

    @Test
    public void startSetsTheNoticeServiceGoingConsumesOwnedPacksAndCreditsPokktCoinsUntilDestroyed() throws Exception {
        // A pack owned from an earlier purchase is expected to be consumed at launch, leaving
        // nothing owned.
        PlayStore.owned.put("sku_orb_pack2", new Purchase(PlayStore.purchaseData("sku_orb_pack2", "earlier")));
        ActivityController<shivaproject> game = host.start();
        // Launch is expected to start RefreshTokenService before any other service.
        assertEquals(RefreshTokenService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertEquals(List.of("sku_orb_pack2"), PlayStore.consumed);
        assertTrue(PlayStore.owned.isEmpty());

        pokkt("50");
        assertEquals(50, shivaproject.pokktCoins);
        // After destroy the receiver is gone, so the second broadcast of 20 leaves the total at
        // 50.
        game.pause().stop().destroy();
        pokkt("20");
        assertEquals(50, shivaproject.pokktCoins);
    }

    @Test
    public void coopStartsWithTheGamesActivityAndReportsToTheGame() throws Exception {
        Activity game = host.start().get();
        File config = new File(game.getFilesDir(), "coop.json");
        File plist = new File(game.getFilesDir(), "coop.plist");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        Files.write(config.toPath(), new JSONObject().put("Id", "9")
                .put("StartDate", LocalDate.now().minusDays(1).format(day))
                .put("EndDate", LocalDate.now().plusDays(1).format(day)).toString().getBytes("UTF-8"));
        Files.write(plist.toPath(), new byte[] { 1 });
        GameServer.store.put("GT_2_666.9", "100");
        // The co-op bridge is started with the game's own activity and the config and plist just
        // written, so its callbacks land in coopResults.
        shivaproject.initCoop(config.getPath(), plist.getPath(), new File(game.getFilesDir(), "coop.png").getPath());
        CoopBridge.updateScore(4);
        assertEquals(List.of("STORE_CAS_WRITE_OK"), shivaproject.coopResults);
        // Adding 4 to the server's 100 gives 104.
        assertEquals("104", GameServer.store.get("GT_2_666.9"));
    }

    /** The store's buy screen for the pack the game asked for, answered as the host says. */
    private void buy(Activity game, String sku, int result, boolean rightPayload) throws Exception {
        // buyItem starts the store's buy activity for a result. The reply is a paid intent with
        // the request's own payload or a wrong one, or no intent when cancelled.
        shivaproject.buyItem(sku);
        ShadowActivity.IntentForResult flow = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PlayStore.ACTION_BUY, flow.intent.getAction());
        String payload = flow.intent.getStringExtra(PlayStore.EXTRA_PAYLOAD);
        Intent answer = result == Activity.RESULT_OK
                ? PlayStore.paid(flow.intent.getStringExtra(PlayStore.EXTRA_SKU), rightPayload ? payload : "forged") : null;
        shadowOf(game).receiveResult(flow.intent, result, answer);
        GameHost.idle();
    }

    @Test
    public void orbPackIsProvidedOnlyWhenPaidWithItsPayload() throws Exception {
        Activity game = host.start().get();
        buy(game, "SKU_MAN_001", Activity.RESULT_CANCELED, true);
        assertTrue(shivaproject.consumedPacks.isEmpty());
        assertTrue(PlayStore.consumed.isEmpty());

        buy(game, "SKU_MAN_001", Activity.RESULT_OK, false);
        // A paid reply with the wrong payload provides nothing, and the pack stays owned; owned is
        // cleared before the next purchase.
        assertTrue(shivaproject.consumedPacks.isEmpty());
        assertTrue(PlayStore.owned.containsKey("sku_orb_pack1"));
        PlayStore.owned.clear();

        // With the right payload the pack is consumed at the store, recorded as provided and
        // logged as ORBS_BOUGHT, while InMobi hears nothing yet.
        buy(game, "SKU_MAN_001", Activity.RESULT_OK, true);
        assertEquals(List.of("SKU_MAN_001"), shivaproject.consumedPacks);
        assertEquals(List.of("sku_orb_pack1"), PlayStore.consumed);
        assertTrue(shivaproject.analytics.contains("ORBS_BOUGHT Orb_Packages=SKU_MAN_001"));
        assertTrue(InMobiAnalytics.acquired.isEmpty());

        // Once the referrer preference reads FromInMobi, a purchase is also reported to
        // InMobiAnalytics as an acquisition.
        game.getSharedPreferences("PREFS_REFERENCE", 0).edit().putString("PREFS_REFERENCE", "FromInMobi").commit();
        buy(game, "SKU_MAN_003", Activity.RESULT_OK, true);
        assertEquals(List.of("SKU_MAN_001", "SKU_MAN_003"), shivaproject.consumedPacks);
        assertEquals(List.of("SKU_MAN_003 CONSUMABLE x1 1.0 USD"), InMobiAnalytics.acquired);
    }
}
