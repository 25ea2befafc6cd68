/*
 * Stand-in for the maker's social and sign-in library (com.dalsavia.games.social), not rebuilt: a
 * user of a social network, with the members the game calls.
 */
package com.dalsavia.games.social;

import java.util.ArrayList;
import java.util.List;

public class SocialUser {

    private final String nid, firstName, imageUrl;
    private final List<String> friendIds;

    public SocialUser(String nid, String firstName, String imageUrl, List<String> friendIds) {
        this.nid = nid;
        this.firstName = firstName;
        this.imageUrl = imageUrl;
        this.friendIds = friendIds;
    }

    public String getNid() {
        return nid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** A new list each call. */
    public List<String> getFriendIds() {
        return new ArrayList<String>(friendIds);
    }

    @Override
    public String toString() {
        return nid + " (" + firstName + ")";
    }
}
