package com.norritec.misc;

public class TimeFormat {

    public static String formatHoursMinutes(double time) {
        // Truncates the minutes: 1.75 gives "1:45", 1.999 gives "1:59".
        int hour = (int) time;
        double decimal = time - (double) hour;
        int minute = (int) (decimal * 60);
        return String.format("%d:%02d", hour, minute);

    }
}
