package com.norritec.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.norritec.mysportstracker.Myapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbFileManagerTest {

    @Test
    public void restoreFromAMissingFileIsRefusedAndKeepsTheDatabase() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        WorkoutDatabase.setupDatabase(context, false);
        long size = context.getDatabasePath("workout.db").length();

        assertEquals(-2, DbFileManager.restoreDatabase(context, ((Myapp) context).getSharePath() + "/none.db", false));
        assertEquals(size, context.getDatabasePath("workout.db").length());
    }
}
