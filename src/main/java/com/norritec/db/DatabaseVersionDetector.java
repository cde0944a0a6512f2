/*
 * Infers which schema stage workout.db has reached by inspecting its table names and the photo
 * table's columns. It tests from the newest feature to the oldest and returns the first match. The
 * constants number the stages 1 to 5, and VERSION_LATEST equals VERSION_PLACE. containsColumn does
 * the case-insensitive matching for both table and column lists.
 */
package com.norritec.db;

import android.content.Context;

import java.util.ArrayList;

public class DatabaseVersionDetector {
    public static int VERSION_INITIAL = 1;
    public static int VERSION_WORKOUT = 2;
    public static int VERSION_PHOTO = 3;
    public static int VERSION_ACTIVITY = 4;
    public static int VERSION_PLACE = 5;
    public static int VERSION_LATEST = 5;


    //return version number from 1 to 5
    public static int detectVersion(Context ctx) {
        String db_name = "workout.db";
        ArrayList<String> table_names = DatabaseUtils.getTableNames(ctx, db_name);
        ArrayList<String> column_names = null;
        int score = 0;

        //check for version 5, with place table
        score = 0;
        // A place table alone gives version 5, with no check of older features.
        score += containsColumn(table_names, "place");
        if (score == 1)
            return VERSION_PLACE;


        // check for version 4, with activity table
        table_names = DatabaseUtils.getTableNames(ctx, db_name);
        score = 0;
        score += containsColumn(table_names, "activity");
        if (score == 1) {  //yes, Version 4
            return VERSION_ACTIVITY;
        }


        // check for version 3, with location columns in photo table
        column_names = DatabaseUtils.getColumnNames(ctx, db_name, "photo");

        // All five location columns must be present in photo. A photo table with only DATETIME,
        // LAT and LNG scores 3 and falls through to the workout check; a missing photo table gives
        // an empty list and a score of 0.
        score = 0;
        score += containsColumn(column_names, "DATETIME");
        score += containsColumn(column_names, "LAT");
        score += containsColumn(column_names, "N_S");
        score += containsColumn(column_names, "LNG");
        score += containsColumn(column_names, "E_W");
        if (score == 5) {  // Version 3
            return VERSION_PHOTO;
        }

        // check for version 2, with workout table
        table_names = DatabaseUtils.getTableNames(ctx, db_name);
        score = 0;
        score += containsColumn(table_names, "workout");
        if (score == 1) {  // Version 2
            return VERSION_WORKOUT;
        }

        //Version 1
        return VERSION_INITIAL;
    }

    /**
     * Returns 1 on the first case-insensitive match and 0 otherwise, so summed results count
     * distinct names found; e.g. "Place" matches "place", and an empty list gives 0.
     */
    public static int containsColumn(ArrayList<String> column_names, String s_column_name) {
        int score = 0;
        for (int i = 0; i < column_names.size(); i++) {
            if (column_names.get(i).compareToIgnoreCase(s_column_name) == 0) {
                score = 1;
                break;
            }

        }
        return score;
    }


}
