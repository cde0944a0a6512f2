/*
 * Backs the export format list: one LabeledToggle per output format, each preset from one bit of
 * the app's saved file-type mask. getView binds each toggle to a recycled row through ViewHolder,
 * and the first row also shows the KML setting's description and line color. Checkbox clicks write
 * straight back into the toggles, which the activity later reads by position to rebuild the mask.
 */
package com.norritec.save;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norritec.data.LabeledToggle;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listview adapter for SaveActivity
 */
public class SaveListAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Shared with the activity, which mutates it and calls notifyDataSetChanged so row 0 redraws.
     */
    KMLSetting setting;
    private LayoutInflater inflater;
    private List<LabeledToggle> items;

    static class ViewHolder
    {
        TextView nameText;
        CheckBox checkBox;
        TextView descText;
        TextView colorText;
    }


    public SaveListAdapter(LayoutInflater inflater, Context context, KMLSetting s)
    {
        this.inflater = inflater;
        this.setting = s;
        // create items
        items = new ArrayList<>();

        // initial item selection
        Myapp ap = (Myapp) context.getApplicationContext();
        // Item order fixes the bit order: position i maps to bit 1 << i, so KML is 1 and FITLOG is
        // 0x20; the activity's export loop relies on the same order.
        items.add(new LabeledToggle(context.getString(R.string.SAVE_KML), (ap.getSaveFileType() & 1) != 0));
        items.add(new LabeledToggle(context.getString(R.string.SAVE_GPX), (ap.getSaveFileType() & 2) != 0));
        items.add(new LabeledToggle(context.getString(R.string.SAVE_CSV), (ap.getSaveFileType() & 4) != 0));
        items.add(new LabeledToggle(context.getString(R.string.SAVE_NMEA), (ap.getSaveFileType() & 8) != 0));
        items.add(new LabeledToggle(context.getString(R.string.SAVE_TCX), (ap.getSaveFileType() & 0x10) != 0));
        items.add(new LabeledToggle(context.getString(R.string.SAVE_FITLOG), (ap.getSaveFileType() & 0x20) != 0));
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            // Rows are inflated once and then recycled; the holder cached in the tag avoids
            // repeated findViewById calls.
            convertView = inflater.inflate(R.layout.save_listview, null);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.save_name_tv);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.save_chkbox);
            // This adapter is the listener for every checkbox; which item it changes comes from
            // the tag set during binding.
            holder.checkBox.setOnClickListener(this);

            holder.colorText = (TextView) convertView.findViewById(R.id.tv_linecolor);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        LabeledToggle item = (LabeledToggle) this.getItem(position);

        // update checkbox status
        holder.checkBox.setChecked(item.isChecked());
        // Re-tagged on every bind because a recycled checkbox may have belonged to another
        // position.
        holder.checkBox.setTag(item);

        // update item name
        holder.nameText.setText(item.getLabel());

        // update item description
        if (position == 0)
        {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(setting.getDescription());
            holder.colorText.setVisibility(View.VISIBLE);
            // OR with 0xff000000 forces full alpha, so the swatch is opaque whatever alpha the
            // stored color holds.
            holder.colorText.setBackgroundColor(0xff000000 | setting.lineColor);
        } else
        {
            // A recycled row may last have shown position 0, so the extras are hidden and cleared
            // explicitly.
            holder.descText.setVisibility(View.GONE);
            holder.descText.setText("");
            holder.colorText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * checkbox on click event handler. Synchronize with item data in list
     */
    @Override
    public void onClick(View view)
    {
        LabeledToggle item = (LabeledToggle) view.getTag();
        // Only the model is updated; the checkbox already shows the new state, so no refresh is
        // needed.
        item.setChecked(((CheckBox) view).isChecked());
    }
}
