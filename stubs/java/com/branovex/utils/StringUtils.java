// Stand-in for the player SDK (not available): string helpers for the player's labels.
package com.branovex.utils;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /** Formats a time in seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String stringForTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
