/*
 * Converts between milliseconds and day strings in the default time zone, and rounds times down to
 * quarter hours.
 */
package com.baidu.wearable.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the data layer keeps them: local "yyyy-MM-dd", milliseconds, 15-minute slots. */
public class TimeUtil {

    private static final long SLOT_MS = 15 * 60 * 1000L;

    public static String getDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }

    /** Local midnight of the day, in milliseconds; 0 for a date that does not parse. */
    public static long getTimestamp(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The start of the 15-minute slot the time lies in, in milliseconds. */
    public static long getDurationStart(long ms) {
        // Slots are counted from the epoch, so 1,000,000 ms gives 900,000. They match local
        // quarter hours only where the zone offset is a multiple of 15 minutes.
        return ms - ms % SLOT_MS;
    }
}
