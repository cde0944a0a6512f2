package com.norritec.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.norritec.mysportstracker.R;

import java.util.ArrayList;

/**
 * Single-series vertical bar chart view. Bars are spaced evenly across the plot area in list
 * order, and the y range comes from the values unless min or max was set explicitly.
 */
public class BarChart extends View {
    /**
     * Held by reference from setValues, so changes to the caller's list show on the next draw.
     */
    ArrayList<Float> values = new ArrayList<>(); // y value
    float minValue = 0.0f;
    float maxValue = 10.0f;
    int tickCount = 5;
    int charWidth = 16, charHeight = 16;
    int textSize;   //font : char height
    Context context;
    int defaultMarginLeft;
    String title = ""; //title string ;
    String xLabel = "", yLabel = ""; //label string
    int decimalPlaces = 0;  // # of decimal place
    boolean autoMin = true;
    boolean autoMax = true;   //default automatic max range
    private int width, height; //view width / height
    int marginLeft, marginRight, marginTop, marginBottom; //margin
    Rect plotRect; // plot area after margin offset

    /**
     * Value units per vertical pixel of the plot area. Call updateScale whenever the range or
     * plotRect height changes.
     */
    float valuePerPixel;
    int barColor, titleColor, axisColor, labelColor, backgroundColor;

    /*************************************************************************************************
     * @brief Set Title of chart
     *************************************************************************************************/
    public void setTitle(String title) {
        this.title = title;
    }

    /*************************************************************************************************
     * @brief constructor
     *************************************************************************************************/
    public BarChart(Context context) {
        super(context);
        this.context = context;

        initialize();
        Log.v("Barchart", "constructor1 : margin " + marginLeft + "," + marginRight + "," + marginTop + "," + marginBottom);
    }

    /*************************************************************************************************
     * @brief Initialize
     *************************************************************************************************/
    public void initialize() {
        // font : height and char width
        textSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);

        // Measures one capital letter at the chart font size; every margin and text offset is a
        // multiple of this width or height.
        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds("N", 0, 1, bounds);
        charWidth = (bounds.right - bounds.left);
        charHeight = (bounds.bottom - bounds.top);
        Log.v("Barchart", "Scaled char = " + charWidth + " x " + charHeight);

        // screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // margin
        defaultMarginLeft = marginLeft = (charWidth * 1); //  left : 1 char from screen edge
        marginRight = (charWidth * 1); //  right : 1 char from screen edge
        marginTop = (charHeight * 4);
        marginBottom = (charHeight * 5);
        // Width and height are still 0 at this point, so this rect has a negative size until
        // onSizeChanged rebuilds it.
        plotRect = new Rect(marginLeft, marginTop, width - marginRight, height - marginBottom);


        // With a negative plot height this gives a negative scale, which is replaced once the real
        // size is known.
        updateScale();

