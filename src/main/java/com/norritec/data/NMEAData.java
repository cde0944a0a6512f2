/*
 * A timestamped text sentence that can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor both handle time first and sentence second, and that
 * order must stay matched.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NMEAData implements Parcelable {
    public long time;
    public String sentence;

    public NMEAData()
    {
        // time keeps its default of 0, and sentence starts empty rather than null.
        sentence="";
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(time);
        out.writeString(sentence);
    }

    public NMEAData(long tm, String ss)
    {
        time=tm;
        sentence=ss;
    }

    public NMEAData(Parcel source)
    {
        time = source.readLong();
        sentence = source.readString();
    }


    public static final Creator CREATOR = new Creator() {
        @Override
        public NMEAData createFromParcel(Parcel source) {
            return new NMEAData(source);
        }

        @Override
        public NMEAData[] newArray(int size) {
            return new NMEAData[size];
        }
    };

}
