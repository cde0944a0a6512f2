/*
 * Robolectric tests for the sport-type editor, the place editor and the edit screen of one saved
 * session, all run against a workout.db that setUp seeds through TestDb.create. Each test builds
 * the activity, opens a dialog from a menu item or a list click, answers it through TestDb.answer,
 * and then checks the list adapter, the rows the DAOs return, or the latest dialog message. The
 * lists and spinners show names in alphabetical order, while the DAO helpers return rows in ID
 * order. The list positions noted beside the calls depend on that difference.
 */
package com.norritec.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityDao;
import com.norritec.db.PlaceDao;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.mysportstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static com.norritec.activity.TestDb.answer;
import static com.norritec.activity.TestDb.latestMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sport types, saved places and the edit screen of one saved session. */
@RunWith(RobolectricTestRunner.class)
public class EditListsTest {
    Activity ctx;

    @Before
    public void setUp() {
        // Summary 1 uses sport type 1 (Running) and start place 1 (Home), so those two rows are
        // the in-use entries the refusal tests try to delete. It has -1 as its end place.
        TestDb.create(RuntimeEnvironment.getApplication(),
                "INSERT INTO activity(ID, ACTIVITY_TYPE) VALUES (1, 'Running'), (2, 'Biking')",
                "INSERT INTO place(ID, PLACE) VALUES (1, 'Home'), (2, 'Park')",
                "INSERT INTO summary(ID, STARTTIME_MS, STARTTIME, SPORTTYPE, PLACE_ID_START, PLACE_ID_END) VALUES (1, 0, '20240101080000', 1, 1, -1)");
    }

    /**
     * Passes the position as both position and id, with no row view, so the item-click listener
     * sees the same number in both arguments.
     */
    static void tap(ListView lv, int pos) {
        lv.performItemClick(null, pos, pos);
    }

    static void longPress(ListView lv, int pos) {
        // Calls the registered long-click listener directly with a null view. It throws
        // NullPointerException if the activity has set none.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
    }

    /**
     * Returns the names in the order ActivityDao returns them, not the list's alphabetical order.
     * After Biking (ID 2) is renamed to Cycling, this reads "[Running, Cycling]".
     */
    static String typeNames(Activity a) {
        ArrayList<String> names = new ArrayList<>();
        for (ActivityTypeData t : ActivityDao.getActivityTypes(a)) names.add(t.name);
        return names.toString();
    }

    static String placeNames(Activity a) {
        ArrayList<String> names = new ArrayList<>();
        for (PlaceData p : PlaceDao.getAllPlaces(a)) names.add(p.name);
        return names.toString();
    }

