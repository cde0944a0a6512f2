package com.norritec.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.norritec.db.DatabaseVersionDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileHelper {
    static final String AUTHORITY = "com.norritec.mysportstracker.myfileprovider";

    /**
     * True when every name is in the list, compared case-insensitively.
     */
    public static boolean containsAllIgnoreCase(ArrayList<String> list, String[] names) {
        for (String name : names) {
            if (DatabaseVersionDetector.containsColumn(list, name) != 1) return false;
        }
        return true;
    }

    /**
     * Opens the share chooser for one file of the app's share folders.
     */
    public static void shareFile(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(path).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareFiles(Context context, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(context, AUTHORITY, new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Deletes the plain files of a folder; sub-folders stay.
     */
    public static void deleteFilesInFolder(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }

    /**
     * Copies what a content URI holds into a file. The result has arg1 1 on success, otherwise 0
     * with the error text in obj.
     */
    public static Message copyUriToFile(Context context, Uri uri, String destPath) {
        Message m = new Message();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            m.arg1 = 1;
        } catch (Exception e) {
            m.arg1 = 0;
            m.obj = String.valueOf(e.getMessage());
        }
        return m;
    }
}
