package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;

/**
 * Stand-in for androidndkgif's GifEncoder (NDK code, not served): hands the frames on to
 * com.madgag's AnimatedGifEncoder, which writes the animated GIF in plain Java.
 */
public class GifEncoder {

    /**
     * Each type sets the colour sampling of the encoder: 1 is the finest, higher is faster. From
     * the fastest to the best: simple fast, fast, normal low memory, stable high memory.
     */
    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST(20),
        ENCODING_TYPE_STABLE_HIGH_MEMORY(1),
        ENCODING_TYPE_NORMAL_LOW_MEMORY(5),
        ENCODING_TYPE_FAST(10);

        final int quality;

        EncodingType(int quality) {
            this.quality = quality;
        }
    }

    private AnimatedGifEncoder encoder;

    public void init(int width, int height, String path, EncodingType encodingType) {
        encoder = new AnimatedGifEncoder();
        encoder.setSize(width, height);
        encoder.setRepeat(0);
        encoder.setQuality(encodingType.quality);
        encoder.start(path);
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        encoder.setDelay(delayMs);
        return encoder.addFrame(image);
    }

    public void close() {
        encoder.finish();
    }
}
