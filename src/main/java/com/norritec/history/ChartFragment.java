/*
 * Shows a time chart of speed (or pace) and altitude for the workouts held by the hosting
 * activity_historyDetails_tab. SpeedAltitudeChart builds the dataset and renderer, and the
 * fragment wraps them in an achartengine time-chart view inside chartLayout. onCreateView binds
 * the views, wires the listeners and resets both series to visible. Each onResume then throws away
 * the old chart view, builds a new one and reapplies the visibility flags. The series toggles and
 * zoom actions use chartHelper and chart, so they only work after drawChart has run.
 */
package com.norritec.history;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norritec.db.CGPSPoint;
import com.norritec.misc.Logout;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;
import com.norritec.mysportstracker.ResultCallback;

public class ChartFragment extends Fragment implements View.OnClickListener {

    Myapp app;
    //chart related
    private org.achartengine.GraphicalView chart;
    /**
     * Empty placeholders; drawChart replaces both with the helper's own dataset and renderer
     * before any chart view is created.
     */
    private org.achartengine.model.XYMultipleSeriesDataset dataset = new org.achartengine.model.XYMultipleSeriesDataset();
    private org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
    SpeedAltitudeChart chartHelper;

    //lock and two zoom button
    ImageButton lockButton, zoomFirstButton, zoomAllButton;
    TextView speedText, speedUnitText, altitudeText, altitudeUnitText;

    /**
     * 0 shows speed labels and any other value shows pace labels; 2 also hides the speed series.
     * Values come from the index selected in SpeedPaceDialog.
     */
    int mode = 0;     //default mode
    /**
     * Set to true in onCreateView and reapplied in onResume to each rebuilt chart, so hidden
     * series stay hidden across resumes.
     */
    boolean speedVisible, altitudeVisible;
    /**
     * These ARGB colours (alpha 200) are passed to the helper for the series lines and also colour
     * each label while its series is visible; a hidden series has black labels.
     */
    static int speedColor = Color.argb(200, 0, 150, 255);
    static int altitudeColor = Color.argb(200, 100, 120, 50);
    LinearLayout chartLayout;


    /**
     * Handles clicks from the lock and two zoom buttons by identity; the cast relies on only
     * ImageButtons being registered here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton btn = (ImageButton) v;
            if (btn.equals(zoomFirstButton)) {
                zoomFirst();
            } else if (btn.equals(zoomAllButton)) {
                zoomAll();
            } else if (btn.equals(lockButton)) {
                toggleLock();
            }
        }
    };

    public ChartFragment() {
        // text click listener, created but never attached
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView = (TextView) view;
                if (textView.equals(speedText) || textView.equals(speedUnitText)) {
                    speedVisible = !speedVisible;
                    setSpeedVisible(speedVisible);
                }
                if (textView.equals(altitudeText) || textView.equals(altitudeUnitText)) {
                    altitudeVisible = !altitudeVisible;
                    setAltitudeVisible(altitudeVisible);
                }
                updateLabels();         //change the color of text
            }
        };
    }

    /**
     * onCreateView calls this first, because every other method reads these fields.
     */
    public void bindViews(View view) {
        chartLayout = view.findViewById(R.id.ll_chart);
        lockButton = view.findViewById(R.id.ibtn_lock);
        zoomFirstButton = view.findViewById(R.id.ibtn_zoom_first);
        zoomAllButton = view.findViewById(R.id.ibtn_zoom_all);
        speedText = view.findViewById(R.id.tv_speed);
        speedUnitText = view.findViewById(R.id.tv_speed_unit);
        altitudeText = view.findViewById(R.id.tv_altitude);
        altitudeUnitText = view.findViewById(R.id.tv_altitude_unit);
    }

