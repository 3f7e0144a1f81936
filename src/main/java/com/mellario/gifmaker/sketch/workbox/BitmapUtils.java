/*
 * Writes board images to files and derives new bitmaps from them. Both public save methods go
 * through save, which picks a fresh file in the app cache folder when no path is given, and the
 * JPEG one first flattens the image onto white. The other helpers make a grey copy and look up a
 * drawable id by its name.
 */
package com.mellario.gifmaker.sketch.workbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.mellario.gifmaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 画板图片的保存与处理
 */
public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * 存为 PNG；path 为 null 时存到应用缓存目录下的新文件
     */
    public static File savebitmap(Context context, Bitmap bitmap, String path) {
        return save(context, bitmap, path, Bitmap.CompressFormat.PNG, ".png");
    }

    /**
     * 存为播放用的 JPEG 图片，透明处为白色
     */
    public static File savebitmapToJPG(Context context, Bitmap bitmap, String path) {
        // JPEG keeps no alpha, so the image is drawn over an opaque white bitmap of the same size;
        // the original bitmap is left unchanged.
        Bitmap whiteBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whiteBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return save(context, whiteBitmap, path, Bitmap.CompressFormat.JPEG, ".jpg");
    }

    private static File save(Context context, Bitmap bitmap, String path, Bitmap.CompressFormat format, String suffix) {
        File file = null;
        try {
            if (path == null) {
                File dir = context.getCacheDir();
                dir.mkdirs();
                // createTempFile adds a unique part between the sketch prefix and the suffix, so
                // calls never overwrite each other's files; a given path is overwritten instead.
                file = File.createTempFile("sketch", suffix, dir);
            } else {
                file = new File(path);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Errors are only logged: the file is still returned, and it is null if creating the
            // temp file failed.
            Log.e(TAG, "savebitmap", e);
        }
        return file;
    }

    /**
     * 灰度图
     */
    public static Bitmap convertGreyImg(Bitmap img) {
        Bitmap greyBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(greyBitmap).drawBitmap(img, 0, 0, paint);
        return greyBitmap;
    }

    /**
     * 按名字取 drawable 资源 id，没有时为 -1
     */
    public static int getDrawableResourceIdByName(String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return -1;
        }
    }
}
