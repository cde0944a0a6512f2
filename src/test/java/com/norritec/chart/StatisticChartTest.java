/*
 * Tests the statistics bar charts. Each chart is reached the way the app reaches it: the
 * FilterData is stored, the history list's bar-chart button is pressed, and the screen it starts
 * is built. The charts' values lists hold twelve monthly totals, so index 2 is March. maxValue and
 * minValue are read only after draw.
 */
package com.norritec.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.norritec.activity.TestDb;
import com.norritec.data.FilterData;
import com.norritec.history.activity_history;
import com.norritec.history.activity_statistic;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatisticChartTest {
    Myapp app = (Myapp) RuntimeEnvironment.getApplication();
    /**
     * Seed rows use this year so they fall in the year the chart shows when no date filter is on.
     */
    int year = Calendar.getInstance().get(Calendar.YEAR);

    /** The list's bar-chart button with this filter stored, then the screen it starts. */
    BarChart open(FilterData filter, int id) {
        // The history list reads the stored filter, so it must be saved before the list is built.
        filter.save(app);
        activity_history list = Robolectric.buildActivity(activity_history.class).setup().get();
        list.OnBtnBarChart_Click(null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(activity_statistic.class, intent).setup().get().findViewById(id);
    }

    @Test
    public void showsMonthlyTotalsOfTheFilteredSportType() {
        String insert = "INSERT INTO summary(STARTTIME, SPORTTYPE, DISTANCE, DURATION) VALUES ";
        // This year has two sport-type-1 sessions in March, of 5 and 3 km, and a type-2 session of
        // 10 km in April. Last year has a type-1 session of 7 km in March.
        TestDb.create(app, insert + "('" + year + "0305080000', 1, 5.0, 1800)",
                insert + "('" + year + "0320080000', 1, 3.0, 1800)",
                insert + "('" + year + "0402080000', 2, 10.0, 3600)",
                insert + "('" + (year - 1) + "0310080000', 1, 7.0, 3600)");

        FilterData filter = new FilterData(app);
        filter.enabled = true;
        filter.filterOn[FilterData.dateFilterIndex] = false;
        filter.filterOn[FilterData.sportFilterIndex] = true;
        filter.sportType = 1;
        BarChart distance = open(filter, R.id.barChart_distance);
        // With sport type 1 only, March is 5 + 3 = 8. April's type-2 session and last year's
        // session are left out.
        assertEquals(Arrays.asList(0f, 0f, 8f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f), distance.values);
        assertEquals(String.valueOf(year), distance.title);

        distance.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
        // The axis top is set when the chart draws; 8 km rounds up to 10.
        assertEquals(10f, distance.maxValue, 0);   // 8 km rounded up to a nice axis top

        // filter off: every sport type; the date filter picks the year of its end date
        filter.enabled = false;
        // With the filter off, all sport types of this year count. March is 1800 + 1800 s = 1 h
        // and April is 3600 s = 1 h.
        BarChart hours = open(filter, R.id.barChart_duration);
        assertEquals(1f, hours.values.get(2), 1e-6);
        assertEquals(1f, hours.values.get(3), 1e-6);

        Calendar lastYear = Calendar.getInstance();
        // Month 5 is June because Calendar months start at 0. An end date in June of last year
        // makes the chart show last year, where March holds the 7 km session.
        lastYear.set(year - 1, 5, 1);
        filter.enabled = true;
        filter.filterOn[FilterData.dateFilterIndex] = true;
        filter.endTime = lastYear.getTimeInMillis();
        assertEquals(7f, open(filter, R.id.barChart_distance).values.get(2), 1e-6);
    }

    @Test
    public void monthlyTotalsUnderALocaleWithOtherDigits() {
        TestDb.create(app, "INSERT INTO summary(STARTTIME, SPORTTYPE, DISTANCE, DURATION) VALUES ('"
                + year + "0305080000', 1, 5.0, 1800)");
        FilterData filter = new FilterData(app);
        filter.enabled = true;
        filter.filterOn[FilterData.dateFilterIndex] = false;
        filter.filterOn[FilterData.sportFilterIndex] = true;
        filter.sportType = 1;
        Locale before = Locale.getDefault();
        // The month is read from the STARTTIME text, and March must still come out as index 2 with
        // 5 km when the default locale writes other digits.
        Locale.setDefault(new Locale("ar", "EG"));   // Arabic-Indic digits
        try {
            assertEquals(5f, open(filter, R.id.barChart_distance).values.get(2), 1e-6);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aMonthBelowATenthStillGetsAnAxis() {
        // Builds a chart directly with a 0.05 month and a 2 month, lays it out at 480 by 400 and
        // draws. The axis must run from 0 to 5, so the small month still falls on the axis.
        BarChart chart = new BarChart(app);
        chart.setValues(new ArrayList<>(Arrays.asList(0.05f, 2f)));
        chart.layout(0, 0, 480, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
        assertEquals(0f, chart.minValue, 0);
        assertEquals(5f, chart.maxValue, 0);
    }
}
