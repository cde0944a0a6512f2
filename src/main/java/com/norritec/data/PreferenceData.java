/*
 * Loads a stored locale index from the "pref" preferences and, if none is stored, derives one from
 * the device's current locale. getMatchedLocaleIndex is the main entry point. It returns the
 * stored value if there is one; otherwise it maps the language code to an index through a lookup
 * table, with a region check for Chinese. It returns -1 when nothing matches. Only the stored
 * index is carried through a Parcel.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Locale;

public class PreferenceData implements Parcelable {
    /**
     * -1 means no stored choice. The value is set by loadPrefs or by the Parcel constructor.
     */
    int localeIndex;
    public static String logTag="GPSLogger";

    public PreferenceData(Context context) {
        loadPrefs(context);
    }

    public void loadPrefs(Context context) {
        SharedPreferences settings = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        localeIndex = settings.getInt("PREF_LOCALE_NEW", -1);
    }

    public Locale getLocale(Context context) {
        Locale loc;
        // From API 24 the configuration exposes a locale list, whose first entry is used. Older
        // versions read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.getResources().getConfiguration().getLocales();
            loc = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            loc = context.getResources().getConfiguration().locale;
        }
        return loc;
    }

    // return index
    public int getMatchedLocaleIndex(Context context) {
        //first priority : stored locale index, -1 when not set
        if (localeIndex != -1) {
            return localeIndex;
        }

        // The two arrays are parallel: the language at position i maps to locale_index[i]. For
        // example, "de" returns 1 and "ja" returns 8.
        String locale_str[] = {"en", "de", "fr", "it", "es", "pt", "ja", "zh", "zh"};
        int locale_index[] = {0, 1, 2, 3, 4, 5, 8, 6, 7};


        Locale loc= getLocale(context);
        String lang = loc.getLanguage();
        String country = loc.getCountry();
        Log.d(logTag, "get_matched_locale_idx: Lang=" + lang + ", country=" + country);
        for (int i = 0; i < locale_str.length; i++) {
            // Position 7 is the Chinese entry. Region HK, MO or TW, compared without case, gives
            // 6, and any other region gives 7. For example, zh-TW gives 6 and zh-CN gives 7.
            if (i == 7) {
                if (lang.compareToIgnoreCase(locale_str[i]) == 0) {
                    //also match chinese region: HK, MO, TW use 6, others 7
                    if (country.compareToIgnoreCase("HK")==0 ||
                            country.compareToIgnoreCase("MO")==0
                        || country.compareToIgnoreCase("tw") ==0)
                        return 6;
                    return 7;
                }
            } else {
                if (lang.compareToIgnoreCase(locale_str[i]) == 0) {
                    return locale_index[i];
                }
            }
        }
        // This line is reached only when localeIndex is -1, so an unmatched language returns -1.
        return localeIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.localeIndex);
    }

    public PreferenceData(Parcel in)
    {
        localeIndex = in.readInt();
    }

    public static final Parcelable.Creator<PreferenceData> CREATOR = new Parcelable.Creator<PreferenceData>() {
        public PreferenceData createFromParcel(Parcel source) {
            return new PreferenceData(source);
        }
        public PreferenceData[] newArray(int size) {
            return new PreferenceData[size];
        }
    };
}
