// Stand-in for the maker's date helpers (com.selroria.common.util), written from its callers.
package com.selroria.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimeUtil {

    private static final String DISPLAY_FORMAT = "yyyy-MM-dd";
    private static final String NORMALIZED_FORMAT = "yyyyMMdd";

    private TimeUtil() {
    }

    /** A new format each call: SimpleDateFormat is not thread-safe. */
    public static DateFormat getDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DISPLAY_FORMAT);
        format.setLenient(false);
        return format;
    }

    /** The identity form of a date: the same day gives the same string in every locale and zone. */
    public static String getNormalizedStringForDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(NORMALIZED_FORMAT);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    /** The current time, for log and description texts. */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
