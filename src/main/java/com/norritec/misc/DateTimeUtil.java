package com.norritec.misc;

import java.util.Calendar;

public class DateTimeUtil {
    /**
     * Milliseconds of a local date and time; the month runs from 1 to 12.
     */
    public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
