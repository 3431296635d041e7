/*
 * Joins strings, collections or JSON arrays with "|" as the default separator, encodes bytes as
 * hex, decodes Base64, and splits strings with special handling of the empty string. Every join
 * puts the separator only between elements, so an empty input gives an empty string and a single
 * element comes back alone.
 */
package com.dorlania.mobile3.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringUtil {

    private static String joinJson(JSONArray jsonArray, String separator) throws JSONException {
        StringBuilder builder = new StringBuilder();
        final int total = jsonArray.length();
        for (int i = 0; i < total; i++) {
            if (i != 0) {
                builder.append(separator);
            }
            builder.append(jsonArray.getString(i));
        }
        return builder.toString();
    }

    /**
     * Each item is rendered by the given formatter and joined with "|".
     */
    public static <T> String joinItems(Collection<T> items, ItemFormatter<T> itemFormatter) {
        return joinItems(items, itemFormatter, "|");
    }

    public static <T> String joinItems(Collection<T> items, ItemFormatter<T> itemFormatter, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (T item : items) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append(separator);
            }
            builder.append(itemFormatter.format(item));
        }
        return builder.toString();
    }

    /**
     * Renders each item with its toString and joins them with "|", so [1, 2, 3] gives "1|2|3".
     */
    public static <T> String joinItems(Collection<T> items) {
        return joinItems(items, new ItemFormatter<T>() {
            @Override
            public String format(T item) {
                return item.toString();
            }
        }, "|");
    }

    public static String joinJson(JSONArray jsonArray) throws JSONException {
        return joinJson(jsonArray, "|");
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte aByte : bytes) {
            // convert to unsigned
            String hex = Integer.toHexString(aByte & 0xFF);
            // Values below 16 give one hex digit and are padded, so every byte yields exactly two
            // digits. For example, byte 10 becomes "0a", and byte -1 becomes 255, which is "ff".
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    public static String joinStrings(String[] strings) {
        return joinStrings(strings, "|");
    }

    public static String joinStrings(String[] strings, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (String item : strings) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    public static byte[] decodeBase64(String string) throws UnsupportedEncodingException {
        // The string is encoded as UTF-8 bytes before being decoded with the default Base64 flags.
        return Base64.decode(string.getBytes("UTF-8"), Base64.DEFAULT);
    }

    public static String[] split(String string, String regex) {
        // String.split on "" returns one empty element, so an empty input returns a zero-length
        // array instead.
        return string.isEmpty() ? new String[0] : string.split(regex);
    }

    public interface ItemFormatter<T> {
        String format(T item);
    }
}
