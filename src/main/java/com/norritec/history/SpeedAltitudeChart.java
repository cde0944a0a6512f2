/*
 * Builds a two-scale line chart of speed or pace and of altitude over elapsed time for a list of
 * workout points, exposing the AChartEngine renderer and dataset as public fields. buildChart must
 * run first: it creates the renderer and dataset, smooths both series with an eight-point moving
 * average, and stores each series' limits in fields. updateChartRange and updateAxisRange then
 * reset the visible window from those stored limits. The two stroke setters hide or show a series
 * by changing its colour. Every point's x value is a fixed calendar origin plus its time since the
 * first point.
 */
package com.norritec.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.norritec.db.WorkoutData;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.Calendar;

public class SpeedAltitudeChart extends ChartBase {
    Context context;
    int speedColor;
    int altitudeColor;
    boolean metric;
    public org.achartengine.renderer.XYMultipleSeriesRenderer renderer;
    public org.achartengine.model.XYMultipleSeriesDataset dataset;
    ArrayList<WorkoutData> workouts = new ArrayList<>();
    /**
     * Fixed by buildChart to a constant date and time; all x values are offsets from it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set at the end of buildChart and reused by the update methods, so these limits hold 0 until
     * buildChart has run.
     */
    double minSpeed;
    double maxSpeed;
    double minAltitude;
    double maxAltitude;
    /**
     * 0 plots speed; any other value plots pace computed from the smoothed speed.
     */
    int chartMode;
    private DisplayMetrics displayMetrics;

