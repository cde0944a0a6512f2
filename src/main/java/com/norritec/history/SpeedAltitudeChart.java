package com.norritec.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.norritec.db.WorkoutData;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Two-series time chart with speed or pace on axis 0 and altitude on axis 1, both smoothed by a
 * moving average over 8 points.
 */
public class SpeedAltitudeChart extends ChartBase {
    Context context;
    int strokeWidth0;
    int strokeWidth1;
    boolean metric;
    public org.achartengine.h.d chart;
    public org.achartengine.g.c dataset;
    ArrayList<WorkoutData> workouts = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    double minSpeed;
    double maxSpeed;
    double minAltitude;
    double maxAltitude;
    int chartMode;
    private DisplayMetrics displayMetrics;

    public SpeedAltitudeChart(Context _context, ArrayList<WorkoutData> _w, int _strokeWidth0, int _strokeWidth1, boolean _metric, int _chart_mode) {
        context = _context;
        workouts = _w;
        strokeWidth0 = _strokeWidth0;
        strokeWidth1 = _strokeWidth1;
        metric = _metric;
        chartMode = _chart_mode;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public void updateChartRange() {
        if (chart == null) {
            return;
        }
        // At least two points are needed to span a time range.
        if (workouts.size() < 2) {
            return;
        }
        long startTime = workouts.get(0).getTime();
        long finishTime = workouts.get(workouts.size() - 1).getTime();

        // X values are offsets added to 1 Jan 2015 00:00, set in buildChart, so the axis shows
        // time since the start.
        chart.b((double) calendar.getTimeInMillis());
        chart.a((double) (calendar.getTimeInMillis() + finishTime - startTime));
        chart.d(minSpeed);
        chart.c(maxSpeed);
        chart.d(minAltitude, 1);
        chart.c(maxAltitude, 1);
    }


    public void updateAxisRange() {
        if (chart == null) {
            return;
        }

        chart.b((double) calendar.getTimeInMillis());
        // Default window of 360000 ms (6 minutes) before it is narrowed to the workout.
        chart.a((double) (calendar.getTimeInMillis() + 360000L));
        chart.d(minSpeed);
        chart.c(maxSpeed);
        chart.d(minAltitude, 1);
        chart.c(maxAltitude, 1);

        if (workouts.size() > 1) {
            long startTime = workouts.get(0).getTime();
            long finishTime = workouts.get(workouts.size() - 1).getTime();
            // The window shows one fifth of the workout. For example, 3000 s elapsed gives a 600 s
            // window.
            double t1000 = (double) (finishTime - startTime) / 5.0 / 1000;
            chart.a(calendar.getTimeInMillis() + t1000 * 1000);
        }


    }

    public void buildChart() {
        // Fixed base date, so point times become elapsed time on the axis. Months count from 0, so
        // 0 means January.
        calendar.set(2015, 0, 1, 0, 0, 0);

        // Chart seriesRenderer.
        int stroke_width[] = {strokeWidth0, strokeWidth1};
        org.achartengine.f.d pcch[] = {org.achartengine.f.d.POINT, org.achartengine.f.d.POINT};
        setRenderer(chart = new org.achartengine.h.d(2), stroke_width, pcch);
        org.achartengine.h.e r;

        for (int i = 0; i < chart.l(); i++) {
            r = (org.achartengine.h.e) chart.a(i);
            r.a((float) this.toPixels(2));
            r.a(false);
            r.b(false);
        }

        // Customize Series Renderer
        chart.a((float) this.toScaledPixels(14));
        chart.f((float) this.toScaledPixels(14));
        chart.b((float) this.toScaledPixels(14));

        chart.j(false);
        chart.a(true, true);
        chart.b(true, true);
        chart.h(true);
        chart.g(true);
        chart.f(true);
        chart.d(true);
        chart.k(false);
        chart.c(false);
        chart.a(true);
        chart.e(false);
        chart.e(0);
        chart.i(false);

        chart.a(Paint.Align.CENTER);
        chart.B(3);
        chart.D(5);
        chart.b((double) calendar.getTimeInMillis());
        chart.a((double) (calendar.getTimeInMillis() + 360000L));

        chart.c(Color.argb(0xff, 0xff, 0xff, 0xff));
        chart.A(Color.argb(0xff, 0xff, 0xff, 0xff));
        chart.d(Color.BLACK);
        chart.C(Color.BLACK);

        chart.b(0, stroke_width[0]);
        chart.b(1, stroke_width[1]);
        chart.b(Color.BLACK);
        chart.d(Color.BLACK);
        chart.b(true);
        chart.d(2f);


        double rate = 2.0f;
        chart.g((float) rate * 2);
        chart.a(new int[]{
                this.toPixels(15), this.toPixels(30), this.toPixels(5), this.toPixels(30)});
        chart.e((float) 1.05);

        chart.a(stroke_width[0], 0);
        chart.a(stroke_width[1], 1);

        chart.a(Paint.Align.LEFT, 0);
        chart.a(Paint.Align.RIGHT, 1);
        chart.b(Paint.Align.RIGHT, 0);
        chart.b(Paint.Align.LEFT, 1);

        // Set series.
        dataset = new org.achartengine.g.c();
        org.achartengine.g.d speed_series = new org.achartengine.g.d(chartMode == 0 ? context.getString(R.string.SPEED) : context.getString(R.string.pace), 0);
        org.achartengine.g.d altitude_series = new org.achartengine.g.d(context.getString(R.string.ALTITUDE), 1);

        long time_from_start = 0;
        long start_time = 0;
        double speed, speed_adj, sum_speed_adj = 0;
        double altitude, altitude_adj, sum_altitude_adj = 0;
        double speed_buffer[] = new double[8];
        double alt_buffer[] = new double[8];

        for (int i = 0; i < workouts.size(); i++) {
            WorkoutData wd = workouts.get(i);
            if (i == 0) {
                start_time = wd.getTime();
                time_from_start = 0;
            } else {
                time_from_start = wd.getTime() - start_time;
            }

            speed = wd.getSpeed(context);
            altitude = wd.getAltitude();
            if (!metric) {
                // Converts metres to feet when the units are not metric.
                altitude = altitude * 3.28084;
            }


            // smooth with a moving average over the last 8 points
            if ((i >= 0) && (i < 7)) {
                speed_adj = speed;
                speed_buffer[i] = speed;

                altitude_adj = altitude;
                alt_buffer[i] = altitude;
            } else if (i == 7) {
                speed_adj = (speed_buffer[0] + speed_buffer[1] + speed_buffer[2] + speed_buffer[3] + speed_buffer[4] + speed_buffer[5] + speed_buffer[6] + speed) / 8;
                altitude_adj = (alt_buffer[0] + alt_buffer[1] + alt_buffer[2] + alt_buffer[3] + alt_buffer[4] + alt_buffer[5] + alt_buffer[6] + altitude) / 8;
            } else {
                if (i >= 8) {
                    // Rolling update of the mean: drop the sample from 8 points back and add the
                    // new one. This depends on sum_speed_adj holding the previous average, which
                    // is set at the end of each pass.
                    sum_speed_adj = (sum_speed_adj * 8 - workouts.get(i - 8).getSpeed(context) + speed) / 8;

                    // The dropped altitude must be converted in the same way as the current one,
                    // or feet and metres get mixed in the sum.
                    sum_altitude_adj = (sum_altitude_adj * 8 - (metric ? workouts.get(i - 8).getAltitude() : workouts.get(i - 8).getAltitude() * 3.28084) + altitude) / 8;
                }
                speed_adj = sum_speed_adj;
                altitude_adj = sum_altitude_adj;
            }

            if (chartMode == 0) {
                speed_series.a(calendar.getTimeInMillis() + time_from_start, speed_adj);
            } else {
                // Pace is 60 divided by speed, for example 12 per hour gives 5 minutes per unit.
                // Zero speed is plotted as pace 0 instead of infinity.
                double pace = (speed_adj == 0.0) ? 0.0 : 60.0 / speed_adj;
                speed_series.a(calendar.getTimeInMillis() + time_from_start, pace);
            }

            altitude_series.a(calendar.getTimeInMillis() + time_from_start, altitude_adj);

            sum_altitude_adj = altitude_adj;
            sum_speed_adj = speed_adj;
        }

        dataset.a(speed_series);
        dataset.a(altitude_series);

        // Headroom above the largest value: 20% for speed and 50% for altitude.
        chart.c(speed_series.d() * 1.2);
        chart.c(altitude_series.d() * 1.5, 1);

        minSpeed = speed_series.f();
        maxSpeed = speed_series.d() * 1.2;
        minAltitude = altitude_series.f();
        maxAltitude = altitude_series.d() * 1.5;

        if (workouts.size() > 1) {
            long startTime = workouts.get(0).getTime();
            long finishTime = workouts.get(workouts.size() - 1).getTime();
            double t1000 = (double) (finishTime - startTime) / 5 / 1000;
            chart.a(calendar.getTimeInMillis() + t1000 * 1000);
        }
    }

    public void setSeriesOneStroke(boolean on) {
        org.achartengine.h.e r = (org.achartengine.h.e) chart.a(1);
        // A stroke width of 0 hides the series. Turning it back on restores the width given at
        // construction.
        r.a(on ? strokeWidth1 : 0);
    }

    public void setSeriesZeroStroke(boolean on) {
        org.achartengine.h.e r = (org.achartengine.h.e) chart.a(0);
        r.a(on ? strokeWidth0 : 0);
    }

    int toPixels(float n) {
        // Converts dp to whole pixels, rounding down.
        return (int) (n * displayMetrics.density);
    }

    float toScaledPixels(float n) {
        return (n * displayMetrics.scaledDensity);
    }
}
