/*
 * Upgrades workout.db from version 3 to 4. It makes sure the activity table exists, fills it with
 * six default activity types from string resources when it holds no rows, and logs the elapsed
 * time in milliseconds.
 */
package com.norritec.db;

import android.content.Context;
import android.util.Log;

import com.norritec.data.ActivityTypeData;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;

public class DbUpgradeV3ToV4 {

    Context context;

    long startTime;
    long elapsed;


    public DbUpgradeV3ToV4(Context context) {
        this.context = context;
    }

    public void upgrade() {
        startTime = System.currentTimeMillis();

        ActivityDao.createActivityTable(context);
        // Rows with id>0 are counted so that the defaults go in only on an empty table, and a
        // second run after seeding adds nothing.
        long rows = DatabaseUtils.countRows(context, "workout.db", "activity", " id>0");
        if (rows == 0) {
            ArrayList<ActivityTypeData> actTypeList = new ArrayList<>();
            // getString resolves against the current locale, so the seeded names follow the device
            // language at upgrade time.
            actTypeList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_RUNNING)));
            actTypeList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_WALKING)));
            actTypeList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_BIKING)));
            actTypeList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_DRIVING)));
            actTypeList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_SKIING)));
            actTypeList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_SNOW_BOARDING)));
            ActivityDao.insertActivityTypes(context, actTypeList);
        }

        elapsed = System.currentTimeMillis() - startTime;
        Log.v("GPSLogger", "DB_upgrade_v3_to_v4 : " + elapsed + " ms");
    }
}
