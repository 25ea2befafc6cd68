package com.dalsavia.games.TTRAdReferer;

/**
 * The game's part: told when a reward it gives (any reward but talk time) was redeemed.
 */
public interface TTRRewardListener {

    /** The reward was redeemed: the game credits this quantity. */
    void onActionSuccess(int quantity);

    void onActionFailure();
}
