/*
 * Upgrades workout.db from version 2 to 3 by adding five TEXT columns to the photo table, then
 * logs how long the step took in milliseconds.
 */
package com.norritec.db;

import android.content.Context;
import android.util.Log;

public class DbUpgradeV2ToV3 {
    Context context;

    long startTime;
    long elapsed;

    public DbUpgradeV2ToV3(Context context) {
        this.context = context;

    }

    public void upgrade() {
        startTime = System.currentTimeMillis();

        // Each definition string is a column name followed by its SQL type, passed whole to
        // SchemaMigration.addColumn.
        SchemaMigration.addColumn(context, "workout.db", "photo", "DATETIME TEXT");
        SchemaMigration.addColumn(context, "workout.db", "photo", "LAT TEXT");
        SchemaMigration.addColumn(context, "workout.db", "photo", "N_S TEXT");
        SchemaMigration.addColumn(context, "workout.db", "photo", "LNG TEXT");
        SchemaMigration.addColumn(context, "workout.db", "photo", "E_W TEXT");
        elapsed = System.currentTimeMillis() - startTime;
        Log.v("GPSLogger", "DB_upgrade_v2_to_v3 : " + elapsed + " ms");

    }

}
