package com.dalsavia.games.TTRAdReferer;

import android.app.Activity;

/**
 * Receives the events that the offer wall's page sends through TTRJSLinker.
 */
interface TTRUiEventHandler {
    void onTTREvent(String gameId, String bsbId, Activity activity, Integer targetScore);
}
