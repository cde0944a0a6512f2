/*
 * Turns a list of FileEntry records into file-list rows, each with a name, a detail line (child
 * count or size, then date), an icon and a selection checkbox. getView reuses inflated rows
 * through a ViewHolder kept in the row tag. It picks the icon from the file extension; jpg and png
 * files get a thumbnail through thumbnailLoader instead. Each checkbox carries its row position in
 * its tag, so the one shared clickListener can route to onCheckBoxClick, which writes the checked
 * state back into items and redraws the list.
 */
package com.norritec.fm_saf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.mysportstracker.R;

import shared.common.image.ThumbnailLoader;

import java.util.ArrayList;

public class SafFileAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied: selection changes made by onCheckBoxClick land in the same
     * list the caller passed in.
     */
    ArrayList<FileEntry> items;
    /**
     * One loader per adapter, reused for every image row.
     */
    public ThumbnailLoader thumbnailLoader;


    public SafFileAdapter(Context context, ArrayList<FileEntry> items) {
        super();
        inflater = LayoutInflater.from(context);
        this.items = items;

        thumbnailLoader = new ThumbnailLoader(context, true);
    }

    /**
     * Only swaps the reference and does not redraw, so the caller must call notifyDataSetChanged
     * afterwards for the new list to show.
     */
    public void setItems(ArrayList<FileEntry> newItems) {
        this.items = newItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing; for example, position 5 with 5
        // items gives null.
        int n = items.size();
        if ((position >= 0) && (position < n)) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift whenever entries are added, removed or
        // reordered.
        return i;
    }

    /**
     * Caches the child views of one row so findViewById runs once per inflated row, not on every
     * bind.
     */
    static class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView dateView;
        CheckBox checkBox;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder h;
        // A null view means no recycled row is available, so a new one is inflated and its holder
        // is stored in the tag for later reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.listfile_detail, null);
            h = new ViewHolder();

            h.icon = (ImageView) view.findViewById(R.id.imageView1);
            h.nameView = (TextView) view.findViewById(R.id.tv_filename2);
            h.dateView = (TextView) view.findViewById(R.id.tv_filedate);

            h.checkBox = (CheckBox) view.findViewById(R.id.cb_selected);

            view.setTag(h);
        } else {
            h = (ViewHolder) view.getTag();
        }
        FileEntry entry = items.get(pos);
        h.nameView.setText(entry.name);
        // The tag is rewritten on every bind because recycled rows move between positions;
        // onCheckBoxClick reads it to find the entry.
        h.checkBox.setTag(pos);
        h.checkBox.setChecked(entry.isSelected());
        h.checkBox.setOnClickListener(clickListener);

        // The checkbox is wired and checked above but hidden for every row, so the user cannot
        // click it in these rows.
        h.checkBox.setVisibility(View.GONE);

        if (entry.isDirectory) {
            h.nameView.setText(entry.name);
            // Folders show their child count, e.g. "3 items , " followed by the formatted date.
            h.dateView.setText(entry.childCount + " items , " + entry.getDateTimeText());
            h.icon.setImageResource(R.drawable.fm_folder);
        } else {
            h.nameView.setText(entry.name);
            h.dateView.setText(entry.getSizeText() + " , " + entry.getDateTimeText());
            // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole
            // name becomes the extension, e.g. "README" gives "README" and falls to the unknown
            // icon. "photo.JPG" gives "JPG", which matches below because every test ignores case.
            String file_ext = entry.name.substring(entry.name.lastIndexOf(".") + 1);
            if ((file_ext.compareToIgnoreCase("jpg") == 0) || (file_ext.compareToIgnoreCase("png") == 0)) {
                // The thumbnail is loaded from the entry's URI string into the recycled ImageView.
                thumbnailLoader.displayImage(entry.uri.toString(), h.icon);
            } else if (file_ext.compareToIgnoreCase("CSV") == 0) {
                h.icon.setImageResource(R.drawable.fm_csv);
            } else if (file_ext.compareToIgnoreCase("gpx") == 0) {
                h.icon.setImageResource(R.drawable.fm_gpx);
            } else if (file_ext.compareToIgnoreCase("kml") == 0) {
                h.icon.setImageResource(R.drawable.fm_kml);
            } else if (file_ext.compareToIgnoreCase("nmea") == 0) {
                h.icon.setImageResource(R.drawable.fm_nmea);
            } else if (file_ext.compareToIgnoreCase("mp3") == 0) {
                h.icon.setImageResource(R.drawable.fm_music);
            } else if (file_ext.compareToIgnoreCase("mp4") == 0) {
                h.icon.setImageResource(R.drawable.fm_movie);
            } else if (file_ext.compareToIgnoreCase("pdf") == 0) {
                h.icon.setImageResource(R.drawable.fm_pdf);
            } else if (file_ext.compareToIgnoreCase("db") == 0) {
                h.icon.setImageResource(R.drawable.fm_db);
            } else if (file_ext.compareToIgnoreCase("zip") == 0) {
                h.icon.setImageResource(R.drawable.fm_zip);
            } else if (file_ext.compareToIgnoreCase("json") == 0) {
                h.icon.setImageResource(R.drawable.fm_json);
            } else if (file_ext.compareToIgnoreCase("tsv") == 0) {
                h.icon.setImageResource(R.drawable.fm_tsv);
            } else if (file_ext.compareToIgnoreCase("jpg") == 0) {
                h.icon.setImageResource(R.drawable.fm_picture);
            } else if (file_ext.compareToIgnoreCase("jpeg") == 0) {
                h.icon.setImageResource(R.drawable.fm_picture);
            } else if (file_ext.compareToIgnoreCase("png") == 0) {
                h.icon.setImageResource(R.drawable.fm_picture);
            } else if (file_ext.compareToIgnoreCase("txt") == 0) {
                h.icon.setImageResource(R.drawable.fm_txt);
            } else {
                h.icon.setImageResource(R.drawable.fm_file_unknown);
            }

        }

        return view;
    }


    /**
     * A single listener instance is shared by all rows; the row is identified by the checkbox tag,
     * not by the listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCheckBoxClick(view);
        }
    };


    /**
     * Reads the position stored in the tag, copies the checkbox state into that entry, and calls
     * notifyDataSetChanged so every visible row rebinds with the new selection. items.set puts
     * back the same object, so the list keeps its size and order.
     */
    public void onCheckBoxClick(View view) {
        CheckBox cbx = (CheckBox) view;
        int pos = (int) view.getTag();
        FileEntry item = items.get(pos);
        boolean checked = cbx.isChecked();
        item.setSelected(checked);
        items.set(pos, item);
        notifyDataSetChanged();
    }
}
