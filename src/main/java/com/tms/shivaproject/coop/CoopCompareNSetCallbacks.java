package com.tms.shivaproject.coop;

import com.dalsavia.games.client.model.KeyValueModel;

/**
 * Told how a score update reached the server.
 */
public interface CoopCompareNSetCallbacks {

	/** The player's unsent progress was added to the tournament's total. */
	void onSucess(KeyValueModel model);

	void onFailure(errorCode code);
}
