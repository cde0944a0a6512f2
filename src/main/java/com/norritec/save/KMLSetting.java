/*
 * Holds the KML line color and two marker toggles, read from the "pref" shared preferences when
 * built from a Context. The same three fields travel through a Parcel, are compared with freshly
 * loaded preferences by hasChanged, and are written back by saveSettings only when that comparison
 * finds a difference. getDescription and getColorHex turn the fields into display and export text.
 */
package com.norritec.save;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.misc.ColorUtil;
import com.norritec.mysportstracker.R;

public class KMLSetting implements Parcelable
{
    public int lineColor;
    public boolean showDistanceMarker;
    public boolean showDataPoint;
    /**
     * Set only by the Context constructor; an instance built from a Parcel leaves it null.
     */
    Context context;

    public KMLSetting(Context c)
    {
        context = c;
        loadSettings();
    }

    /**
     * check if any of the settings are changed compared to settings in file
     */
    public boolean hasChanged(Context c)
    {
        // Building a new instance reads the stored values, so this compares the in-memory fields
        // with the file; any one of the three differing returns true.
        KMLSetting original = new KMLSetting(c);
        if ((original.lineColor != lineColor) ||
                (original.showDataPoint != showDataPoint) ||
                (original.showDistanceMarker != showDistanceMarker))
            return true;
        else
            return false;
    }

    public void loadSettings()
    {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // These keys must match those written by saveSettings; each default applies when its key
        // is absent.
        lineColor = prefs.getInt("color", -2147418113);

        showDistanceMarker = prefs.getBoolean("bShowDistanceMarker", true);
        showDataPoint = prefs.getBoolean("bShowDataPoint", false);
    }

    /**
     * return a copy of object settings
     */
    public KMLSetting copy(Context c)
    {
        // The constructor reads preferences first, then the three fields are overwritten, so the
        // copy reflects this object and not the file.
        KMLSetting cp = new KMLSetting(c);

        cp.lineColor = this.lineColor;
        cp.showDataPoint = this.showDataPoint;
        cp.showDistanceMarker = this.showDistanceMarker;

        return cp;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order must match the Parcel constructor: color, distance marker, data point, with
        // booleans as 1 or 0.
        dest.writeInt(lineColor);
        dest.writeInt(showDistanceMarker ? 1 : 0);
        dest.writeInt(showDataPoint ? 1 : 0);
    }

    public String getDescription()
    {
        String s = "";

        // Empty when both markers are off; otherwise labels are joined by a comma, so both on
        // gives the distance label, a comma, then the data point label.
        if ((showDistanceMarker == false) && (showDataPoint == false))
            return s;

        if (showDistanceMarker)
            s += context.getString(R.string.DISTANCE_MARKER);
        if (showDataPoint)
            s += (s.length() == 0 ? "" : ",") + context.getString(R.string.DATA_POINT);
        return s;
    }

    public static final Parcelable.Creator<KMLSetting> CREATOR = new Parcelable.Creator<KMLSetting>()
    {
        public KMLSetting createFromParcel(Parcel pc)
        {
            return new KMLSetting(pc);
        }

        public KMLSetting[] newArray(int size)
        {
            return new KMLSetting[size];
        }

    };

    /**
     * KMLSetting(Parcel) used by the creator
     *
     * @param in : Parcel
     */
    public KMLSetting(Parcel in)
    {
        this.lineColor = in.readInt();
        this.showDistanceMarker = (in.readInt() == 1) ? true : false;
        this.showDataPoint = (in.readInt() == 1) ? true : false;
    }

    /**
     * Save setting to shared preferences if changed.
     */
    public void saveSettings(Context c)
    {
        if (hasChanged(c) == false)
            return;

        SharedPreferences prefs = c.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();

        // commit writes synchronously before returning.
        prefsPrivateEditor.putInt("color", lineColor)
                .putBoolean("bShowDistanceMarker", showDistanceMarker)
                .putBoolean("bShowDataPoint", showDataPoint)
                .commit();
    }

    /**
     * 8 digit hex string of the line color combined with alpha
     *
     * @param alpha : alpha value
     * @return 8 digit hex string
     */
    public String getColorHex(int alpha)
    {
        int c = ColorUtil.combineChannels(lineColor, alpha);
        // Zero-padded uppercase hex of the combined int; negative values print as their 32-bit
        // pattern, e.g. -1 gives FFFFFFFF.
        String s = String.format("%08X", c);
        return s;
    }
}
