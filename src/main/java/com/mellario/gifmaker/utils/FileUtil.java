/*
 * Clears the app's cache folders and copies bundled assets to disk. clearAllCache empties both
 * cache folders of the shared Common application through the recursive deleteDir, and
 * copyFilesFassets recurses into asset folders and streams each file across.
 */
package com.mellario.gifmaker.utils;

import android.content.Context;

import com.lafonapps.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: cache clearing, deleting, and copying from assets.
 */
public class FileUtil {

    /**
     * Empties the app's internal and external cache folders.
     */
    public static void clearAllCache() {
        Context context = Common.getSharedApplication();
        clearDir(context.getCacheDir());
        clearDir(context.getExternalCacheDir());
    }

    private static void clearDir(File dir) {
        // A null or unlistable folder is skipped; the folder itself stays, and only its contents
        // are deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
    }

    /**
     * Deletes a file, or a folder with all that is in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because a folder is only deleted when it is empty; the
                    // result reports only whether the top entry went.
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    /**
     * Copies an assets folder (or a single asset file) to newPath.
     */
    public static void copyFilesFassets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);
            if (fileNames != null && fileNames.length > 0) {
                new File(newPath).mkdirs();
                for (String fileName : fileNames) {
                    // A non-empty list marks a folder, e.g. oldPath "samples" holding "a.gif"
                    // copies to newPath/a.gif; each nested call catches its own IOException, so
                    // one failed file does not stop its siblings.
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {
                try (InputStream is = context.getAssets().open(oldPath);
                     OutputStream fos = new FileOutputStream(new File(newPath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
