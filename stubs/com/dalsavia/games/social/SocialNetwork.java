/*
 * Stand-in for the maker's social and sign-in library (com.dalsavia.games.social), not rebuilt: a
 * social network the player is signed in to, on the accounts of standin.SocialGraph.
 */
package com.dalsavia.games.social;

import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;

import java.util.ArrayList;
import java.util.List;

import standin.SocialGraph;

public abstract class SocialNetwork {

    public SocialUser getCurrentUser() throws IllegalLoginStateException, NetworkErrorException {
        SocialUser user = SocialGraph.currentUser == null ? null : SocialGraph.users.get(SocialGraph.currentUser);
        if (user == null)
            throw new IllegalLoginStateException("Not signed in");
        return user;
    }

    /** The known users among the ids, in the order asked. */
    public List<SocialUser> getUsers(List<String> ids) throws NetworkErrorException {
        List<SocialUser> found = new ArrayList<SocialUser>();
        for (String id : ids)
            if (SocialGraph.users.containsKey(id))
                found.add(SocialGraph.users.get(id));
        return found;
    }
}
