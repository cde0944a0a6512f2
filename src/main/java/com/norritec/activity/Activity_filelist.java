/*
 * Shows the file names in the My_Sports_Tracker folder on external storage and lets the user pick
 * one. A tap returns the full path in the "result" extra with RESULT_OK and closes the screen. If
 * storage is not mounted, a toast appears and the list stays without an adapter, so the caller
 * gets the default canceled result.
 */
package com.norritec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.misc.FileUtil;
import com.norritec.mysportstracker.R;

public class Activity_filelist extends AppCompatActivity {

    ListView listView;
    Context context = this;
    String tag = "filelist";

    public void initListView() {
        listView = (ListView) findViewById(R.id.listView1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filelist_layout);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initListView();

        // The early return skips both the adapter and the click listener, leaving an empty screen.
        if (FileUtil.isExternalStorageMounted() == false) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return;
        }

        String folder = Environment.getExternalStorageDirectory().toString();
        String[] filelist = FileUtil.listFileNames(folder + "/My_Sports_Tracker", "");
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filelist);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because simple_list_item_1 rows are TextViews.
                TextView tmp = (TextView) view;
                String s = tmp.getText().toString();
                Log.v(tag, "select file : " + s);

                Intent intent = new Intent();
                // The path is rebuilt from the row text, so the row must show the bare file name
                // as FileUtil.listFileNames returned it.
                intent.putExtra("result", Environment.getExternalStorageDirectory().toString() + "/My_Sports_Tracker/" + s);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


}
