package com.norritec.history;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.chart.BarChart;
import com.norritec.data.FilterData;
import com.norritec.db.PlaceDao;
import com.norritec.db.TotalsData;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Monthly distance and duration totals of one year as bar charts, for the sport type of the
 * history list's filter (extra "filterData"). The year is that of the filter's end date when the
 * date filter is on, else the current year.
 */
public class activity_statistic extends AppCompatActivity {
    FilterData filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        filter = getIntent().getExtras().getParcelable("filterData");

        Calendar calendar = Calendar.getInstance();
        if (filter.enabled && filter.filterOn[FilterData.dateFilterIndex])
            calendar.setTimeInMillis(filter.endTime);
        int year = calendar.get(Calendar.YEAR);

        // Same sport type condition as FilterData.buildWhereClause
        String sportWhere = "";
        if (filter.enabled && filter.filterOn[FilterData.sportFilterIndex])
            sportWhere = (filter.sportType == -1) ? "SPORTTYPE<1" : String.format(Locale.US, "SPORTTYPE=%d", filter.sportType);

        ArrayList<TotalsData> totals = PlaceDao.getMonthlyTotals(this, year, sportWhere);

        // distance is stored in km: km, mile, nautical mile
        double[] convert = {1.0, 0.621371, 0.539956803};
        Myapp app = (Myapp) getApplicationContext();
        int mode = app.isMetric() ? 0 : (app.isImperial() ? 1 : 2);
        String unit = getString(app.isMetric() ? R.string.KM : (app.isImperial() ? R.string.MILE : R.string.NAUTICAL_DIST));

        ArrayList<Float> distances = new ArrayList<>();
        ArrayList<Float> hours = new ArrayList<>();
        for (TotalsData td : totals) {
            distances.add((float) (td.distance * convert[mode]));
            hours.add((float) (td.duration / 3600.0));
        }
        showChart(R.id.barChart_distance, distances, getString(R.string.stat_distance) + " (" + unit + ")", year);
        showChart(R.id.barChart_duration, hours, getString(R.string.stat_duration), year);
    }

    void showChart(int id, ArrayList<Float> values, String label, int year) {
        BarChart chart = findViewById(id);
        chart.setValues(values);
        chart.setTitle(String.valueOf(year));
        chart.setXLabel(label);
        chart.setDecimalPlaces(1);
        chart.setTickCount(5);
        chart.invalidate();
    }
}
