/*
 * Stand-in for the maker's social and sign-in library (com.dalsavia.games.social), not rebuilt.
 */
package com.dalsavia.games.social.exceptions;

public class NetworkErrorException extends Exception {

    public NetworkErrorException(String message) {
        super(message);
    }
}
