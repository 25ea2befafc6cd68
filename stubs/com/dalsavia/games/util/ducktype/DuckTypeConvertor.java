/*
 * Stand-in for the maker's duck-typing library (com.dalsavia.games.util.ducktype), a working
 * replacement of the one call the promo SDK makes: valueOf turns a server's text into the value
 * it spells. "[3, 7]" is a List of those values, a whole number is a Long, a decimal a Double,
 * "true"/"false" a Boolean, "null" is null; other text stays a String.
 */
package com.dalsavia.games.util.ducktype;

import java.util.ArrayList;
import java.util.List;

public final class DuckTypeConvertor {

    public static Object valueOf(String text) {
        if (text == null)
            return null;
        String value = text.trim();
        if (value.startsWith("[") && value.endsWith("]")) {
            List<Object> list = new ArrayList<Object>();
            String inner = value.substring(1, value.length() - 1).trim();
            if (!inner.isEmpty())
                for (String item : inner.split(","))
                    list.add(valueOf(item));
            return list;
        }
        if (value.equals("null"))
            return null;
        if (value.equals("true") || value.equals("false"))
            return Boolean.valueOf(value);
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
            return value.substring(1, value.length() - 1);
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException notWhole) {
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException notNumber) {
                return value;
            }
        }
    }
}
