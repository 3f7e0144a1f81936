package com.mellario.gifmaker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns the Uri that a picker returns into a file path, and finds media files on the storage.
 */
public class FileUtils {

    /**
     * The path of a file Uri, or the data column of a content Uri; null when neither gives one.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The files under dir whose names end with one of the suffixes and that hold at most sizeLimit
     * bytes, newest first. Hidden files and folders and the folder skip are left out.
     */
    public static List<File> findFiles(File dir, File skip, long sizeLimit, String... suffixes) {
        List<File> files = new ArrayList<>();
        scan(dir, skip, sizeLimit, suffixes, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    private static void scan(File dir, File skip, long sizeLimit, String[] suffixes, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".") || file.equals(skip)) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, skip, sizeLimit, suffixes, out);
            } else if (file.length() <= sizeLimit) {
                for (String suffix : suffixes) {
                    if (name.endsWith(suffix)) {
                        out.add(file);
                        break;
                    }
                }
            }
        }
    }
}
