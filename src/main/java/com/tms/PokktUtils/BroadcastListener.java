/*
 * Callback for reward results: the coins earned, or -1 on failure.
 */
package com.tms.PokktUtils;

public interface BroadcastListener {
    void onBroadcastReceive(int coins);
}
