/*
 * Stand-in for the maker's social and sign-in library's settings (com.dalsavia.games.social.util),
 * a working replacement: a setting is the app's string resource of that name.
 */
package com.dalsavia.games.social.util;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;

public class ConfigManager {

    public static String getString(Context context, String name) throws IncompleteConfigException {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0)
            throw new IncompleteConfigException("Missing setting " + name);
        return context.getString(id);
    }
}
