package com.zenvizo.xtreamproiptv.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Guide and clock times, in the device's time zone. */
public final class TimeFormat {
    private TimeFormat() {
    }

    /**
     * SimpleDateFormat is not thread-safe, so each call builds its own.
     */
    private static SimpleDateFormat clockFormat() {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

    /** The clock now, "HH:mm". */
    public static String getCurrentTime() {
        return clockFormat().format(new Date(System.currentTimeMillis()));
    }

    /** A short-EPG time "yyyy-MM-dd HH:mm:ss" as epoch millis; 0 when it can't be read. */
    public static long parseTime(String s) {
        try {
            // Read in the device's time zone, matching the strings EpgRepository writes.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
            return d == null ? 0 : d.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * How much of [start, end] is left now, 0..100 (the callers show 100 minus it as the time
     * line). Both in millis, or both in epoch seconds (the guide's timestamps). 100 before it
     * begins; 0 when it is over or the range is empty.
     */
    public static int progressPercent(long start, long end) {
        // Values under 100,000,000,000 are taken as seconds and scaled. Current times in millis
        // lie far above that bound.
        if (end < 100_000_000_000L) {
            start *= 1000;
            end *= 1000;
        }
        long now = System.currentTimeMillis();
        // An empty or reversed range gives 0 rather than dividing by zero.
        if (end <= start || now >= end) return 0;
        if (now <= start) return 100;
        // For a 60-minute programme 15 minutes in: 45 * 100 / 60 = 75.
        return (int) ((end - now) * 100 / (end - start));
    }

    /** Epoch millis as "HH:mm". */
    public static String formatTime(long millis) {
        return clockFormat().format(new Date(millis));
    }

    /** Epoch seconds as "HH:mm". */
    public static String formatTimeStamp(long seconds) {
        return formatTime(seconds * 1000);
    }
}
