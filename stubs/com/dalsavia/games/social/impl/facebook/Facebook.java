/*
 * Stand-in for the maker's social and sign-in library's Facebook network (a sign-in service, not
 * rebuilt), on the accounts of standin.SocialGraph.
 */
package com.dalsavia.games.social.impl.facebook;

import android.content.Context;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialUser;

import java.util.ArrayList;
import java.util.List;

import standin.SocialGraph;

public class Facebook extends SocialNetwork {

    public Facebook(Context context) {
    }

    /** The signed-in player's friends who play the game. */
    public List<String> getAppFriends() {
        List<String> friends = new ArrayList<String>();
        SocialUser me = SocialGraph.currentUser == null ? null : SocialGraph.users.get(SocialGraph.currentUser);
        if (me != null)
            for (String id : me.getFriendIds())
                if (SocialGraph.players.contains(id))
                    friends.add(id);
        return friends;
    }
}
