/*
 * Stand-in for the maker's social and sign-in library's user keys (com.dalsavia.games.social.util):
 * a user's id on a network is "<network>:<user id>".
 */
package com.dalsavia.games.social.util;

public class UserKey {

    public static String getUserNidFromUserId(String userId, String networkId) {
        return networkId + ":" + userId;
    }
}
