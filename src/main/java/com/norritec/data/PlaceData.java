/*
 * A name paired with a long row id, passable as a Parcelable, with a comparator for sorting
 * entries by name.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class PlaceData implements Parcelable {
    public long rowId;
    public String name;

    public PlaceData() {
        rowId = -1;
        name = "";
    }

    public static class NameComparator implements Comparator<PlaceData> {
        @Override
        public int compare(final PlaceData a, final PlaceData b) {
            // The comparison ignores case, so "alpha" and "Alpha" compare equal. A null name
            // throws NullPointerException.
            return a.name.compareToIgnoreCase(b.name);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order, id then name, must match the reads in the Parcel constructor.
        dest.writeLong(rowId);
        dest.writeString(name);
    }

    public PlaceData(long id, String str)
    {
        rowId = id;
        name = str;
    }

    public PlaceData(Parcel source)
    {
        rowId = source.readLong();
        name = source.readString();

    }

    public static final Parcelable.Creator<PlaceData> CREATOR = new Parcelable.Creator<PlaceData>() {
        public PlaceData createFromParcel(Parcel source) {
            return new PlaceData(source);
        }
        public PlaceData[] newArray(int size) {
            return new PlaceData[size];
        }
    };

}
