/*
 * Manages the list of activity types: shows them sorted by name, renames on tap, deletes on long
 * press and adds from the menu. Each change goes to ActivityDao or DatabaseUtils first and then to
 * the in-memory types list, which the adapter displays. List positions index straight into types,
 * so types must stay in the same order the adapter shows. A type is only offered for deletion when
 * no row of the summary table in workout.db refers to it. The activity never sets a result other
 * than RESULT_CANCELED, so callers see changes only through the database.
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

import com.norritec.data.ActivityTypeData;
import com.norritec.db.ActivityDao;
import com.norritec.db.DatabaseUtils;
import com.norritec.misc.DialogUtil;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.Collections;

public class Activity_SportType_modify extends AppCompatActivity {
    /**
     * The activity itself, used for dialogs, resource strings and the database helpers.
     */
    Context context = this;
    Myapp app;

    ListView listView;
    /**
     * Replaced in onCreate by the list loaded from the database. That same list object is handed
     * to the adapter, and refreshList hands it over again after each re-sort.
     */
    ArrayList<ActivityTypeData> types = new ArrayList<>();
    SportTypeAdapter adapter;

    /**
     * Ignores an empty name but does not trim, so a name of only spaces is accepted. It renames
     * the object in place, saves it through ActivityDao, then re-sorts, so the renamed row can
     * move to another position.
     */
    public void updateType(String name, int index) {
        if (name.length() == 0) {
            return;
        }
        ActivityTypeData data = types.get(index);
        data.name = name;
        types.set(index, data);
        ActivityDao.updateActivityType(context, data);
        refreshList();
    }

    /**
     * Opens a non-cancelable dialog pre-filled with the current name. Only DONE or CANCEL closes
     * it, and DONE passes the raw text to updateType.
     */
    public void showEditDialog(final int index) {
        final ActivityTypeData data = types.get(index);
        LayoutInflater factory = getLayoutInflater();

        final View v = factory.inflate(R.layout.dialog_sporttype_modify, null);
        AlertDialog.Builder alertadd = new AlertDialog.Builder(context);
        alertadd.setTitle(getString(R.string.EDIT));
        alertadd.setView(v);
        alertadd.setCancelable(false);

        final EditText et = v.findViewById(R.id.et_sporttype);
        et.setText(data.name);


        alertadd.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = et.getText().toString();
                updateType(name, index);
            }
        });

        alertadd.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


            }
        });

        alertadd.create().show();
    }

    public void showDeleteDialog(final int index) {
        final ActivityTypeData data = types.get(index);

        // Matches summaries whose SPORTTYPE equals this type's activityId, e.g. " SPORTTYPE=7".
        String where = String.format(" SPORTTYPE=%d", data.activityId);
        int count = DatabaseUtils.countRows(context, "workout.db", "summary", where);
        // Any referencing summary blocks deletion: the user gets the in-use message and no
        // confirmation dialog appears.
        if (count != 0) {
            String message = String.format("%s\r\n\r\n'%s' ", getString(R.string.ITEM_IN_USE), data.name);
            DialogUtil.showMessage(context, getString(R.string.DELETE), message);
            return;
        }

        String message = String.format("%s\r\n\r\n'%s' ", getString(R.string.ASK_DEL_ITEM), data.name);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle(getString(R.string.DELETE))
            .setIcon(R.drawable.ic_launcher)
            .setMessage(message)
            .setPositiveButton(context.getResources().getString(R.string.DELETE), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                    // Uses the position captured at long press together with the same data object.
                    deleteType(data, index);
                }
            }).setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        }).setCancelable(false)
            .show();
    }

    public void initListView() {
        listView = (ListView) findViewById(R.id.lv);
    }

    /**
     * Uses the same layout as the edit dialog but starts with an empty field. The text goes to
     * addType.
     */
    public void showAddDialog() {
        LayoutInflater factory = getLayoutInflater();

        final View v = factory.inflate(R.layout.dialog_sporttype_modify, null);
        AlertDialog.Builder alertadd = new AlertDialog.Builder(context);
        alertadd.setTitle(getString(R.string.ADD));
        alertadd.setView(v);
        alertadd.setCancelable(false);

        final EditText et = v.findViewById(R.id.et_sporttype);

        alertadd.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = et.getText().toString();
                addType(name);
            }
        });

        alertadd.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alertadd.create().show();
    }

    /**
     * Sorts types in place by name and redraws. This keeps the positions the click handlers
     * receive aligned with the indexes into types.
     */
    public void refreshList() {
        Collections.sort(types, new ActivityTypeData.NameComparator());
        adapter.setSportTypes(types);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sportype_modify);
        app = (Myapp) context.getApplicationContext();
        // Nothing later in this class replaces this result.
        setResult(RESULT_CANCELED);
        initListView();

        types = ActivityDao.getActivityTypes(context);
        // Sorted before the adapter is created, so the first display is already in name order.
        Collections.sort(types, new ActivityTypeData.NameComparator());
        adapter = new SportTypeAdapter(context, types);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The clicked row's position is used directly as an index into types.
                showEditDialog(index);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                showDeleteDialog(index);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sporttype_modify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_add:
                showAddDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void addType(String name) {
        if (name.length() == 0) {
            return;
        }

        // -1L is passed as the id of the new type.
        ActivityTypeData data = new ActivityTypeData(-1L, name);
        long row_id = ActivityDao.insertActivityType(context, data);
        // Any -1 return from insertActivityType is reported as "item exists". The list is left
        // unchanged in that case.
        if (row_id == -1) {
            DialogUtil.showMessage(context, getString(R.string.app_name), getString(R.string.ITEM_EXIST));
            return;
        } else {
            // Appended at the end, then moved into name order by refreshList.
            types.add(data);
            refreshList();
        }


    }

    /**
     * Deletes the database row by its id, cast to int, then removes the entry at the same
     * position. Removing one entry keeps the rest in sorted order, so no re-sort is needed.
     */
    public void deleteType(ActivityTypeData data, int index) {
        //delete from database
        DatabaseUtils.deleteById(context, "workout.db", "activity", (int) data.activityId);
        //delete from list view
        types.remove(index);
        adapter.notifyDataSetChanged();
    }
}
