/*
 * Stand-in for the maker's user storage service, device tokens (a sign-in service, not rebuilt):
 * keeps the tokens it is given in standin.SocialGraph.
 */
package com.dalsavia.games.social.userstorage;

import com.wordnik.swagger.ApiException;

import java.util.List;
import java.util.Map;

import standin.SocialGraph;

public class UserStorageToken {

    public UserStorageToken(String basePath) {
    }

    public void storeTokens(Map<String, List<String>> tokens) throws ApiException {
        SocialGraph.tokens.putAll(tokens);
    }
}
