// Stand-in for the maker's string helpers (com.selroria.common.util), written from its callers.
package com.selroria.common.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** True for null or the empty string. */
    public static boolean isNull(String s) {
        return isNull(s, false);
    }

    /** True for null or the empty string; with trim, a string of blanks counts as empty too. */
    public static boolean isNull(String s, boolean trim) {
        return s == null || (trim ? s.trim() : s).length() == 0;
    }

    public static boolean isNotNull(String s) {
        return !isNull(s);
    }
}
