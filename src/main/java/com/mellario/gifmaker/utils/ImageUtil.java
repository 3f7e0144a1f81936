/*
 * Saves frame images to uniquely named files and resizes bitmaps, either stretching them to an
 * exact size or scaling them to cover it and cropping the overflow.
 */
package com.mellario.gifmaker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lafonapps.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片工具：保存帧图片、缩放和裁剪
 */
public class ImageUtil {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * 把图片保存为应用外部缓存目录下的一个新 PNG 文件，每次调用文件名都不同
     */
    public static File savebitmap(Bitmap bitmap) {
        File dir = Common.getSharedApplication().getExternalCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The counter keeps names apart when two saves fall in the same millisecond, e.g.
        // <millis>_1.png and <millis>_2.png.
        File file = new File(dir, System.currentTimeMillis() + "_" + COUNT.incrementAndGet() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 把图片缩放到 w x h
     */
    public static Bitmap scaleImageToSize(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * 等比缩放到铺满 w x h，再裁出中间部分
     */
    public static Bitmap clipImageToSize(Bitmap bitmap, int w, int h) {
        // The larger ratio makes the image cover the target; e.g. 200x100 into 100x100 gives
        // max(0.5, 1) = 1, then x shifts by (100 - 200) / 2 = -50, so the middle 100 columns
        // remain.
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
