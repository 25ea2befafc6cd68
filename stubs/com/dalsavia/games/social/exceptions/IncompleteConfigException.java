/*
 * Stand-in for the maker's social and sign-in library (com.dalsavia.games.social), not rebuilt.
 */
package com.dalsavia.games.social.exceptions;

public class IncompleteConfigException extends Exception {

    public IncompleteConfigException(String message) {
        super(message);
    }
}
