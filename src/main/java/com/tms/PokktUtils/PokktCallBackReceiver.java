/*
 * Listens for "pokkt_receiver" broadcasts that report a reward outcome and passes the coin count
 * to one BroadcastListener held in a static field. registerBroadcastReceiver must run first. It
 * stores the listener and the receiver instance in static fields, which onReceive and
 * unregisterBroadcastReceiver then use.
 */
package com.tms.PokktUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

public class PokktCallBackReceiver extends BroadcastReceiver {

    /**
     * Set by registerBroadcastReceiver. If unregistering happens before any register, null is
     * passed to unregisterReceiver, and any exception that raises is only printed.
     */
    static PokktCallBackReceiver receiver;
    static BroadcastListener mListener;
    /**
     * The context given at registration. It is used for the failure toast and for removing the
     * sticky broadcast, instead of the context passed to onReceive.
     */
    Context mContext;

    /**
     * Constructor
     *
     * @param context The context of the app.
     */
    public PokktCallBackReceiver(Context context) {
        this.mContext = context;
    }

    /**
     * Will register the Intent Receiver. Only senders holding the app's signature permission
     * POKKT_REWARD (this app's Pokkt SDK) reach it.
     *
     * @param context  The context of the App.
     * @param listener The Listener object which will be having logic to perform after reward receiving.
     */
    public static void registerBroadcastReceiver(Context context, BroadcastListener listener) {
        try {
            mListener = listener;
            IntentFilter filter = new IntentFilter("pokkt_receiver");
            receiver = new PokktCallBackReceiver(context);
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.POKKT_REWARD", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Will unregister the Intent Receiver.
     *
     * @param context The context of the App.
     */
    public static void unregisterBroadcastReceiver(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on intents that have extras and the "pokkt_receiver" action. A coin_status of "1"
     * passes the parsed coins, so coins "50" gives 50; any other status shows the message as a
     * toast and passes -1. Every exception is swallowed, such as a missing status, non-numeric
     * coins or no listener, and one thrown before the last step leaves the sticky broadcast in
     * place.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getExtras() != null) {
                if (intent.getAction().equals("pokkt_receiver")) {
                    Bundle b = intent.getExtras();
                    String res = b.getString("coin_status");
                    String coins = b.getString("coins");
                    b.getString("transaction_id");
                    String message = b.getString("message");
                    if (res.equals("1")) {
                        mListener.onBroadcastReceive(Integer.parseInt(coins));
                    } else {
                        Toast.makeText(mContext, "Request Failed. Error :" + message, Toast.LENGTH_LONG)
                                .show();
                        mListener.onBroadcastReceive(-1);
                    }
                    mContext.removeStickyBroadcast(intent);
                }
            }

        } catch (Exception e) {
        }
    }
}
