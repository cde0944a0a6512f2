package com.norritec.fm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility for persisting and restoring sort preferences (field + order) in
 * SharedPreferences.
 */
public class SortingPreferences {

    /**
     * Persists the sorting field flag into preferences under key
     * {@code SortingPref}. Writes synchronously with {@code commit()}.
     *
     * @param context app context
     * @param flag    internal sort mode code (0=Name, 1=Type, 2=Size, 3=Date)
     */
    public static void saveSortMode(Context context, int flag) {
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The stored value is used directly as the sort spinner position, so it must stay between
        // 0 and 3.
        sp.edit().putInt("SortingPref", flag).commit();
    }

    /**
     * Loads the previously stored sorting mode.
     *
     * @param context app context
     * @return stored flag (defaults to {@code 0} which corresponds to Name)
     */
    public static int loadSortMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sp.getInt("SortingPref", 0);
    }

    /**
     * Loads the ascending/descending preference.
     *
     * @param context app context
     * @return true if ascending (default), false if descending
     */
    public static boolean loadAscending(Context context) {
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The key name must stay spelled as it is to keep reading values already stored.
        return sp.getBoolean("SortingAssending", true);
    }

    /**
     * Persists ascending/descending preference.
     *
     * @param context app context
     * @param asc     true for ascending, false for descending
     */
    public static void saveAscending(Context context, boolean asc) {
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        sp.edit().putBoolean("SortingAssending", asc).commit();
    }
}
