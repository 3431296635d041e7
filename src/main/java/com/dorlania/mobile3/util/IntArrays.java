package com.dorlania.mobile3.util;

public final class IntArrays {

    /**
     * Parses each string as a decimal int; a bad one throws NumberFormatException.
     */
    public static int[] parse(String[] strings) {
        final int[] ints = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            ints[i] = Integer.parseInt(strings[i]);
        }
        return ints;
    }
}
