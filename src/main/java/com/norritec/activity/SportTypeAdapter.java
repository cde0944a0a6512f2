/*
 * Supplies ListView rows for a list of ActivityTypeData, each row showing the entry's name.
 * Recycled rows are reused through a SportTypeViewHolder kept in the view's tag. setSportTypes
 * only replaces the held list reference, so the caller must notify the adapter of the change
 * before the list redraws.
 */
package com.norritec.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.data.ActivityTypeData;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;

public class SportTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<ActivityTypeData> sportTypes;

    public SportTypeAdapter(Context context, ArrayList<ActivityTypeData> sportTypes) {
        inflater = LayoutInflater.from(context);
        this.sportTypes = sportTypes;
    }

    /**
     * Only the reference is reassigned; no refresh happens here.
     */
    public void setSportTypes(ArrayList<ActivityTypeData> sportTypes) {
        this.sportTypes = sportTypes;
    }

    @Override
    public int getCount() {
        return sportTypes.size();
    }

    @Override
    public Object getItem(int position) {
        int count = sportTypes.size();
        // Returns null for positions outside 0..size-1.
        return ((position >= 0) && (position < count)) ? sportTypes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SportTypeViewHolder holder = null;

        // Inflating only when convertView is null avoids rebuilding rows while scrolling; the tag
        // holds the cached label.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listadapter_sporttype, null);
            holder = new SportTypeViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.tv_sporttype);
            convertView.setTag(holder);
        } else {
            holder = (SportTypeViewHolder) convertView.getTag();
        }

        // Positions here come from the ListView, which asks only for 0..getCount()-1.
        ActivityTypeData st = sportTypes.get(position);
        holder.label.setText(st.name);

        return convertView;
    }

    static class SportTypeViewHolder
    {
        TextView label;
    }
}
