/*
 * Lists the stored places sorted by name and lets the user add, rename or delete them. The
 * `places` list is the single in-memory copy. The adapter holds the same list, so list-view
 * positions are indices into it. Every change is written through PlaceDao or DatabaseUtils first,
 * then redrawn through refreshList or notifyDataSetChanged. A tap opens the rename dialog, a long
 * press opens the delete confirmation, and the menu's add item opens the add dialog. The activity
 * only ever reports RESULT_CANCELED to its caller.
 */
package com.norritec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.data.PlaceData;
import com.norritec.db.DatabaseUtils;
import com.norritec.db.PlaceDao;
import com.norritec.misc.DialogUtil;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.Collections;

public class Activity_location_edit extends AppCompatActivity {
    Context context = this;
    ListView listView;
    Myapp app;
    PlaceAdapter adapter;
    /**
     * Shared with the adapter by reference and kept sorted by name, so positions reported by the
     * list view match indices in this list.
     */
    ArrayList<PlaceData> places = new ArrayList<>();

    public void renamePlace(String name_str,int idx)
    {
        // An empty name is ignored, so the place keeps its old name and nothing is written.
        if (name_str.length()==0) return;

        // The PlaceData object is changed in place before saving, so the adapter, which holds the
        // same object, shows the new name once refreshList runs.
        PlaceData md = places.get(idx);
        md.name = name_str;
        places.set(idx,md);
        PlaceDao.savePlace(context,md);
        // Re-sorting is needed because a new name can move the entry to a different position.
        refreshList();
    }

    public void showEditDialog(int i)
    {
        PlaceData md = places.get(i);
        LayoutInflater li = getLayoutInflater();
        View dialoglayout = li.inflate(R.layout.dialog_location_modify, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.EDIT));
        builder.setView(dialoglayout);
        // Not cancelable, so only Done or Cancel closes it; Cancel just dismisses without changing
        // anything.
        builder.setCancelable(false);

        final EditText et_name = (EditText) dialoglayout.findViewById(R.id.et_place);
        et_name.setText(md.name);
        builder.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Uses the position captured when the dialog was opened to find the entry to
                // rename.
                renamePlace(et_name.getText().toString(),i);
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void confirmDelete(int i)
    {
        PlaceData md = places.get(i);

        // a place that is still referenced by a workout summary cannot be deleted
        String sql = String.format(" PLACE_ID_START=%d OR PLACE_ID_END=%d", md.rowId, md.rowId);
        // For rowId 7 the filter reads " PLACE_ID_START=7 OR PLACE_ID_END=7", counting the
        // summaries that start or end at this place.
        int rowcount = DatabaseUtils.countRows(context, "workout.db",
                "summary",sql);
        if (rowcount!=0)
        {
            String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ITEM_IN_USE), md.name);
            DialogUtil.showMessage(context, getString(R.string.DELETE), msg);
            // A place in use only gets a message; the database row and the list stay untouched.
            return;
        }

        String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ASK_DEL_ITEM), md.name);
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.DELETE))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.DELETE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // md and i were captured when the dialog opened and tell deletePlace which
                        // row and which list entry to drop.
                        deletePlace(md,i);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void initListView()
    {
        listView = (ListView) findViewById(R.id.lv);
    }

    public void showAddDialog()
    {
        LayoutInflater li = getLayoutInflater();
        View dialoglayout = li.inflate(R.layout.dialog_location_modify, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.ADD));
        builder.setView(dialoglayout);
        builder.setCancelable(false);

        final EditText name = (EditText) dialoglayout.findViewById(R.id.et_place);

        builder.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                addPlace(name.getText().toString());
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void refreshList()
    {
        // Sorts with PlaceData.NameComparator. The adapter gets the same list back, so
        // notifyDataSetChanged alone redraws the rows in the new order.
        Collections.sort(places, new PlaceData.NameComparator());
        adapter.setPlaces(places);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_edit);
        app = (Myapp)context.getApplicationContext();
        // Default result; nothing in this activity replaces it.
        setResult(RESULT_CANCELED);
        // The ListView must be bound before the adapter is attached to it below.
        initListView();
        places = PlaceDao.getAllPlaces(context);
        adapter = new PlaceAdapter(context,places);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                showEditDialog(pos);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                confirmDelete(pos);
                // Returning true consumes the long press, so the tap listener does not also open
                // the edit dialog.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_location_modify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_add) {
            showAddDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void addPlace(String name_str)
    {
        if (name_str.length()==0) return;

        // -1L is passed as the row id of a place that is not yet stored.
        PlaceData md = new PlaceData(-1L,name_str);
        // savePlace hands back the row of an existing name, so a known name is caught before it.
        long row_id = (PlaceDao.getPlaceId(context, name_str) != -1) ? -1 : PlaceDao.savePlace(context,md);
        if (row_id == -1)
        {
            // the place already exists
            DialogUtil.showMessage(context, getString(R.string.app_name), getString(R.string.ITEM_EXIST));
            return;
        }
        // Appended at the end; refreshList then moves it to its sorted position.
        places.add(md);
        refreshList();
    }

    public void deletePlace(PlaceData md, int idx)
    {
        // Deletes the database row by its id cast to int, then removes the same index from the
        // in-memory list. Removing an entry keeps the name order, so no re-sort is needed.
        DatabaseUtils.deleteById(context,"workout.db","place", (int)md.rowId);
        places.remove(idx);
        adapter.notifyDataSetChanged();
    }
}
