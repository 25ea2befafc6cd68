/*
 * Stand-in for the maker's user storage service, player lookup (a sign-in service, not rebuilt):
 * the game's player ids (BSB ids) of social users, from standin.SocialGraph.
 */
package com.dalsavia.games.social.userstorage;

import android.app.Activity;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SocialGraph;

public class UserStorageClient {

    public UserStorageClient(Activity activity) throws IncompleteConfigException {
        ConfigManager.getString(activity, "BGS_storage_base_path");
    }

    public Map<String, List<String>> getCanonicalIds(List<String> ids) throws ApiException {
        Map<String, List<String>> found = new HashMap<String, List<String>>();
        for (String id : ids) {
            List<String> players = SocialGraph.bsbIds.get(id);
            found.put(id, players == null ? new ArrayList<String>() : players);
        }
        return found;
    }
}
