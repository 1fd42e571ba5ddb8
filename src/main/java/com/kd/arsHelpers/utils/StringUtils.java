package com.kd.arsHelpers.utils;

public class StringUtils {

    /**
     * True when both strings are null or both are equal.
     */
    public static boolean equals(String first, String second) {
        // A null first string is compared without calling equals on it.
        return first == null ? second == null : first.equals(second);
    }
}
