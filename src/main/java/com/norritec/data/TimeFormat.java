/*
 * Formats millisecond timestamps as UTC ISO-8601 strings and turns the difference between two
 * millisecond times into elapsed-time text.
 */
package com.norritec.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeFormat {

    public static String toIsoTimestamp(long timestamp)
    {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTimeInMillis(timestamp);

        SimpleDateFormat sdftime = new SimpleDateFormat("yyyy-MM-dd");
        // Any zone ID the platform does not recognise also falls back to GMT, so the output is UTC
        // either way.
        sdftime.setTimeZone(TimeZone.getTimeZone("gmt"));
        String date = sdftime.format(myCalendar.getTime());

        SimpleDateFormat sdf_time=new SimpleDateFormat("HH:mm:ss");
        sdf_time.setTimeZone(TimeZone.getTimeZone("gmt"));
        String time = sdf_time.format(myCalendar.getTime());

        // For example, a timestamp of 0 gives 1970-01-01T00:00:00Z.
        return date+"T"+time+"Z";
    }

    public static String formatElapsed(long lt_current, long lt_start)
    {
        // Worked example: 3725000 ms is 3725 s, which formats as 01:02:05. Hours are not capped at
        // 24.
        int diff = (int) ((lt_current - lt_start) / 1000);
        int sec = diff % 60;
        int min = diff / 60 % 60;
        int hour = diff / 3600;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    public static String formatElapsedSeconds(long lt_current, long lt_start)
    {
        long diff = lt_current - lt_start;
        // Integer division truncates toward zero, so 1999 ms gives "1".
        int sec = (int) (diff / 1000);
        return String.format("%d",sec);
    }
}
