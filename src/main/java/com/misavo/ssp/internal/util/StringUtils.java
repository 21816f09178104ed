/*
 * Null-tolerant checks: isEmpty tests only the length, while isBlank also treats a string of only
 * whitespace as blank.
 */
package com.misavo.ssp.internal.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