    public SpeedAltitudeChart(Context _context, ArrayList<WorkoutData> _workouts, int _speedColor, int _altitudeColor, boolean _metric, int _chart_mode) {
        context = _context;
        workouts = _workouts;
        speedColor = _speedColor;
        altitudeColor = _altitudeColor;
        metric = _metric;
        chartMode = _chart_mode;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Shows the whole workout, with the x window running from the origin to the origin plus the
     * first-to-last time. Returns without change if buildChart has not yet made the renderer, or
     * if there are fewer than two points.
     */
    public void updateChartRange() {
        if (renderer == null) {
            return;
        }
        if (workouts.size() < 2) {
            return;
        }
        long startTime = workouts.get(0).getTime();
        long finishTime = workouts.get(workouts.size() - 1).getTime();

        renderer.setXAxisMin(calendar.getTimeInMillis());
        renderer.setXAxisMax(calendar.getTimeInMillis() + finishTime - startTime);
        renderer.setYAxisMin(minSpeed);
        renderer.setYAxisMax(maxSpeed);
        // Scale 1 is altitude's axis on the right, while the setters without a scale argument act
        // on scale 0, speed.
        renderer.setYAxisMin(minAltitude, 1);
        renderer.setYAxisMax(maxAltitude, 1);
    }


    public void updateAxisRange() {
        if (renderer == null) {
            return;
        }

        renderer.setXAxisMin(calendar.getTimeInMillis());
        // Default window of 360000 ms (six minutes), replaced below when there are at least two
        // points.
        renderer.setXAxisMax(calendar.getTimeInMillis() + 360000L);
        renderer.setYAxisMin(minSpeed);
        renderer.setYAxisMax(maxSpeed);
        renderer.setYAxisMin(minAltitude, 1);
        renderer.setYAxisMax(maxAltitude, 1);

        if (workouts.size() > 1) {
            long startTime = workouts.get(0).getTime();
            long finishTime = workouts.get(workouts.size() - 1).getTime();
            // Shows the first fifth of the workout. A 50-minute run is 3,000,000 ms, which gives
            // t1000 = 600 and an x window of 600,000 ms, or ten minutes. Dividing by 1000 and
            // multiplying back leaves the value unchanged apart from rounding.
            double t1000 = (double) (finishTime - startTime) / 5.0 / 1000;
            renderer.setXAxisMax(calendar.getTimeInMillis() + t1000 * 1000);
        }


    }

    public void buildChart() {
        calendar.set(2015, 0, 1, 0, 0, 0);

        // Chart seriesRenderer.
        int colors[] = {speedColor, altitudeColor};
        org.achartengine.chart.PointStyle pointStyles[] = {org.achartengine.chart.PointStyle.POINT, org.achartengine.chart.PointStyle.POINT};
        // The renderer is built for two scales, one per series, and is assigned to the field in
        // the same expression that passes it to populateChart.
        populateChart(renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer(2), colors, pointStyles);
        org.achartengine.renderer.XYSeriesRenderer r;

        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
            r = (org.achartengine.renderer.XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            // 2 dp converted to pixels, so on a density of 2.0 the line is 4 px wide.
            r.setLineWidth(this.toPixels(2));
            r.setDisplayChartValues(false);
            r.setFillPoints(false);
        }

        // Customize Series Renderer
        renderer.setChartTitleTextSize(this.toScaledPixels(14));
        renderer.setAxisTitleTextSize(this.toScaledPixels(14));
        renderer.setLabelsTextSize(this.toScaledPixels(14));

        renderer.setShowLegend(false);
        renderer.setPanEnabled(true, true);
        renderer.setZoomEnabled(true, true);
        renderer.setShowGrid(true);
        renderer.setShowAxes(true);
        renderer.setInScroll(true);
        renderer.setExternalZoomEnabled(true);
        renderer.setZoomButtonsVisible(false);
        renderer.setClickEnabled(false);
        renderer.setAntialiasing(true);
        renderer.setFitLegend(false);
        renderer.setLegendHeight(0);
        renderer.setShowGridX(false);

        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setXLabels(3);
        renderer.setYLabels(5);
        renderer.setXAxisMin(calendar.getTimeInMillis());
        renderer.setXAxisMax(calendar.getTimeInMillis() + 360000L);

        renderer.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        renderer.setMarginsColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        renderer.setLabelsColor(Color.BLACK);
        renderer.setXLabelsColor(Color.BLACK);

        renderer.setYLabelsColor(0, colors[0]);
        renderer.setYLabelsColor(1, colors[1]);
        renderer.setAxesColor(Color.BLACK);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setApplyBackgroundColor(true);
        renderer.setScale(2f);


        // The point size works out to 4, and the points use PointStyle.POINT with fill turned off.
        double rate = 2.0f;
        renderer.setPointSize((float) rate * 2);
        // The wider left and right margins leave room for the two columns of y-axis labels.
        renderer.setMargins(new int[]{
                this.toPixels(15), this.toPixels(30), this.toPixels(5), this.toPixels(30)});
        renderer.setZoomRate((float) 1.05);

        renderer.setGridColor(colors[0], 0);
        renderer.setGridColor(colors[1], 1);

        // Speed's axis sits on the left and altitude's on the right, with each label column
        // aligned toward its own axis.
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);
        renderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
        renderer.setYLabelsAlign(Paint.Align.LEFT, 1);

        // Set series.
        dataset = new org.achartengine.model.XYMultipleSeriesDataset();
        // Scale 0 carries speed or pace depending on chartMode; scale 1 carries altitude.
        org.achartengine.model.XYSeries speed_series = new org.achartengine.model.XYSeries(chartMode == 0 ? context.getString(R.string.SPEED) : context.getString(R.string.pace), 0);
        org.achartengine.model.XYSeries altitude_series = new org.achartengine.model.XYSeries(context.getString(R.string.ALTITUDE), 1);

        long time_from_start = 0;
        long start_time = 0;
        double speed, speed_adj, sum_speed_adj = 0;
        double altitude, altitude_adj, sum_altitude_adj = 0;
        // Holds the first seven raw values so that the eighth point can average all eight.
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
                // Converts metres to feet when the chart is not metric; the value dropped from the
                // window below gets the same factor.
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
                    // From point 8 on, the previous mean is turned back into a sum, the raw value
                    // leaving the window (i - 8) is taken out and the new one is added. Example: a
                    // mean of 10 over eight points, with 6 leaving and 14 entering, gives (80 - 6
                    // + 14) / 8 = 11.
                    sum_speed_adj = (sum_speed_adj * 8 - workouts.get(i - 8).getSpeed(context) + speed) / 8;

                    sum_altitude_adj = (sum_altitude_adj * 8 - (metric ? workouts.get(i - 8).getAltitude() : workouts.get(i - 8).getAltitude() * 3.28084) + altitude) / 8;
                }
                speed_adj = sum_speed_adj;
                altitude_adj = sum_altitude_adj;
            }

            if (chartMode == 0) {
                speed_series.add(calendar.getTimeInMillis() + time_from_start, speed_adj);
            } else {
                // A smoothed speed of 0 plots a pace of 0 instead of dividing by zero; otherwise
                // pace is 60 / speed, so 12 gives 5.
                double pace = (speed_adj == 0.0) ? 0.0 : 60.0 / speed_adj;
                speed_series.add(calendar.getTimeInMillis() + time_from_start, pace);
            }

            altitude_series.add(calendar.getTimeInMillis() + time_from_start, altitude_adj);

            // Carries this point's plotted value into the next iteration. For points 0 to 6 it is
            // the raw value, which is overwritten before use because point 7 stores the first real
            // mean ahead of point 8 reading it.
            sum_altitude_adj = altitude_adj;
            sum_speed_adj = speed_adj;
        }

        dataset.addSeries(speed_series);
        dataset.addSeries(altitude_series);

        // Leaves 20% headroom above the top speed and 50% above the top altitude; the same values
        // are kept in the fields for the update methods.
        renderer.setYAxisMax(speed_series.getMaxY() * 1.2);
        renderer.setYAxisMax(altitude_series.getMaxY() * 1.5, 1);

        minSpeed = speed_series.getMinY();
        maxSpeed = speed_series.getMaxY() * 1.2;
        minAltitude = altitude_series.getMinY();
        maxAltitude = altitude_series.getMaxY() * 1.5;

        // Uses the same first-fifth window as updateAxisRange.
        if (workouts.size() > 1) {
            long startTime = workouts.get(0).getTime();
            long finishTime = workouts.get(workouts.size() - 1).getTime();
            double t1000 = (double) (finishTime - startTime) / 5 / 1000;
            renderer.setXAxisMax(calendar.getTimeInMillis() + t1000 * 1000);
        }
    }

    public void setSeriesOneStroke(boolean on) {
        // Needs buildChart to have created the renderer first; series 1 is altitude.
        org.achartengine.renderer.XYSeriesRenderer r = (org.achartengine.renderer.XYSeriesRenderer) renderer.getSeriesRendererAt(1);
        // Colour 0 (transparent) hides the series. Turning it back on restores the colour given at
        // construction.
        r.setColor(on ? altitudeColor : 0);
    }

    public void setSeriesZeroStroke(boolean on) {
        // Series 0 is speed or pace, depending on chartMode.
        org.achartengine.renderer.XYSeriesRenderer r = (org.achartengine.renderer.XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        r.setColor(on ? speedColor : 0);
    }

    int toPixels(float n) {
        // The cast truncates toward zero, so 1.5 px becomes 1.
        return (int) (n * displayMetrics.density);
    }

    float toScaledPixels(float n) {
        // scaledDensity also follows the user's font size setting, so chart text grows with it.
        return (n * displayMetrics.scaledDensity);
    }
}
