package com.mellario.gifmaker.gifmake;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Splits a GIF into its frames, in file order, each with its delay in ms. The decoding is handed to
 * Glide's pure Java GIF decoder.
 */
public class GifDecoder {

    public static class GifFrame {
        public Bitmap image;
        public int delay;

        public GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    private GifFrame[] frames = new GifFrame[0];

    /**
     * Reads the whole GIF from the stream and closes it; returns 0 when it was decoded, another
     * code (Glide's status) when not.
     */
    public int read(InputStream stream) {
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            stream.close();
            data = bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OPEN_ERROR;
        }
        // The decoder's own read() reports success even for a file that is no GIF; the header
        // parser's status tells.
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        int status = header.getStatus();
        if (status != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK) {
            return status;
        }
        com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
                new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                    @Override
                    public Bitmap obtain(int width, int height, Bitmap.Config config) {
                        return Bitmap.createBitmap(width, height, config);
                    }

                    @Override
                    public void release(Bitmap bitmap) {
                        // The frames are kept, nothing is pooled.
                    }
                });
        decoder.setData(header, data);
        GifFrame[] result = new GifFrame[decoder.getFrameCount()];
        for (int i = 0; i < result.length; i++) {
            // setData() leaves the decoder before frame 0.
            decoder.advance();
            Bitmap image = decoder.getNextFrame();
            if (image == null) {
                return decoder.getStatus();
            }
            result[i] = new GifFrame(image, decoder.getDelay(i));
        }
        frames = result;
        return status;
    }

    public GifFrame[] getFrames() {
        return frames;
    }
}
