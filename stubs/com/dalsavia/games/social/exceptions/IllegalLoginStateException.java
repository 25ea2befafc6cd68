/*
 * Stand-in for the maker's social and sign-in library (com.dalsavia.games.social), not rebuilt.
 */
package com.dalsavia.games.social.exceptions;

public class IllegalLoginStateException extends Exception {

    public IllegalLoginStateException(String message) {
        super(message);
    }
}
