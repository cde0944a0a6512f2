/*
 * Upgrades workout.db from version 4 to 5: it creates the place table and adds start and end place
 * ids to summary rows, timing the step.
 */
package com.norritec.db;

import android.content.Context;
import android.util.Log;

public class DbUpgradeV4ToV5 {
    Context context;

    long startTime;
    long elapsed;

    public DbUpgradeV4ToV5(Context context) {
        this.context = context;
    }

    public void upgrade() {
        startTime = System.currentTimeMillis();

        addPlaceColumns();
        elapsed = System.currentTimeMillis() - startTime;
        Log.v("GPSLogger", "DB_upgrade_v4_to_v5 : " + elapsed + " ms");
    }

    public void addPlaceColumns() {
        PlaceDao.createPlaceTable(context);
        // The default of -1 means no place, which matches the -1 that PlaceDao returns when a
        // place is not found or not stored.
        SchemaMigration.addColumn(context, "workout.db", "summary", "PLACE_ID_START integer DEFAULT -1");
        SchemaMigration.addColumn(context, "workout.db", "summary", "PLACE_ID_END  integer DEFAULT -1");
    }
}
