/*
 * Holds on/off flags for three display lines and six integer item selections. They are persisted
 * in the "pref" shared preferences file and can be passed between Android components as a
 * Parcelable. The Context constructor allocates the arrays and fills them from preferences, with a
 * default for each key. savePrefs writes them back and logs them. The Parcel constructor rebuilds
 * both arrays in the same order writeToParcel writes them: lines first, then items.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class GPSShowItemsData implements Parcelable {
    /**
     * Positions 0 to 2 map to keys Line1 to Line3. The preference methods index these positions
     * directly, so the array needs at least three entries.
     */
    public boolean[] lines;
    /**
     * Positions 0 to 5 map to keys GPSItem1 to GPSItem6. The meaning of each integer value is not
     * defined here.
     */
    public int[] items;

    public GPSShowItemsData(Context context) {
        lines = new boolean[3];
        items = new int[6];
        // loadPrefs writes into the existing arrays, so they must be allocated first.
        loadPrefs(context);
    }

    public void loadPrefs(Context context) {
        SharedPreferences settings = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        lines[0] = settings.getBoolean("Line1", true);
        lines[1] = settings.getBoolean("Line2", true);
        lines[2] = settings.getBoolean("Line3", false);
        items[0] = settings.getInt("GPSItem1", 1);
        items[1] = settings.getInt("GPSItem2", 0);
        items[2] = settings.getInt("GPSItem3", 5);
        items[3] = settings.getInt("GPSItem4", 6);
        items[4] = settings.getInt("GPSItem5", 2);
        items[5] = settings.getInt("GPSItem6", 3);
    }

    public void savePrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        // commit writes synchronously and blocks until the values are stored; its boolean result
        // is ignored.
        editor.putBoolean("Line1", lines[0]).
                putBoolean("Line2", lines[1]).
                putBoolean("Line3", lines[2]).
                putInt("GPSItem1", items[0]).
                putInt("GPSItem2", items[1]).
                putInt("GPSItem3", items[2]).
                putInt("GPSItem4", items[3]).
                putInt("GPSItem5", items[4]).
                putInt("GPSItem6", items[5]).commit();
        Log.v("GPSLogger", "Save pref Lines[" + lines[0] + "," + lines[1] + "," + lines[2] + "]");
        Log.v("GPSLogger", "Save pref Items[" + items[0] + "," + items[1] + "," + items[2] + "," + items[3] + "," + items[4] + "," + items[5] + "]");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(lines);
        dest.writeIntArray(items);
    }

    public GPSShowItemsData(Parcel source)
    {
        // createBooleanArray and createIntArray allocate new arrays sized from the parcel, so
        // their lengths follow what was written rather than a fixed 3 and 6.
        lines = source.createBooleanArray();
        items = source.createIntArray();
    }

    public static final Creator<GPSShowItemsData> CREATOR = new Creator<GPSShowItemsData>() {
        public GPSShowItemsData createFromParcel(Parcel source) {
            return new GPSShowItemsData(source);
        }
        public GPSShowItemsData[] newArray(int size) {
            return new GPSShowItemsData[size];
        }
    };

}