    /**
     * The helper is rebuilt from the current workouts, mode and unit setting on every call. A chart
     * view is created only when chart is null, so callers drop the old view first.
     */
    public void drawChart() {
        // The fragment must be hosted by activity_historyDetails_tab, whose workouts list is the
        // chart's data. app must already be set by onCreateView.
        activity_historyDetails_tab activity_history_details_tab = (activity_historyDetails_tab) getActivity();
        chartHelper = new SpeedAltitudeChart(getActivity(), activity_history_details_tab.workouts, speedColor, altitudeColor, app.isMetric(), mode);
        chartHelper.buildChart();
        dataset = chartHelper.dataset;
        renderer = chartHelper.renderer;
        if (chart == null) {
            // The chart view keeps the dataset and renderer passed here and labels its time axis
            // as hours, minutes and seconds.
            chart = org.achartengine.ChartFactory.getTimeChartView(getActivity(), dataset, renderer, "HH:mm:ss");
            chartLayout.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            chart.repaint();
        } else {
            chart.repaint();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logout.log("GPSLogger", "chartFragment:onCreateView");
        View view = inflater.inflate(R.layout.activity_history_details_chart, null);
        bindViews(view);

        app = (Myapp) getActivity().getApplication();

        //set lock image and clickListener
        lockButton.setImageResource(app.chartLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
        ((activity_historyDetails_tab) getActivity()).setPagerSwipeable(app.chartLock);
        lockButton.setOnClickListener(clickListener);
        zoomFirstButton.setOnClickListener(clickListener);
        zoomAllButton.setOnClickListener(clickListener);

        // The text labels go to this fragment's own onClick rather than to clickListener.
        speedText.setOnClickListener(this);
        speedUnitText.setOnClickListener(this);
        altitudeText.setOnClickListener(this);
        altitudeUnitText.setOnClickListener(this);
        speedVisible = altitudeVisible = true;
        updateLabels();
        return view;
    }

    @Override
    public void onDestroyView() {
        Logout.log("GPSLogger", "chartFragment:onDestroyView");
        super.onDestroyView();
        // Clearing chart makes the next drawChart create and attach a new view instead of only
        // repainting a detached one.
        chartLayout.removeAllViewsInLayout();
        chart = null;
    }

    @Override
    public void onResume() {
        Logout.log("GPSLogger", "chartFragment:onResume");
        super.onResume();
        Log.v("GPSLogger", "chartview=" + chart);
        Log.v("GPSLogger", "linearlayout=" + chartLayout);
        // The chart is rebuilt on every resume, so mode or unit changes made elsewhere show up. A
        // view from an earlier resume still draws the old helper's dataset and renderer, so it is
        // dropped for one that shows the new helper, with the series hidden or shown as before.
        chartLayout.removeAllViewsInLayout();
        chart = null;
        drawChart();
        // These calls must come after drawChart, because they stroke series on the new chartHelper
        // and repaint the new chart.
        setSpeedVisible(speedVisible);
        setAltitudeVisible(altitudeVisible);
        updateLabels();
    }

    /**
     * Before the first drawChart there is no helper, so the click is ignored. Otherwise the helper
     * resets the chart range and the view is repainted to show it.
     */
    public void zoomAll() {
        if (chartHelper == null) {
            return;
        }
        chartHelper.updateChartRange();
        chart.repaint();
    }

    /**
     * Same guard as zoomAll. The helper recomputes the axis range instead.
     */
    public void zoomFirst() {
        if (chartHelper == null) {
            return;
        }
        chartHelper.updateAxisRange();
        chart.repaint();
    }


    /**
     * Flips the shared lock flag, then syncs both the icon and the pager's swipeability with it.
     */
    public void toggleLock() {
        app.chartLock = !app.chartLock;

        // change icon
        lockButton.setImageResource(app.chartLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);

        ((activity_historyDetails_tab) getActivity()).setPagerSwipeable(app.chartLock);

    }


    /**
     * The dialog opens with the current mode preselected. Only a REQUEST_OK result applies the
     * chosen index through setMode.
     */
    public void showModeDialog() {
        SpeedPaceDialog pd = new SpeedPaceDialog();
        pd.initDialog(getActivity(), getActivity(), mode);
        pd.showDialog();
        pd.setListener(new ResultCallback() {
            @Override
            public void onResult(String str, int request_code) {
                if (request_code == SpeedPaceDialog.REQUEST_OK) {
                    setMode(pd.getSelectedIndex());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicking a speed label opens the mode dialog. Clicking an altitude label toggles the
        // altitude series and recolours its labels.
        if (view == speedText || view == speedUnitText) {
            showModeDialog();
        }
        if (view == altitudeText || view == altitudeUnitText) {
            altitudeVisible = !altitudeVisible;
            setAltitudeVisible(altitudeVisible);
            updateLabels();
        }
    }

    /**
     * Label colours follow the visibility flags. Units come from CGPSPoint: mode 0 uses the speed
     * unit and every other mode the pace unit. For example, mode 2 shows the pace unit in black.
     */
    public void updateLabels() {
        speedText.setTextColor(speedVisible ? speedColor : Color.BLACK);
        speedUnitText.setTextColor(speedVisible ? speedColor : Color.BLACK);
        altitudeText.setTextColor(altitudeVisible ? altitudeColor : Color.BLACK);
        altitudeUnitText.setTextColor(altitudeVisible ? altitudeColor : Color.BLACK);

        // update unit text
        CGPSPoint pt = new CGPSPoint(getActivity());
        if (mode == 0) {
            speedUnitText.setText("(" + pt.getSpeedUnit(getActivity()) + ")");
            speedText.setText(R.string.SPEED);
        } else {
            speedUnitText.setText("(" + pt.getPaceUnit(getActivity()) + ")");
            speedText.setText(R.string.pace);
        }
        altitudeUnitText.setText("(" + pt.getAltitudeUnit(getActivity()) + ")");

    }

    /**
     * Strokes series index 0 on or off in the helper. It needs both chartHelper and chart to be
     * non-null.
     */
    public void setSpeedVisible(boolean visible) {
        chartHelper.setSeriesZeroStroke(visible);
        chart.repaint();
    }

    public void setAltitudeVisible(boolean visible) {
        chartHelper.setSeriesOneStroke(visible);
        chart.repaint();
    }

    /**
     * Mode 2 only hides the speed series and keeps the current chart. Any other mode shows speed
     * and rebuilds the chart, because the helper receives mode only when it is constructed. For
     * example, setMode(1) sets speedVisible to true, builds a pace chart and switches the labels
     * to the pace unit.
     */
    public void setMode(int m) {
        mode = m;
        speedVisible = mode != 2;
        if (mode == 2) {
            setSpeedVisible(false);
            updateLabels();
        } else {
            setSpeedVisible(true);
            chartLayout.removeAllViewsInLayout();
            chart = null;
            drawChart();
            updateLabels();
        }
    }


}
