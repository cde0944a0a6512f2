/*
 * Holds the first and last summary entries of a set of records and a record count, and builds a
 * two-line localized text of the date range and the count. For a null summary, dashes replace the
 * values. A non-null summary needs both start and end set, since both are dereferenced.
 */
package com.norritec.data;

import android.content.Context;

import com.norritec.db.SummaryData;
import com.norritec.mysportstracker.R;

public class RecordSummary {
    public SummaryData start;
    public SummaryData end;
    public int count;

    public static String describe(Context ctx, RecordSummary data)
    {
        StringBuilder sb = new StringBuilder();
        if (data!=null)
        {
            sb.append(ctx.getString(R.string.DATE) + " : " +
                data.start.formatDay(ctx) + " ~ " + data.end.formatDay(ctx)+"\r\n");
            sb.append(ctx.getString(R.string.no_of_records) +" : "+data.count);
        } else
        {
            sb.append(ctx.getString(R.string.DATE) + " : ---"+"\r\n");
            sb.append(ctx.getString(R.string.no_of_records) +" : ---");
        }
        return sb.toString();
    }
}
