package com.norritec.misc;

public class TimeFormat {

    public static String formatHoursMinutes(double time) {
        // Truncates the minutes: 1.75 gives "1:45", 1.999 gives "1:59". The small addend keeps a
        // floating error from cutting 2.3 to "2:17".
        int hour = (int) time;
        double decimal = time - (double) hour;
        int minute = (int) (decimal * 60 + 1e-9);
        return String.format("%d:%02d", hour, minute);

    }
}
