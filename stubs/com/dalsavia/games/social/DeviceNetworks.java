/*
 * Stand-in for the maker's social and sign-in library (com.dalsavia.games.social), not rebuilt:
 * the kinds of device id a player's device is known by.
 */
package com.dalsavia.games.social;

public enum DeviceNetworks {
    ANDROID, IMEI, MAC
}
