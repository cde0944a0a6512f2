/*
 * Holds a set of record filters (a date range, sport type, note prefix, and start and end place),
 * each with its own on/off switch plus a master enabled flag. The values move between the "pref"
 * SharedPreferences file, Parcels and a SQL condition string. The Context constructor loads every
 * field with defaults, and save writes only when a freshly loaded copy differs. buildWhereClause
 * first snaps the range to whole days, then joins one condition for each switched-on filter with
 * "and". It returns an empty string when the master flag is off.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.misc.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FilterData implements Parcelable {
    public long startTime;
    public long endTime;
    public long sportType;
    public String note;
    public boolean enabled;

    /**
     * One switch per filter, indexed by the static indexes below. save and isChanged use slots 0
     * to 4, so the array needs at least five entries.
     */
    public boolean filterOn[] = new boolean[5];    //    0=date    1=sport type 2=note 3=origin  4=dest
    /**
     * These are plain static ints, not constants. buildWhereClause reads filterOn through them, so
     * changing one moves which switch controls which condition.
     */
    public static int dateFilterIndex = 0, sportFilterIndex = 1, noteFilterIndex = 2, originFilterIndex = 3, destFilterIndex = 4;
    public long originPlaceId, destPlaceId;


    public FilterData(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // With no saved values, both ends of the range default to the current time, and sportType
        // defaults to -1, which buildWhereClause treats as no specific type.
        this.startTime = pref.getLong("lDateTimeStart", System.currentTimeMillis());
        this.endTime = pref.getLong("lDateTimeEnd", System.currentTimeMillis());
        this.sportType = pref.getLong("activity_id", -1);
        this.note = pref.getString("strNote", "");
        this.enabled = pref.getBoolean("bFilterEnable", false);


        // Only the date filter is on by default; the other four start off.
        filterOn[0] = pref.getBoolean("FILTER_ON0", true);   //    0=date    1=sport type 2=note 3=origin  4=dest
        filterOn[1] = pref.getBoolean("FILTER_ON1", false);   //    0=date    1=sport type 2=note 3=origin  4=dest
        filterOn[2] = pref.getBoolean("FILTER_ON2", false);   //    0=date    1=sport type 2=note 3=origin  4=dest
        filterOn[3] = pref.getBoolean("FILTER_ON3", false);   //    0=date    1=sport type 2=note 3=origin  4=dest
        filterOn[4] = pref.getBoolean("FILTER_ON4", false);   //    0=date    1=sport type 2=note 3=origin  4=dest

        this.originPlaceId = pref.getLong("placeOrigin_id", -1);
        this.destPlaceId = pref.getLong("placeDest_id", -1);
    }

    /*************************************************************************************************
     * @brief check if saved filterdata and current filterdata differ
     * @param : context  : app context
     * @return: boolean    ;     false = not changed
     *************************************************************************************************
     */
    private boolean isChanged(Context context) {
        // Assumes a change and is cleared only when every compared field matches.
        boolean bChanged = true;
        // Reloads the persisted state through the Context constructor, so the comparison is
        // against what is stored now, not against an earlier in-memory copy.
        FilterData savedData = new FilterData(context);

        if ((savedData.filterOn[0] == this.filterOn[0]) &&
                (savedData.filterOn[1] == this.filterOn[1]) &&
                (savedData.filterOn[2] == this.filterOn[2]) &&
                (savedData.filterOn[3] == this.filterOn[3]) &&
                (savedData.filterOn[4] == this.filterOn[4]) &&
                (savedData.enabled == this.enabled) &&
                (savedData.startTime == this.startTime) &&
                (savedData.endTime == this.endTime) &&
                (savedData.sportType == this.sportType) &&
                (savedData.note.equalsIgnoreCase(this.note)) &&
                (savedData.originPlaceId == this.originPlaceId) &&
                (savedData.destPlaceId == this.destPlaceId)) {
            bChanged = false;
        }

        return bChanged;
    }

    public void save(Context activity) {
        // Skips the write entirely when nothing differs from the stored copy.
        if (isChanged(activity) == false) {
            return;
        }
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("lDateTimeStart", this.startTime);
        editor.putLong("lDateTimeEnd", this.endTime);

        editor.putLong("activity_id", this.sportType);
        editor.putString("strNote", this.note);

        editor.putBoolean("bFilterEnable", this.enabled);
        for (int i = 0; i < 5; i++) {
            editor.putBoolean("FILTER_ON" + i, this.filterOn[i]);
        }
        editor.putLong("placeOrigin_id", this.originPlaceId);
        editor.putLong("placeDest_id", this.destPlaceId);
        // commit writes synchronously on the calling thread.
        editor.commit();


    }

    public String getEndTimeString() {
        // Fixed-width digits, most significant first, so string order equals time order;
        // buildWhereClause relies on this for its text comparisons. Locale.US keeps the digits
        // ASCII, and the default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

        String s = sdf.format(endTime);
        return s;
    }

    public String getStartTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

        String s = sdf.format(startTime);
        return s;
    }

    public String getEndDateString() {
        // Uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String s = sdf.format(endTime);
        return s;
    }

    public String getStartDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String s = sdf.format(startTime);
        return s;
    }

    public void swapIfReversed() {
        // Swaps so that startTime is not after endTime; equal values are left as they are.
        if (startTime > endTime) {
            long swap = startTime;
            startTime = endTime;
            endTime = swap;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(sportType);
        dest.writeString(note);

        // Written as 1 or 0; the reader treats only 1 as true.
        dest.writeInt((enabled == true) ? 1 : 0);

        // Writes the array length and then the entries; createBooleanArray on the reading side
        // allocates an array of that length.
        dest.writeBooleanArray(filterOn);
        dest.writeLong(originPlaceId);
        dest.writeLong(destPlaceId);
    }

    public static final Parcelable.Creator<FilterData> CREATOR = new Parcelable.Creator<FilterData>() {
        @Override
        public FilterData createFromParcel(Parcel source) {
            return new FilterData(source);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };

    /**
     * Reads must mirror writeToParcel field for field; a change to one side needs the same change
     * to the other.
     */
    public FilterData(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.sportType = in.readLong();
        this.note = in.readString();



        int i = in.readInt();

        this.enabled = ((i == 1) ? true : false);
        this.filterOn = in.createBooleanArray();
        this.originPlaceId = in.readLong();
        this.destPlaceId = in.readLong();

    }

    /*************************************************************************************************
     * @brief Set time to 00:00:00 to 23:59:59
     *************************************************************************************************
     */
    public void clampToDayBounds() {
        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Uses the default calendar and time zone. One is added to MONTH because Calendar counts
        // months from 0.
        startTime = DateTimeUtil.toMillis(calendar.get(Calendar.YEAR), 1 + calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        calendar.setTimeInMillis(endTime);
        // Sets the end to 23:59:59 so an inclusive <= comparison covers the whole last day.
        endTime = DateTimeUtil.toMillis(calendar.get(Calendar.YEAR), 1 + calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
    }

    public String buildWhereClause(boolean bWhere) {
        // Clamps before the enabled check, so startTime and endTime are changed even when the
        // method returns an empty string.
        clampToDayBounds();
        String strSql = "";
        if (enabled == false) {
            return strSql;
        }

        int filterCount = 0;
        String strKeyword = "";
        // Only the first condition gets this prefix, " where" or a single space. Each later one is
        // prefixed with " and".
        if (true == bWhere) {
            strKeyword = " where";
        } else {
            strKeyword = " ";
        }

        if (this.filterOn[dateFilterIndex] == true) {
            // For example, with the date and sport filters on, sportType 3 and bWhere true, the
            // result is " where summary.starttime>='…' and summary.starttime<='…'  and
            // summary.sporttype=3 ".
            String s = String.format("%s summary.starttime>='%s' and summary.starttime<='%s' ", strKeyword, getStartTimeString(), getEndTimeString());
            strSql = strSql + s;
            filterCount++;
        }
        if (this.filterOn[sportFilterIndex] == true) {
            String s="";
            // A sportType of -1 matches rows whose sporttype is below 1.
            if(sportType==-1){
                s = String.format("%s summary.sporttype<1 ", (filterCount == 0) ? strKeyword : " and");
            }else{
                s = String.format(Locale.US, "%s summary.sporttype=%d ", (filterCount == 0) ? strKeyword : " and", sportType);
            }

            strSql = strSql + s;
            filterCount++;
        }
        if (this.filterOn[noteFilterIndex] == true) {
            // escape single quotes for the SQL string literal
            String escapedNote = (note == null) ? null : note.replace("'", "''");
            String s = String.format("%s summary.NOTE like '%s%%' ", (filterCount == 0) ? strKeyword : " and", escapedNote);
            strSql = strSql + s;
            filterCount++;
        }
        if (this.filterOn[originFilterIndex] == true) {
            // Locale.US keeps the formatted id in ASCII digits.
            String s = String.format(Locale.US, "%s summary.PLACE_ID_START=%d ", (filterCount == 0) ? strKeyword : " and", originPlaceId);
            strSql = strSql + s;
            filterCount++;
        }
        if (this.filterOn[destFilterIndex] == true) {
            String s = String.format(Locale.US, "%s summary.PLACE_ID_END=%d ", (filterCount == 0) ? strKeyword : " and", destPlaceId);
            strSql = strSql + s;
            filterCount++;
        }

        // If enabled is true but no switch is on, this is still an empty string.
        return strSql;
    }

}
