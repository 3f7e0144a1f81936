/*
 * Encodes a list of image files into one GIF in the app's external files directory, synchronously
 * on the calling thread, and reports each frame and the final outcome to an optional listener.
 */
package com.mellario.gifmaker.gifmake;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lafonapps.common.Common;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.util.List;

public class GifMaker {
    private static final String TAG = GifMaker.class.getCanonicalName();

    public interface Listener {
        void onProgress(int frameIndex, int framesCount);
        /** outputPath is null when the GIF could not be made. */
        void onFinish(String outputPath);
    }

    public static void make(String name, List<String> bitmapList, int delay, int width, int height, GifEncoder.EncodingType encodingType, Listener listener) {
        GifEncoder gifEncoder = new GifEncoder();

        File sandboxDirectory=Common.getSharedApplication().getExternalFilesDir("GifMaker");
        if(!sandboxDirectory.exists()){
            sandboxDirectory.mkdirs();
        }
        // For example, name "cat" gives cat.gif inside the GifMaker directory.
        String outputPath = sandboxDirectory.getPath()+"/"+name+".gif";
        Log.d(TAG, "gif save to path:" + outputPath);

        // Cleared when the encoder cannot start or a frame cannot be encoded.
        boolean made = true;
        try {
            gifEncoder.init(width, height, outputPath, encodingType);

            for (int i = 0; i < bitmapList.size(); i++) {
                String filePath = bitmapList.get(i);

                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // Every frame is decoded at full size and gets the same delay.
                boolean successed = gifEncoder.encodeFrame(bitmap, delay);
                Log.d(TAG, "encodeFrame(" + (i + 1) + "/" + bitmapList.size() + ") : " + successed);
                // One failed frame is enough to report failure, though the remaining frames are
                // still encoded.
                made &= successed;

                if(null != listener){
                    // The index is zero-based: four frames report (0, 4) through (3, 4).
                    listener.onProgress(i, bitmapList.size());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            made = false;
        } finally {
            // Runs on every path, including thrown errors such as running out of memory while
            // decoding, so onFinish is always called once.
            gifEncoder.close();

            if(null != listener){
                listener.onFinish(made ? outputPath : null);
            }
        }
    }
}
