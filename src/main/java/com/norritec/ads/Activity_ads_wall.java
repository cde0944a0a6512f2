/*
 * Shows a screen of app promotion rows, each with an icon, a bold title and a description, and
 * opens the app's market link through Launcher.openMarket when a row is tapped. onCreate reads the
 * intent extras and builds the AppList and ColorScheme. It sizes the row count from the screen
 * height, maps any preferred package names to list indices, builds the rows with addRow, fills
 * them once with refreshAds, then starts two Timers. One Timer refills the rows every
 * timerInterval seconds on the UI thread. The other reveals the close layout after
 * delayCloseButton seconds; the back key is swallowed, and the close handler sets RESULT_OK.
 */
package com.norritec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritec.ads.content.AppList;
import com.norritec.ads.content.ColorScheme;
import com.norritec.more_app.MoreAppItem;
import com.norritec.more_app.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_ads_wall extends Activity {
    /**
     * The activity itself, used by dpToPx and the row click listener to reach resources and start
     * the market link.
     */
    Context context = this;

    LinearLayout adsWallLayout;
    LinearLayout[] rows;
    ImageView[] icons;
    TextView[] titles;
    TextView[] descriptions;
    int rowCount;
    AppList apps;
    /**
     * Before the first refreshAds this holds the list index of each preferred package, or -1;
     * after each refresh it holds the index last shown in that row, so the next pass can avoid
     * repeating it.
     */
    int[] preferredIndex;
    /**
     * True only until the first refreshAds finishes, so preferred packages are pinned on the first
     * fill only.
     */
    boolean hasPreferred;
    Timer refreshTimer;
    RefreshTask refreshTask;
    /**
     * true while the refresh timer is running
     */
    boolean timersStarted = false;

    /**
     * keep track of what is being shown
     */
    int[] shownIndex;
    LinearLayout[] textBoxes;

    Animation animation;
    ColorScheme colors;

    /**
     * Seconds between refreshes, and seconds before the close layout appears; a close delay of 0
     * shows it at once.
     */
    int timerInterval = 8;
    int delayCloseButton = 4;
    boolean englishOnly = true;
    LinearLayout closeLayout;
    CloseButtonTask  closeTask;
    Timer closeTimer;
    String[] preferPackages;

    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout ll_row = (LinearLayout) v;
            // The tag is the list index that refreshAds stored with setTag; the int was boxed to
            // Integer there and is unboxed by this cast.
            int index = (int) ll_row.getTag();
            MoreAppItem item;
            if (index < 0 || index >= apps.entries.size()) return;
            item = apps.entries.get(index);
            Launcher.openMarket(context, item.url);
        }
    };

    /**
     * when pressed, go back to previous activity.
     */
    public void OnImageClose_Click(View v) {
        // Replaces the RESULT_CANCELED set in onCreate, so the caller can tell a close-button exit
        // from any other finish.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * add a row to adswall
     */
    public void	addRow(int r)
    {
        LinearLayout.LayoutParams params;

        /* add a blank row hide top line */
        LinearLayout dummy = new LinearLayout(this);
        dummy.setOrientation(LinearLayout.VERTICAL);
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dpToPx(15));
        dummy.setLayoutParams(params);
        adsWallLayout.addView(dummy);


        /*  linearlayout */
        rows[r]=new LinearLayout(this);
        rows[r].setOrientation(LinearLayout.HORIZONTAL);
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dpToPx(50));	//width,height
        rows[r].setLayoutParams(params);
        rows[r].setPadding(dpToPx(8), 0, dpToPx(8), 0);
        rows[r].setBackgroundColor(Color.TRANSPARENT);
        // The whole row is the click target; the icon and text views below are made non-focusable.
        rows[r].setOnClickListener(rowClickListener);


        /* icon image view */
        icons[r]=new ImageView(context);
        params=new LinearLayout.LayoutParams(dpToPx(44),dpToPx(44));
        params.gravity=Gravity.CENTER_VERTICAL;
        icons[r].setLayoutParams(params);
        rows[r].addView(icons[r]);
        icons[r].setFocusable(false);

        /* textbox */
        textBoxes[r]=new LinearLayout(context);
        textBoxes[r].setOrientation(LinearLayout.VERTICAL);
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER_VERTICAL;
        textBoxes[r].setLayoutParams(params);
        textBoxes[r].setPadding(dpToPx(8), 0, 0, 0);
        rows[r].addView(textBoxes[r]);
        textBoxes[r].setFocusable(false);

        /* title */
        titles[r]=new TextView(context);
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        titles[r].setLayoutParams(params);
        titles[r].setText("");
        titles[r].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titles[r].setTypeface(null, Typeface.BOLD);
        textBoxes[r].addView(titles[r]);
        // Reads colors, so onCreate must build the ColorScheme before calling addRow.
        titles[r].setTextColor(colors.getForeground());
        titles[r].setFocusable(false);

        /* description */
        descriptions[r]=new TextView(context);
        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptions[r].setLayoutParams(params);
        descriptions[r].setText("");
        descriptions[r].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textBoxes[r].addView(descriptions[r]);
        descriptions[r].setTextColor(colors.getForeground());
        descriptions[r].setFocusable(false);

        adsWallLayout.addView(rows[r]);
    }

    /**
     * find views
     */
    public void	findViews()
    {
        // Must run after setContentView, or both lookups find nothing.
        adsWallLayout=(LinearLayout)findViewById(R.id.ll_adswall);
        closeLayout=(LinearLayout)findViewById(R.id.ll_close);
    }

    /**
     * load next batch of ads
     */
    class RefreshTask extends TimerTask {
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so the view updates are posted to
            // the UI thread.
            Activity_ads_wall.this.runOnUiThread(new Runnable() {
                public void run() {
                    Activity_ads_wall.this.refresh();
                }
            });
        }
    }

    /**
     * populate ads at random into rows
     */
    public void refreshAds() {
        // Every row needs a distinct index, so onCreate keeps rowCount at most ntotal; a row has to
        // differ from its previous app only when there are more apps than rows. rand.nextInt
        // throws when ntotal is 0.
        int ntotal = apps.entries.size();
        // A fresh generator seeded with the current time is made on every call.
        Random rand = new Random(System.currentTimeMillis());
        int r;
        MoreAppItem item;

        //populate each row
        for (r = 0; r < rowCount; r++) {
            if (hasPreferred) {
                // The preferred branch only fills rows up to the number of preferred packages.
                // Later rows are picked at random like the else branch.
                // A preferred package that wasn't found holds -1, and its row is picked at random.
                if (r < Math.min(rowCount, preferPackages.length) && preferredIndex[r] != -1) {
                    // Example: with 3 rows, 5 apps and one preferred package found at index 4, the
                    // first pass puts 4 in row 0 and picks rows 1 and 2 at random from the other
                    // indices; on the next pass row 0 must then avoid 4.
                    shownIndex[r] = preferredIndex[r];  //preferred packages go first
                } else {
                    do {
                        boolean duplicateInShown;
                        // The retry loop always ends: at most r earlier picks plus one previous
                        // index are excluded, and since rowCount is at most ntotal, when ntotal
                        // exceeds rowCount at least one index stays free.
                        shownIndex[r] = rand.nextInt(ntotal); //0 <= x < ntotal
                        duplicateInShown = false;
                        for (int j = 0; j < r; j++) {
                            if (shownIndex[r] == shownIndex[j]) duplicateInShown = true;
                        }
                        // preferredIndex[r] now holds the last index shown in this row, so a row
                        // never shows the same app twice in a row while there are more apps than rows.
                        if (ntotal > rowCount && preferredIndex[r] == shownIndex[r]) duplicateInShown = true; //differ from the item previously in this row
                        if (duplicateInShown == false) break;
                    } while (true);
                }
            } else {
                do {
                    boolean duplicateInShown;
                    shownIndex[r] = rand.nextInt(ntotal); //0 <= x < ntotal
                    duplicateInShown = false;
                    for (int j = 0; j < r; j++) {
                        if (shownIndex[r] == shownIndex[j]) duplicateInShown = true;
                    }
                    if (ntotal > rowCount && preferredIndex[r] == shownIndex[r]) duplicateInShown = true; //differ from the item previously in this row
                    if (duplicateInShown == false) break;
                } while (true);
            }
            // Saved so the next refresh can keep this row from showing the same app again.
            preferredIndex[r] = shownIndex[r];
            // Read back by rowClickListener to pick the item to open.
            rows[r].setTag(shownIndex[r]);
        }

        // Views are updated only after every index is chosen, so all rows change together.
        for (r = 0; r < rowCount; r++) {
            item = apps.entries.get(shownIndex[r]);
            // The background is set here rather than in addRow, so rows stay transparent until
            // their first fill.
            rows[r].setBackgroundColor(colors.getBackground());
            icons[r].setImageResource(item.iconRes);
            titles[r].setText(item.title);
            descriptions[r].setText(item.description);
            // The same Animation object is started on every icon and text view.
            icons[r].startAnimation(animation);
            titles[r].startAnimation(animation);
            descriptions[r].startAnimation(animation);
        }
        hasPreferred = false;
    }


    public void	refresh() {
        refreshAds();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of the back key is consumed; every other key event goes on to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //disable back button
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adswall);
        findViews();
        // Stays the result unless OnImageClose_Click replaces it.
        setResult(RESULT_CANCELED);

        Bundle ext = getIntent().getExtras();
        if (ext != null) {
            // The defaults match the field initializers; with no extras at all the fields keep
            // those values and preferPackages stays null.
            delayCloseButton = ext.getInt("DelayCloseButton", 4);
            timerInterval = ext.getInt("TimerIntervalChange", 8);
            preferPackages = ext.getStringArray("PreferPackageArray");
            englishOnly= ext.getBoolean("PackageEnglishOnly", true);
        }

        apps = new AppList(englishOnly);
        colors = new ColorScheme(ColorScheme.Palette.LIGHT_GRAY);

        //get screen size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Dividing pixels by density gives the screen size in dp.
        float density = getResources().getDisplayMetrics().density;
        float dpHeight = metrics.heightPixels / density;
        float dpWidth = metrics.widthPixels / density;
        Log.v("ads", "screen size=" + metrics.widthPixels + " x  " + metrics.heightPixels + "DP " + dpWidth + " x " + dpHeight);

        //create rows
        rowCount = Math.min((int) ((double) (dpHeight - 32) / 65), apps.entries.size());
        icons = new ImageView[rowCount];
        titles = new TextView[rowCount];
        descriptions = new TextView[rowCount];
        textBoxes = new LinearLayout[rowCount];
        rows = new LinearLayout[rowCount];
        preferredIndex = new int[rowCount];
        shownIndex = new int[rowCount];
        if (preferPackages == null) {
            for (int i = 0; i < rowCount; i++) preferredIndex[i] = -1;
            hasPreferred = false;
        } else {
            // Example: 9 rows and 2 preferred packages give slots 0 and 1 from indexOfPackage and
            // -1 in slots 2 to 8.
            int prefer_rows = Math.min(rowCount, preferPackages.length);
            for (int i = 0; i < rowCount; i++) {
                if (i < prefer_rows) {
                    // If the package is not in the list, this slot holds -1.
                    int idx = indexOfPackage(preferPackages[i]);
                    if (idx != -1) {
                        preferredIndex[i] = idx;
                    } else {
                        preferredIndex[i] = -1;
                    }
                } else {
                    preferredIndex[i] = -1;
                }
            }
            hasPreferred = true;
        }

        //add rows
        animation = AnimationUtils.loadAnimation(this, R.anim.delta);
        for (int i = 0; i < rowCount; i++) addRow(i);
        // The first fill happens now, so the screen is not empty until the first timer tick.
        refreshAds();

        /* start timers */
        if (timersStarted == false) {
            timersStarted = true;
            refreshTimer = new Timer();
            refreshTask=new RefreshTask();
            // Example: timerInterval 8 runs the first refresh after 8000 ms and then every 8000 ms
            // at a fixed rate.
            refreshTimer.scheduleAtFixedRate(refreshTask, (timerInterval * 1000), (timerInterval * 1000));
        }

        /**
         * close button
         */
        if (delayCloseButton != 0) {
            closeLayout.setVisibility(View.GONE);
            closeTimer = new Timer();
            closeTask = new CloseButtonTask();
            // Scheduled at a fixed rate, but showCloseButton cancels it after its first run.
            closeTimer.scheduleAtFixedRate(closeTask, (delayCloseButton * 1000), (delayCloseButton * 1000));
        } else {  //show immediately
            closeLayout.setVisibility(View.VISIBLE);
        }
    }

    class CloseButtonTask extends TimerTask
    {
        public void run()
        {
            Activity_ads_wall.this.runOnUiThread(new Runnable() {	public void run()	{showCloseButton();}    });
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        /**
         * stops refresh timer
         */
        if (timersStarted)
        {
            // Cancelling stops the refresh task from posting to views after the activity is
            // destroyed.
            refreshTimer.cancel();
            refreshTask.cancel();
            timersStarted=false;
        }

        // closeTimer is already null here if showCloseButton has run.
        if (closeTimer != null) {
            closeTimer.cancel();
            if (closeTask != null) closeTask.cancel();
        }
    }

    /**
     * find index of package in local appList
     */
    public int indexOfPackage(String package_name)
    {
        int idx = -1;
        for (int i = 0; i < apps.entries.size(); i++)
        {
            // Matching ignores case and does not stop at the first hit, so the last matching entry
            // wins; -1 means no entry matched.
            if (package_name.equalsIgnoreCase(apps.entries.get(i).packageName))
            {
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Converting dp to pixel
     */
    public int	dpToPx(int dp)
    {
        Resources r = context.getResources();
        // Example: at density 2.0, 15dp becomes 30px; the cast truncates any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,r.getDisplayMetrics());
        return px;
    }

    public void	showCloseButton()
    {
        closeLayout.setVisibility(View.VISIBLE);

        // Fields are set to null so onDestroy skips cancelling this timer a second time.
        if (closeTask != null) closeTask.cancel();
        if (closeTimer != null) closeTimer.cancel();
        closeTask = null;
        closeTimer = null;
    }

}
