/*
 * Supplies the rows of a list view showing FileItem entries. Folders show their item count and
 * date with a folder icon. Files show their size and date with an icon chosen by extension, and
 * JPG or PNG files get a thumbnail through ThumbnailLoader. The adapter shares the caller's list
 * rather than copying it. setCurrentDir should be given the listed directory before rows are
 * drawn, because thumbnail paths are built from it.
 */
package com.norritec.fm;

import com.norritec.mysportstracker.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import shared.common.image.ThumbnailLoader;

public class FileListAdapter extends BaseAdapter {

    /**
     * This is the same list object the caller passed in; getCount and getView read it directly.
     */
    ArrayList<FileItem> files;
    private LayoutInflater inflater;
    Context context;
    public ThumbnailLoader imageLoader;
    /**
     * Directory prefix for thumbnail paths; it stays empty until setCurrentDir is called, which
     * gives paths like "/photo.jpg".
     */
    String currentDir = "";

    public FileListAdapter(Context context, ArrayList<FileItem> filelist) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.files = filelist;
        imageLoader = new ThumbnailLoader(context);
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public FileItem getFileItem(int position) {
        if (position >= 0 && position < files.size())
            return files.get(position);
        else
            return null;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < files.size())
            return files.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled. A new row is inflated and its child views cached in a ViewHolder tag
        // only when no old row is offered; otherwise the cached views are reused without further
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fm_listfile_detail, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_filename2);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_filedate);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileItem item = getFileItem(position);
        // The extension is the text after the last dot. A name with no dot yields the whole name,
        // so "README" stays "README" and gets the unknown icon.
        String ext = item.name.substring(item.name.lastIndexOf(".") + 1);

        if (item.isDirectory) {
            holder.nameView.setText(item.name);
            holder.dateView.setText(item.itemCount + " " + context.getString(R.string.fm_ITEMS) + " , " + item.getDateText());
            holder.iconView.setImageResource(R.drawable.fm_folder);
        } else {
            holder.nameView.setText(item.name);
            holder.dateView.setText(item.getSizeText() + " , " + item.getDateText());
            // Only jpg and png get a thumbnail; "jpeg" files get the static picture icon further
            // down.
            if ((ext.compareToIgnoreCase("jpg") == 0) || (ext.compareToIgnoreCase("png") == 0)) {
                // For example, currentDir "/sdcard/Tracks" and name "a.png" give
                // "/sdcard/Tracks/a.png".
                String filepath = currentDir + "/" + item.name;
                imageLoader.displayImage(filepath, holder.iconView);
            } else {
                // Extensions are matched ignoring case, so "Track.GPX" gets the gpx icon.
                if (ext.compareToIgnoreCase("CSV") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_csv);
                else if (ext.compareToIgnoreCase("gpx") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_gpx);
                else if (ext.compareToIgnoreCase("kml") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_kml);
                else if (ext.compareToIgnoreCase("nmea") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_nmea);
                else if (ext.compareToIgnoreCase("mp3") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_music);
                else if (ext.compareToIgnoreCase("mp4") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_movie);
                else if (ext.compareToIgnoreCase("pdf") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_pdf);
                else if (ext.compareToIgnoreCase("db") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_db);
                else if (ext.compareToIgnoreCase("zip") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_zip);
                else if (ext.compareToIgnoreCase("json") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_json);
                else if (ext.compareToIgnoreCase("tsv") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_tsv);
                else if (ext.compareToIgnoreCase("jpg") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_picture);
                else if (ext.compareToIgnoreCase("jpeg") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_picture);
                else if (ext.compareToIgnoreCase("png") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_picture);
                else if (ext.compareToIgnoreCase("txt") == 0)
                    holder.iconView.setImageResource(R.drawable.fm_txt);
                else
                    holder.iconView.setImageResource(R.drawable.fm_file_unknown);
            }
        }
        return convertView;
    }

    public void setCurrentDir(String dir) {
        this.currentDir = dir;
    }

    /**
     * Caches a row's child views; getView stores it as the row's tag.
     */
    static class ViewHolder {
        TextView nameView;
        TextView dateView;
        ImageView iconView;
    }
}
