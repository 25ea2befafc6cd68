/*
 * Stand-in for the maker's social library's network check (com.dalsavia.games.social.util), a
 * working replacement: asks the ConnectivityManager whether a network is connected.
 */
package com.dalsavia.games.social.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnection {

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }
}
