/*
 * Checks PokktCallBackReceiver under Robolectric. The test registers the receiver with a listener
 * that records each coin amount in received, and confirms the registration is guarded by a
 * broadcast permission. It then sends "pokkt_receiver" broadcasts through send. A success status
 * should pass the coin count on, a failure should pass -1 and show a toast, and nothing should
 * arrive after unregistering.
 */
package com.tms.PokktUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PokktCallBackReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> received = new ArrayList<Integer>();

    private void send(String status, String coins, String message) {
        Intent intent = new Intent("pokkt_receiver");
        intent.putExtra("coin_status", status);
        intent.putExtra("coins", coins);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
        // The receiver runs on the main looper, so without this idle the assertions would run
        // before delivery and see nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardReachesListenerAndFailureShowsToast() {
        PokktCallBackReceiver.registerBroadcastReceiver(context, received::add);
        String permission = "not registered";
        // Searches the application's registered receivers for the static
        // PokktCallBackReceiver.receiver. If it was never registered, the placeholder text stays
        // and the assertion fails showing it.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (registered.broadcastReceiver == PokktCallBackReceiver.receiver)
                permission = registered.broadcastPermission;
        assertEquals("only senders with the app's signature permission", "com.dalsavia.games.shiva.permission.POKKT_REWARD", permission);

        send("1", "50", null);
        assertEquals(List.of(50), received);

        send("0", null, "no fill");
        assertEquals(List.of(50, -1), received);
        assertEquals("Request Failed. Error :no fill", ShadowToast.getTextOfLatestToast());

        PokktCallBackReceiver.unregisterBroadcastReceiver(context);
        send("1", "20", null);
        assertEquals(List.of(50, -1), received);
    }
}
