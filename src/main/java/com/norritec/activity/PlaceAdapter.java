/*
 * Feeds a ListView one row per PlaceData, showing the place's name. Rows are recycled, and each
 * row's TextView is cached in a PlaceViewHolder stored as the row's tag. The adapter reads from
 * the list reference it holds. setPlaces only swaps that reference, so the caller must call
 * notifyDataSetChanged afterwards to redraw.
 */
package com.norritec.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.data.PlaceData;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;

public class PlaceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<PlaceData> places;

    public PlaceAdapter(Context context, ArrayList<PlaceData> places) {
        inflater = LayoutInflater.from(context);
        this.places = places;
    }

    public void setPlaces(ArrayList<PlaceData> places) {
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        int count = places.size();
        // Positions outside 0..size-1 yield null instead of throwing.
        return ((position >= 0) && (position < count)) ? places.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the list position, not the place's database rowId, so ids shift when the
        // order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaceViewHolder holder = null;

        // A fresh row is inflated only when there is no recycled view; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listadapter_location, null);
            holder = new PlaceViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (PlaceViewHolder) convertView.getTag();
        }

        PlaceData pd = places.get(position);
        holder.label.setText(pd.name);

        return convertView;
    }

    static class PlaceViewHolder
    {
        TextView label;
    }

}
