/*
 * Holds time-unit constants and formats a duration in seconds as a clock string, adding an hour
 * field only once the duration reaches one hour.
 */
package fr.telrobex.player.util;

import java.util.Formatter;
import java.util.Locale;

/**
 * Gather time constants and method.
 */
public abstract class TimeUtil {

    public static final long SECOND_IN_MILLIS = 1000L;
    public static final long MINUTE_IN_SECONDS = 60L;
    public static final long HOUR_IN_SECONDS = 3600L;
    public static final long DAY_IN_HOURS = 24L;
    public static final long DAY_IN_SECONDS = HOUR_IN_SECONDS * DAY_IN_HOURS;

    public static final int HOUR_IN_MINUTES_INT = 60;
    public static final int SECOND_IN_MILLIS_INT = 1000;
    public static final int MINUTE_IN_SECONDS_INT = 60;
    public static final int HOUR_IN_SECONDS_INT = 3600;

    private static final String FORMAT_TIME_HOURS = "%d:%02d:%02d";
    private static final String FORMAT_TIME_MINUTES = "%02d:%02d";

    /**
     * Elapsed time in the format hours:minutes:seconds or minutes:seconds
     *
     * @param _time elapsed time in seconds
     * @return The formated time, 0:00:00 or 00:00 it's the format used
     */
    public static String formatTime(int _time) {
        // Example: 3725 gives seconds 5, minutes 2 and hours 1, formatted "1:02:05"; 125 gives
        // hours 0 and "02:05". Negative input gives negative fields.
        int seconds = _time % 60;
        int minutes = (_time / 60) % 60;
        int hours = _time / 3600;

        // Digits are rendered with the device's default locale.
        Formatter formatter = new Formatter(Locale.getDefault());

        String temp;
        if (hours > 0) {
            temp = formatter.format(FORMAT_TIME_HOURS, hours, minutes, seconds).toString();
        }
        else {
            temp = formatter.format(FORMAT_TIME_MINUTES, minutes, seconds).toString();
        }
        formatter.close();

        return temp;

    }

}
