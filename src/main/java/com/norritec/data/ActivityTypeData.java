/*
 * Pairs an activity id with a name and lets the pair travel through Android Parcels. writeToParcel
 * writes the long id and then the name, and the Parcel constructor that CREATOR calls reads them
 * back in the same order. NameComparator orders entries alphabetically by name, ignoring case.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class ActivityTypeData implements Parcelable{
    /**
     * Defaults to -1 until a constructor sets a real id.
     */
    public long activityId=-1;
    public String name = "" ;

    public ActivityTypeData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(activityId);
        dest.writeString(name);
    }

    public ActivityTypeData(long activityId, String name) {
        this.activityId = activityId;
        this.name = name;
    }

    public static final Parcelable.Creator<ActivityTypeData> CREATOR = new Parcelable.Creator<ActivityTypeData>(){
        @Override
        public ActivityTypeData createFromParcel(Parcel source) {
            return new ActivityTypeData(source);
        }

        @Override
        public ActivityTypeData[] newArray(int size) {
            return new ActivityTypeData[size];
        }
    };

    /**
     * The reads must stay in the same order as the writes in writeToParcel, or the id and name
     * come back wrong.
     */
    public ActivityTypeData(Parcel in) {
        this.activityId = in.readLong();
        this.name = in.readString();
    }


    public static class NameComparator implements Comparator<ActivityTypeData> {
        /*************************************************************************************************
         * @brief compare function for sorting by name, ignoring case
         * @param p1 :  parameter 1
         * @param p2 :  parameter 2
         * @return : positive ( p1 > p2 ) , 0 ( p1 = p2 ) , negative ( p1 < p2 )
         */
        @Override
        public int compare(ActivityTypeData p1, ActivityTypeData p2) {
            // A null name on either side throws NullPointerException, because
            // String.compareToIgnoreCase needs a non-null receiver and argument.
            return (p1.name.compareToIgnoreCase(p2.name));
        }

    }
}
