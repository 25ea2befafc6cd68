/*
 * Exposes one custom permission name as a string constant, prefixed with this package's name.
 */
package com.dalsavia.games.shiva;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalsavia.games.shiva.permission.C2D_MESSAGE";
    }
}
