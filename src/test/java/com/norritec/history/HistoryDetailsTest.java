/*
 * Opens the session details screen as a tap on the first list row does, for one session that has
 * 20 points, a medium photo and named start and finish places. The test checks the values shown,
 * derived from 5.0 km over 1800 s, waits for the photo to load and then sends the edit result back
 * through the screen's lifecycle. The edit screen gets the summary as a "Summary" parcelable, and
 * the test returns a copy with a changed note, which must appear after resume.
 */
package com.norritec.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.activity.Activity_history_edit;
import com.norritec.data.PlaceData;
import com.norritec.db.PlaceDao;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDbHelper;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsTest {
    Myapp app = (Myapp) RuntimeEnvironment.getApplication();
    int id;
    ActivityController<activity_historyDetails_tab> ctl;

    /** Opens the details screen the way a tap on the first list row does. */
    static ActivityController<activity_historyDetails_tab> openFromList() {
        activity_history list = Robolectric.buildActivity(activity_history.class).setup().get();
        ListView lv = list.findViewById(R.id.listView1);
        // Clicking row 0 starts the details screen, and its intent is captured and reused so the
        // screen gets exactly the extras the list sends.
        lv.performItemClick(null, 0, 0);
        Intent tap = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(activity_historyDetails_tab.class, tap).setup();
    }

    @Before
    public void start() throws Exception {
        HistoryTestData.createSchema(app);
        id = HistoryTestData.addSession(app, "20240310080000", 5.0, 1800, "Park run", 20);
        ContentValues photo = new ContentValues();
        photo.put("SUMMARY_ID", id);
        // The Base64 literal is decoded with the default flags and stored as the session's medium
        // photo blob, which the details page loads into iv_photo.
        photo.put("PHOTO_M", android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAFklEQVR42mNgoC8wTjvzH4TJV0AbAADp8AmRbn1zSwAAAABJRU5ErkJggg==", 0));
        photo.put("ORIENTATION", 1);
        new WorkoutDbHelper(app, "workout.db", null, 1).getWritableDatabase().insert("photo", null, photo);
        ContentValues places = new ContentValues();
        // The IDs that savePlace returns go into the start and end place columns, which the page
        // shows as "Home" and "Lake".
        places.put("PLACE_ID_START", PlaceDao.savePlace(app, new PlaceData(-1L, "Home")));
        places.put("PLACE_ID_END", PlaceDao.savePlace(app, new PlaceData(-1L, "Lake")));
        new WorkoutDbHelper(app, "workout.db", null, 1).getWritableDatabase().update("summary", places, "ID=?", new String[]{"" + id});
        ctl = openFromList();
    }

    String text(int viewId) {
        return ((TextView) ctl.get().findViewById(viewId)).getText().toString();
    }

    @Test
    public void detailsPageShowsTheSessionAndTheEditShowsOnReturn() throws Exception {
        activity_historyDetails_tab a = ctl.get();
        assertEquals(id, a.summaryId);
        // The 20 workouts are the points seeded by addSession.
        assertEquals(20, a.workouts.size());
        assertEquals("5.0 km", text(R.id.tv_distance_value));
        assertEquals("0:30:00", text(R.id.tv_duration_value));
        // 5.0 km over 1800 s gives 5 / 1800 * 3600 = 10.0 km/h, and 1800 / 5 = 360 s per km, which
        // reads as 6:00 min/km.
        assertEquals("10.0 km/h", text(R.id.tv_speed_value));
        assertEquals("6:00 min/km", text(R.id.tv_pace_value));
        assertEquals("Park run", text(R.id.tv_note));
        assertEquals(app.getString(R.string.ACT_RUNNING), text(R.id.tv_activity_type));
        assertEquals("Home", text(R.id.tv_loc_start));
        assertEquals("Lake", text(R.id.tv_loc_finish));
        HistoryTestData.waitFor(() -> ((ImageView) a.findViewById(R.id.iv_photo)).getDrawable() != null);

        a.findViewById(R.id.ibtn_history_eidt).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Activity_history_edit.class.getName(), edit.intent.getComponent().getClassName());
        // The summary the edit screen would receive is taken from the intent, changed, and sent
        // back as its result.
        SummaryData edited = edit.intent.getExtras().getParcelable("Summary");
        edited.note = "Evening run";
        // The screen is paused before the result arrives and resumed after it, so the note is
        // checked only once the screen is resumed.
        ctl.pause();
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("Summary", edited));
        ctl.resume();
        assertEquals("Evening run", text(R.id.tv_note));
    }
}