    @Test
    public void sportTypesAddRenameDelete() {
        Activity_SportType_modify a = Robolectric.buildActivity(Activity_SportType_modify.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        shadowOf(a).clickMenuItem(R.id.menu_add);
        answer(R.id.et_sporttype, "Hiking");
        assertEquals(3, lv.getAdapter().getCount());
        tap(lv, 0);                          // Biking, first by name
        answer(R.id.et_sporttype, "Cycling");
        longPress(lv, 1);                    // Hiking (Cycling, Hiking, Running)
        answer(0, null);
        assertEquals("[Running, Cycling]", typeNames(a));
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void sportTypeThatExistsOrIsInUseIsRefused() {
        Activity_SportType_modify a = Robolectric.buildActivity(Activity_SportType_modify.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_add);
        answer(R.id.et_sporttype, "Running");
        assertEquals(a.getString(R.string.ITEM_EXIST), latestMessage());
        longPress(a.findViewById(R.id.lv), 1); // Running, used by summary 1
        assertTrue(latestMessage().startsWith(a.getString(R.string.ITEM_IN_USE)));
        assertEquals("[Running, Biking]", typeNames(a));
    }

    @Test
    public void placesAddRenameDelete() {
        Activity_location_edit a = Robolectric.buildActivity(Activity_location_edit.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        shadowOf(a).clickMenuItem(R.id.menu_add);
        answer(R.id.et_place, "Lake");
        tap(lv, 2);                          // Park (Home, Lake, Park)
        answer(R.id.et_place, "Beach");
        longPress(lv, 2);                    // Lake (Beach, Home, Lake)
        answer(0, null);
        assertEquals("[Beach, Home]", placeNames(a));
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void placeThatExistsOrIsInUseIsRefused() {
        Activity_location_edit a = Robolectric.buildActivity(Activity_location_edit.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        shadowOf(a).clickMenuItem(R.id.menu_add);
        answer(R.id.et_place, "Park");
        assertEquals(a.getString(R.string.ITEM_EXIST), latestMessage());
        assertEquals(2, lv.getAdapter().getCount());
        longPress(lv, 0);                    // Home, start of summary 1
        assertTrue(latestMessage().startsWith(a.getString(R.string.ITEM_IN_USE)));
        assertEquals("[Home, Park]", placeNames(a));
    }

    @Test
    public void historyEditWritesSessionAndReturnsIt() {
        SummaryData s = WorkoutDatabase.loadSummary(RuntimeEnvironment.getApplication(), 1);
        s.placeIdStart = 1;                  // the history list fills the places this way
        s.placeIdEnd = -1;
        Bundle b = new Bundle();
        b.putParcelable("Summary", s);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_history_edit.class).putExtras(b);
        Activity_history_edit a = Robolectric.buildActivity(Activity_history_edit.class, intent).setup().get();
        Spinner type = a.findViewById(R.id.spinner_activity);
        // The type spinner has a blank entry first and then the names: "", Biking, Running. Sport
        // type 1 (Running) therefore shows at 2, and start place 1 (Home) shows at 1 in "", Home,
        // Park.
        assertEquals(2, type.getSelectedItemPosition());                 // "", Biking, Running
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinnner_origin)).getSelectedItemPosition());
        // Position 1 is Biking (ID 2). Below, origin position 2 is Park (ID 2) and destination
        // position 1 is Home (ID 1).
        type.setSelection(1);
        ((EditText) a.findViewById(R.id.et_note)).setText(" Evening ride ");
        ((Spinner) a.findViewById(R.id.spinnner_origin)).setSelection(2);
        ((Spinner) a.findViewById(R.id.spinnner_dest)).setSelection(1);
        shadowOf(a).clickMenuItem(R.id.menu_done);

        ShadowActivity sa = shadowOf(a);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        SummaryData out = sa.getResultIntent().getParcelableExtra("Summary");
        // The note was entered with surrounding spaces, so this checks that it comes back trimmed.
        assertEquals("Evening ride", out.note);
        assertEquals(2, out.sportType);
        assertEquals("Park", out.placeNameStart);
        SummaryData saved = WorkoutDatabase.loadSummary(a, 1);
        assertEquals("Evening ride", saved.note);
        assertEquals(2, saved.sportType);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("workout.db").getPath(), null, 0);
        // Reads the place IDs straight from SQL, "start end", so they are checked in storage as
        // well as in the returned parcel. Park and Home give "2 1".
        assertEquals("2 1", DatabaseUtils.stringForQuery(db, "SELECT PLACE_ID_START || ' ' || PLACE_ID_END FROM summary WHERE ID=1", null));
        db.close();
    }

    @Test
    public void historyEditKeepsItsEditsOverThePlacesScreen() {
        Bundle b = new Bundle();
        b.putParcelable("Summary", WorkoutDatabase.loadSummary(RuntimeEnvironment.getApplication(), 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_history_edit.class).putExtras(b);
        ActivityController<Activity_history_edit> c = Robolectric.buildActivity(Activity_history_edit.class, intent).setup();
        Activity_history_edit a = c.get();
        ((EditText) a.findViewById(R.id.et_note)).setText("Hills");
        ((Spinner) a.findViewById(R.id.spinnner_dest)).setSelection(2);
        a.OnBtnLocation_modify_Click(null);
        assertEquals(Activity_location_edit.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().restart().start().resume();
        assertEquals("Hills", ((EditText) a.findViewById(R.id.et_note)).getText().toString());
        assertEquals(2, ((Spinner) a.findViewById(R.id.spinnner_dest)).getSelectedItemPosition());
    }
}