        // color
        barColor = Color.parseColor("#c04f80b0");
        titleColor = Color.parseColor("#ff000000");
        axisColor = Color.parseColor("#ff000000");
        labelColor = Color.parseColor("#ff000000");
        backgroundColor = Color.parseColor("#FFf0f0f0");



    }

    /*************************************************************************************************
     * @brief Set Title Color
     *************************************************************************************************/
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /*************************************************************************************************
     * @brief Set number of decimal places of y axis values
     *************************************************************************************************/
    public void setDecimalPlaces(int n) {
        decimalPlaces = n;
    }

    /*************************************************************************************************
     * @brief Set Color of x label and y axis value text
     *************************************************************************************************/
    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    /*************************************************************************************************
     * @brief Set number of division on y axis
     *************************************************************************************************/
    public void setTickCount(int count) {
        tickCount = count;
    }


    /*************************************************************************************************
     * @brief draw x label
     *************************************************************************************************
     */
    public void drawXLabel(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(axisColor);
        p.setTextSize(textSize);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(xLabel, charWidth, (int) (1.5 * charHeight), p);
    }


    /*************************************************************************************************
     * @brief OnDraw
     *************************************************************************************************
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: drawYAxis may widen marginLeft and rebuild plotRect, and drawXValues and
        // drawBars read those afterwards.
        drawBackground(canvas);
        drawYLabel(canvas);

        drawYAxis(canvas);
        drawXLabel(canvas);
        drawTitle(canvas);
        drawXValues(canvas);

        drawBars(canvas);
    }



    /*************************************************************************************************
     * @brief resize
     *************************************************************************************************
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        this.width = xNew;
        this.height = yNew;
        Log.v("Barchart", "sizechange=" + xNew + " x " + yNew);

        // Rebuilt from the current margins so the plot area follows the new view size.
        plotRect = new Rect(marginLeft, marginTop, xNew - marginRight, yNew - marginBottom);
        updateScale();
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    /*************************************************************************************************
     * @brief Set Float array pointer
     *************************************************************************************************
     */
    public void setValues(ArrayList<Float> valuesp) {
        values = valuesp;   // store pointer

    }

    /*************************************************************************************************
     * @brief Update plot rectangle based on margin / screen size  => plot Rect
     *************************************************************************************************
     */
    public void updatePlotRect() {
        plotRect = new Rect(marginLeft, marginTop, width - marginRight, height - marginBottom);
    }

    /*************************************************************************************************
     * @brief Call everytime value range changes to update the scaling factor
     *************************************************************************************************
     */
    public void updateScale() {
        // Example: range 0..100 over a plot 400 px high gives 0.25 per pixel. A zero plot height
        // divides by zero and gives an infinite or NaN scale.
        valuePerPixel = (maxValue - minValue) / plotRect.height();
    }

    /*************************************************************************************************
     * @brief Enable autoMax
     *************************************************************************************************
     */
    public void enableAutoMax() {
        autoMax = true;
    }

    /*************************************************************************************************
     * @brief Draw y axis, division, text
     *************************************************************************************************
     */
    public void drawYAxis(Canvas canvas) {
        // Resets to the default on every draw so the margin fits the current labels instead of
        // keeping the widest width seen so far.
        marginLeft = defaultMarginLeft;
        updatePlotRect();
        if (autoMin || autoMax) computeRange();
        // A tick count of 0 would make the division step below divide by zero, so it falls back to
        // 2.
        if (tickCount == 0) tickCount = 2;

        Rect rect = new Rect(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom);
        Paint p = new Paint();
        p.setColor(Color.DKGRAY);
        p.setTextSize(textSize);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.RIGHT);
        float division = (maxValue - minValue) / tickCount;
        // Builds a format pattern from the precision, e.g. 2 decimal places gives "%.2f".
        String formatString = String.format("%%.%df", decimalPlaces);    // %.2f
        ArrayList<String> strValues = new ArrayList<>();
        // Inclusive loop: tickCount divisions need tickCount + 1 labels, from min up to max.
        for (int i = 0; i <= tickCount; i++) {
            float val = minValue + i * division;
            strValues.add(String.format(formatString, val));
        }
        // Widest label in pixels, never less than the current left margin.
        int maxLength = maxLabelWidth(strValues, marginLeft);
        if (maxLength > this.marginLeft) {
            // Widens the margin to the widest label plus one character of spacing, then moves the
            // plot area right to match.
            this.marginLeft = (maxLength + charWidth); // add extra 1 char width
            Log.v("Barchart", "MaxLength=" + maxLength + " , left margin=" + this.marginLeft);
            updatePlotRect();

        }

        for (int i = 0; i <= tickCount; i++) {
            float val = minValue + i * division;
            Point Yval = valueToY(val);    // convert y value to canvas y position
            p.setColor(axisColor);
            // Right-aligned half a character left of the axis, so labels end just before the plot
            // area.
            canvas.drawText(String.format(formatString, val), (int) (plotRect.left - 0.5 * charWidth), Yval.y, p); // draw y-axis label

            p.setColor(Color.DKGRAY);
            canvas.drawLine(plotRect.left, Yval.y, plotRect.right, Yval.y, p);
        }
    }

    /*************************************************************************************************
     * @brief Set Minimum value of chart  : force min to different value
     *************************************************************************************************
     */
    public void setMinValue(float val) {
        minValue = val;
        // A fixed min is kept by computeRange and is not rounded.
        autoMin = false;
    }

    /*************************************************************************************************
     * @brief draw y label
     *************************************************************************************************
     */
    public void drawYLabel(Canvas canvas) {

        Paint p = new Paint();
        p.setColor(labelColor);
        p.setTextSize(textSize);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(yLabel, width / 2, (int) (1.5 * charHeight), p);
    }

    /*************************************************************************************************
     * @brief draw title
     *************************************************************************************************
     */
    public void drawTitle(Canvas canvas) {
        Paint p = new Paint();

        p.setColor(titleColor);

        p.setTextSize(textSize);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        // toCanvasY measures from the bottom edge, so the title sits half a character height above
        // the bottom of the view.
        canvas.drawText(title, width / 2, toCanvasY((int) (charHeight * 0.5)), p);
    }

    /*************************************************************************************************
     * @brief draw x values
     *************************************************************************************************
     */
    public void drawXValues(Canvas canvas) {
        int count = values.size();
        if (count == 0) return;

        // Integer division: leftover pixels are left empty at the right end of the plot.
        double widthPerBar = plotRect.width() / count;
        double offsetX = 0.5f * widthPerBar;
        Paint p = new Paint();
        p.setColor(titleColor);
        p.setTextSize(textSize);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);


        // Bars are labelled from 1, not 0.
        for (int index = 1; index <= count; index++) {
            // index = 1,2,3,4....,count
            double cX;

            if (index == 1) {
                cX = marginLeft + offsetX;
            } else {
                cX = marginLeft + offsetX + (index - 1) * widthPerBar;
            }

            String strValue = String.format("%d", index);
            Point txtSize = measureText(strValue);
            // Drawn three character heights above the bottom of the view, inside the bottom
            // margin.
            canvas.drawText(strValue, (int) cX, toCanvasY(3 * charHeight), p); // draw x-axis index
        }


    }

    /*************************************************************************************************
     * @brief Compute range of y value (min and max)
     *************************************************************************************************
     */
    public void computeRange() {

        // With an empty list both stay 0.
        float min = 0.0f, max = 0.0f;
        int count = values.size();
        for (int i = 0; i < count; i++) {
            float value = values.get(i);

            if (i == 0) {
                min = max = value;
            } else {
                if (value < min) min = value;
                if (value > max) max = value;
            }
        }

        //Compute min,max
        if (!autoMin) min = minValue;   // force use min?
        if (!autoMax) max = maxValue;
        // This test reads the fields from the previous range, not the local min and max just
        // computed. When both are 0 the range becomes 0..100 and nothing is recomputed.
        if((minValue==0.0)&&(maxValue==0.0)){
            minValue = 0.0f;
            maxValue = 100.0f;
            return;
        }
        int orderMagnitude = 1;
        if (autoMin) {
            if (min != 0.0) {
                // log10 is NaN for a negative min, which makes the cast give 0 and the magnitude
                // 1. A min below 1 also gives magnitude 1.
                double llogval = Math.log10(min);

                // Example: min 347 gives log10 of about 2.54, so the magnitude is 100 and min
                // rounds down to 300.
                orderMagnitude = (int) Math.pow(10, Math.max(0, (int) llogval));
                // change min, max use order of magnitude; a negative min rounds down too
                min = (float) (Math.floor(min / orderMagnitude) * orderMagnitude);

            }
        }

        if (autoMax) {
            // The magnitude found from min also sets the step for the rounded-up max.
            max = roundUpToNice(min, max, tickCount, orderMagnitude);
        }
        minValue = min;
        maxValue = max;

        updateScale();

    }

    /*************************************************************************************************
     * @brief Calculate text size
     * @return: text size object
     *************************************************************************************************
     */
    private Point measureText(String s) {

        // Reloads the font size from resources on every call and overwrites the textSize field.
        textSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);

        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(s, 0, s.length(), bounds);
        int w = (bounds.right - bounds.left);
        int h = (bounds.bottom - bounds.top);
        Point size = new Point(w, h);
        return size;
    }

    /*************************************************************************************************
     * @brief constructor
     *************************************************************************************************
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
        Log.v("Barchart", "constructor2 : margin " + marginLeft + "," + marginRight + "," + marginTop + "," + marginBottom);
    }

    /*************************************************************************************************
     * @brief Round up max range to easy to understand tick values
     * @param : min   : min y value for range computation
     * @param : max   : max y value for range computation
     * @param : ticks : number of division on Y axis
     * @param : magnitude : if magnitude = 1/10/100/1000/... , division value is less decimal place. e.g. 200/5=40
     * @return: new max
     *************************************************************************************************
     */
    public float roundUpToNice(float min, float max, int ticks, float magnitude) {
        // Candidate multiples of the magnitude for one tick step. The first one that lets the
        // ticks reach max is used.
        float multiply[] = {1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 8.0f};
        float tickSize = 0.0f;
        boolean breakLoop = false;

        do {
            for (int i = 0; i < multiply.length; i++) {
                // Example: min 0, max 370, 5 ticks, magnitude 1 gives no match, so the magnitude
                // goes to 10, and 0 + 10*8*5 = 400 is at least 370, so 400 is returned.
                tickSize = min + magnitude * multiply[i] * ticks;
                if (tickSize >= max) {
                    breakLoop = true;
                    break;
                }       // larger than max , break out
            }
            if (breakLoop == true) break;
            // Grows the step until a fit is found. A NaN or infinite max means no candidate ever
            // passes, so the loop never ends.
            magnitude *= 10;    //keep finding digits+1


        } while (true);
        return tickSize;

    }

    /*************************************************************************************************
     * @brief Compute max label width
     * @param : strlst  : Arraylist of y labels
     * @param : minWidth  : min distance from screen to label
     * @return: maximum label length
     *************************************************************************************************
     */
    public int maxLabelWidth(ArrayList<String> strlst, int minWidth) {
        int maxLength = minWidth;

        for (int i = 0; i < strlst.size(); i++) {
            String strValue = strlst.get(i);
            Point size1 = measureText(strValue);
            if (size1.x > maxLength) maxLength = size1.x;
        }
        return maxLength;
    }

    /*************************************************************************************************
     * @brief Convert y value to point
     * @param value y value
     * @return : converted point, x=0
     *************************************************************************************************
     */
    public Point valueToY(double value) {
        // Inverts the axis: larger values give smaller canvas y, so values rise toward the top.
        int y1 = plotRect.bottom - (int) ((value - minValue) / valuePerPixel);
        Point p = new Point(0, y1);
        return p;
    }

    /*************************************************************************************************
     * @brief Set X label
     * @param strlabel :  X label text
     *************************************************************************************************
     */
    public void setXLabel(String strlabel) {
        xLabel = strlabel;
    }

    /*************************************************************************************************
     * * @brief Convert Y position to Canvas y position (invert Y)  : Y=0 => 480, Y=480 => 0 if screen height =480
     * @param : y   y position on screen
     * @return: Y position in Canvas => (screen size - y)
     *************************************************************************************************
     */
    public int toCanvasY(int y) {
        // Turns a distance measured up from the bottom edge into a canvas y, which is measured
        // down from the top.
        return height - y;
    }


    /*************************************************************************************************
     * @brief Set y label color
     * @param : labelColor  : Y label color
     *************************************************************************************************
     */
    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    /*************************************************************************************************
     * @brief Draw verticle bars
     * @param : canvas Canvas object
     *************************************************************************************************
     */
    public void drawBars(Canvas canvas) {
        int count = values.size();
        if (count == 0) return;

        double widthPerBar = plotRect.width() / count;
        double offsetX = 0.5f * widthPerBar;
        Paint p = new Paint();
        p.setColor(barColor);
        p.setStrokeWidth(5);
        p.setStyle(Paint.Style.FILL);

        for (int i = 0; i < count; i++) {
            double cX; //center x

            if (i == 0) {
                cX = marginLeft + offsetX;
            } else {
                cX = marginLeft + offsetX + i * widthPerBar;
            }
            // Each bar is half its slot wide and centred in the slot.
            double left = cX - 0.5 * offsetX;
            int right = (int) (left + widthPerBar * 0.5);
            // The bar base is the bottom edge of the plot area, marginBottom above the bottom of
            // the view.
            int bottom = toCanvasY(marginBottom);       // bottom margin line
            int top = valueToY(values.get(i)).y;  // y = value
            Rect bar = new Rect((int) left, top, right, bottom);
            canvas.drawRect(bar, p);
        }

    }

    /*************************************************************************************************
     * @brief Draw background
     * @param : canvas Canvas object
     *************************************************************************************************
     */

    public void drawBackground(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, p);

    }
}
