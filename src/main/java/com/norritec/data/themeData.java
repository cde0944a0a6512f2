/*
 * Holds one of four theme types plus custom text and background colours, persisted in "pref" and
 * passable as a Parcelable. For the three preset types, the colour getters return fixed hex
 * strings; they return the stored strings only for the custom type. The type is stored as an index
 * from 0 to 3 that follows the enum order. That index is used by getTypeIndex, setTypeIndex, the
 * Parcel constructor and the ordinal in writeToParcel, so reordering the enum would change the
 * meaning of saved and parcelled values. save reloads the stored theme and writes only when
 * something differs.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class themeData implements Parcelable {
    public enum ThemeType
    {
        THEME_TYPE_DEFAULT,
        THEME_TYPE_BLACK,
        THEME_TYPE_WHITE,
        THEME_TYPE_CUSTOM
    };
    ThemeType type;
    /**
     * These colours are returned only for the custom type, but they are always saved, loaded and
     * parcelled.
     */
    String textColor = "";
    String backgroundColor ="";

    public themeData()
    {
        type = ThemeType.THEME_TYPE_DEFAULT;
    }

    /**
     * Reads in the order writeToParcel writes: text colour, background colour, then type index.
     */
    public themeData(Parcel source)
    {
        textColor = source.readString();
        backgroundColor = source.readString();
        int ts = source.readInt();


        // An index outside 0 to 3 matches no case and leaves type null, so the getters' switch
        // statements then throw NullPointerException.
        switch (ts)
        {
            case 0: type= ThemeType.THEME_TYPE_DEFAULT;break;
            case 1: type= ThemeType.THEME_TYPE_BLACK;break;
            case 2: type= ThemeType.THEME_TYPE_WHITE;break;
            case 3: type= ThemeType.THEME_TYPE_CUSTOM;break;

        }
    }

    public String getBackgroundColor()
    {
        String s="";

        switch (type)
        {
            case THEME_TYPE_DEFAULT: s="#FFFFE0"; break;
            case THEME_TYPE_BLACK: s="#FFFFFF"; break;
            case THEME_TYPE_WHITE: s="#000000"; break;
            case THEME_TYPE_CUSTOM: s=backgroundColor; break;
        }
        return s;
    }

    public String getTextColor()
    {
        String s="";

        switch (type)
        {
            case THEME_TYPE_DEFAULT: s="#000000"; break;
            case THEME_TYPE_BLACK: s="#000000"; break;
            case THEME_TYPE_WHITE: s="#FFFFFF"; break;
            case THEME_TYPE_CUSTOM: s=textColor; break;
        }
        return s;
    }

    public int getTypeIndex()
    {
        int index=0;
        switch (type)
        {
            case THEME_TYPE_DEFAULT: index=0; break;
            case THEME_TYPE_BLACK: index=1; break;
            case THEME_TYPE_WHITE: index=2; break;
            case THEME_TYPE_CUSTOM: index=3; break;
        }
        return index;
    }

    public void setTypeIndex(int ty)
    {
        // An out-of-range index is ignored and the current type is kept, so a bad stored index
        // leaves the type that load started from.
        if (ty <0 || ty >=4)
            return;

        if (ty==0)
        {
            type = ThemeType.THEME_TYPE_DEFAULT;
        } else if (ty==1) {
            type = ThemeType.THEME_TYPE_BLACK;
        } else if (ty==2) {
            type = ThemeType.THEME_TYPE_WHITE;
        } else if (ty==3) {
            type = ThemeType.THEME_TYPE_CUSTOM;
        }
    }

    public void load(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        int ty = pref.getInt("ThemeIndex", 0);
        setTypeIndex(ty);
        // Colours are loaded whatever the type. Their defaults equal the default theme's text and
        // background colours.
        textColor = pref.getString("TextColor","#000000");

        backgroundColor = pref.getString("BackgroundColor","#FFFFE0");
        Log.v("GPSLogger", "GetPref : Theme=" + ty + " textColor=" + textColor + " bg=" + backgroundColor);
    }

    public void save(Context context) {
        // A fresh instance loaded from storage represents what is currently saved, so calling save
        // with unchanged data writes nothing.
        themeData old = new themeData();
        old.load(context);

        if (isSameTheme(this, old)) {
            Log.v("GPSLogger", "Same theme data. do not save");
            return;
        }

        int ty = this.getTypeIndex();
        SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        // commit writes synchronously, and its result is ignored.
        editor.putInt("ThemeIndex", ty).putString("TextColor", textColor).
                putString("BackgroundColor", backgroundColor).commit();
        Log.v("GPSLogger", "SetPref : Theme=" + ty + " textColor=" + textColor + " bg=" + backgroundColor);
    }

    // only apply when type==CUSTOM
    public void setCustomColors(String textcolor, String backcolor)
    {
        // setTypeIndex(3) must be called first; otherwise the new colours are silently dropped.
        if (type != ThemeType.THEME_TYPE_CUSTOM)
            return;
        textColor = textcolor;
        backgroundColor = backcolor;
    }

    public boolean isSameTheme(themeData a, themeData b)
    {
        // Colours are compared exactly and case-sensitively, so "#ffffff" and "#FFFFFF" count as
        // different and trigger a save.
        return (a.type==b.type && a.textColor.equals(b.textColor) && a.backgroundColor.equals(b.backgroundColor));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.textColor);
        dest.writeString(this.backgroundColor);
        // The ordinal matches the indices handled by the switch in the Parcel constructor.
        dest.writeInt(this.type.ordinal());
    }

    public static final Parcelable.Creator<themeData> CREATOR = new Parcelable.Creator<themeData>() {
        public themeData createFromParcel(Parcel source) {
            return new themeData(source);
        }
        public themeData[] newArray(int size) {
            return new themeData[size];
        }
    };
}
