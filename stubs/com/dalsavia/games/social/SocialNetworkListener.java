/*
 * Stand-in for the maker's social and sign-in library (com.dalsavia.games.social), not rebuilt.
 */
package com.dalsavia.games.social;

public interface SocialNetworkListener {
    void onLogin(SocialNetwork network);

    void onLogout(SocialNetwork network);

    void onNewPermission(SocialNetwork network);

    void onUpdateUser(SocialNetwork network);

    void onError(SocialNetwork network, Exception e);
}
