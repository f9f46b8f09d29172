/*
 * Null-tolerant emptiness checks for strings; whitespace-only text counts as not empty.
 */
package com.lanvoto.common.util;

/**
 * 字符串的辅助类<br>
 */
public final class StringEnvoy {

    private StringEnvoy() {
    }

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
