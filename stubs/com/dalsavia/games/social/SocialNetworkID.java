/*
 * Stand-in for the maker's social and sign-in library (com.dalsavia.games.social), not rebuilt:
 * the network ids device tokens are kept under.
 */
package com.dalsavia.games.social;

public enum SocialNetworkID {
    SNID_ANDROID("android"), SNID_IMEI("imei"), SNID_MAC("mac");

    private final String name;

    SocialNetworkID(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
