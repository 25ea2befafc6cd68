/*
 * Serialises maps, collections, object arrays and primitive arrays into a JSONStringer by
 * recursion. toJSONValue picks how to write one value and calls the toJSON overloads for
 * containers, which call toJSONValue again for each element, so nesting of any depth is written.
 * Each overload opens and closes its own object or array, so the caller must pass a stringer
 * positioned where a value may go.
 */
package com.welvirix.utils;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/** Handy methods for dealing with JSON objects. */
public final class Welvirix_JSONUtils {
	/** Write a map of objects as a JSON object */
	public static void toJSON(final Map<?, ?> map, final JSONStringer stringer) throws JSONException {
		stringer.object();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			// Keys become strings through String.valueOf, so a null key is written as "null" and
			// an Integer key 5 as "5".
			String key = String.valueOf(entry.getKey());
			stringer.key(key);
			toJSONValue(entry.getValue(), stringer);
		}
		stringer.endObject();
	}

	/** Write any object as a JSON value */
	public static void toJSONValue(final Object value, final JSONStringer stringer) throws JSONException {
		if (value == null) {
			stringer.value(null);
		} else if (value instanceof Collection<?>) {
			toJSON((Collection<?>) value, stringer);
		} else if (value instanceof Map<?, ?>) {
			toJSON((Map<?, ?>) value, stringer);
		} else if (value.getClass().isArray()) {
			// Primitive arrays can't be cast to Object[], so each element type gets its own loop.
			if (value.getClass().getComponentType().isPrimitive()) {
				stringer.array();
				if (value instanceof byte[]) {
					for (byte v : (byte[]) value) {
						stringer.value(v);
					}
				} else if (value instanceof short[]) {
					for (short v : (short[]) value) {
						stringer.value(v);
					}
				} else if (value instanceof int[]) {
					for (int v : (int[]) value) {
						stringer.value(v);
					}
				} else if (value instanceof long[]) {
					for (long v : (long[]) value) {
						stringer.value(v);
					}
				} else if (value instanceof float[]) {
					for (float v : (float[]) value) {
						stringer.value(v);
					}
				} else if (value instanceof double[]) {
					for (double v : (double[]) value) {
						stringer.value(v);
					}
				} else if (value instanceof char[]) {
					for (char v : (char[]) value) {
						// A char widens to the long overload of value, so 'A' is written as the
						// number 65, not as a string.
						stringer.value(v);
					}
				} else if (value instanceof boolean[]) {
					for (boolean v : (boolean[]) value) {
						stringer.value(v);
					}
				}
				stringer.endArray();
			} else {
				toJSON((Object[]) value, stringer);
			}
		} else {
			// Any other object, including strings, numbers and booleans, goes straight to
			// JSONStringer.value.
			stringer.value(value);
		}
	}

	/** Write an array as a JSON array */
	public static void toJSON(final Object[] array, final JSONStringer stringer) throws JSONException {
		stringer.array();
		for (Object v : array) {
			toJSONValue(v, stringer);
		}
		stringer.endArray();
	}

	/** Write a collection of objects as a JSON array */
	public static void toJSON(final Collection<?> collection, final JSONStringer stringer) throws JSONException {
		stringer.array();
		for (Object v : collection) {
			toJSONValue(v, stringer);
		}
		stringer.endArray();
	}
}
