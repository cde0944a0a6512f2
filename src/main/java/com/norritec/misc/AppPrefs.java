/*
 * Stores and reads a few app settings as typed values in the private shared-preferences file named
 * "pref", opening that file again on each call. Every setter writes with commit(), which returns
 * only after the value is written to disk. Every getter returns a fixed default while its key has
 * never been written. Keys are spelled out inside each method, so a getter and its setter must use
 * the same string. PrivacyPolicyPrefs keeps its flag in the same "pref" file.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.SharedPreferences;

import static android.content.Context.MODE_PRIVATE;

public class AppPrefs {

    public static void setShowHideItems(Context context, int iValue)
    {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        // The boolean that commit() returns is dropped, so a failed write goes unnoticed by the
        // caller.
        pref.edit().putInt("ShowHideItems", iValue).commit();
    }


    public static boolean getRateApp(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        Boolean iValue = pref.getBoolean("RateApp", false);
        return iValue;
    }


    public static void setLaunchCount(Context context, int iValue)
    {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        pref.edit().putInt("LaunchCount", iValue).commit();
    }



    public static int getTimeInterval(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        // Falls back to 1 until setTimeInterval has stored a value.
        int iValue = pref.getInt("TimeInterval", 1);
        return iValue;
    }

    public static int getLaunchCount(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        // An unset count reads as 1, not 0, so the first launch is counted as one.
        int iValue = pref.getInt("LaunchCount", 1);
        return iValue;
    }

    public static void setRateApp(Context context, boolean iValue)
    {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        pref.edit().putBoolean("RateApp", iValue).commit();
    }

    public static boolean isLogNmeaEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        boolean bValue = pref.getBoolean("LogNMEA", false);
        return bValue;
    }

    public static int getShowHideItems(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        // This bit pattern is returned until setShowHideItems first writes a value.
        int iValue = pref.getInt("ShowHideItems", 0b10101001 );
        return iValue;
    }

    public static void setLogNmea(Context context, boolean bValue) {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        pref.edit().putBoolean("LogNMEA", bValue).commit();
    }

    public static void setTimeInterval(Context context, int iValue)
    {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        pref.edit().putInt("TimeInterval", iValue).commit();
    }
}
