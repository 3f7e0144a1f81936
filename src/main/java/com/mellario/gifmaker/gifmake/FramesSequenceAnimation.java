/*
 * Plays a list of image files as a looping animation in an ImageView by reposting one Runnable on
 * a Handler bound to the constructing thread's Looper. The constructor shows the first file and
 * builds, from its bitmap's size and config, a bitmap that later decodes reuse through inBitmap.
 * start() begins the loop; each tick advances a wrapping index and decodes the next file. stop()
 * removes pending posts and reports the end to the optional listener. The ImageView is held
 * through a SoftReference, and the loop ends itself once that reference is cleared.
 */
package com.mellario.gifmaker.gifmake;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

public class FramesSequenceAnimation {

    /**
     * Milliseconds between frames; it is read on every tick, so setDelay changes a running loop
     * from its next frame.
     */
    private int mDelay;
    /**
     * Starts at -1 so that the first getNext call returns frame 0.
     */
    private int mIndex;
    /**
     * mShouldRun is the request set by start and stop; mIsRunning tells whether the loop is
     * active.
     */
    private boolean mShouldRun;
    private boolean mIsRunning;
    private SoftReference<ImageView> mSoftReferenceImageView;
    private Handler mHandler;
    private OnAnimationStoppedListener mOnAnimationStoppedListener;
    private List<String> mFrames;
    private BitmapFactory.Options mBitmapOptions;
    /**
     * Reused decode target; while it is null, ticks still reschedule but decode nothing.
     */
    private Bitmap mBitmap = null;


    /**
     * @param imageView ImageView 被用来设置动画
     * @param delay     每帧的毫秒数
     */
    public FramesSequenceAnimation(ImageView imageView, List<String> framesList, int delay) {

        mIndex = -1;
        mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
        mShouldRun = false;
        mIsRunning = false;
        mDelay = delay;
        mHandler = new Handler();
        mFrames = framesList;
        // Failures in both blocks are only logged; if no bitmap can be read from the drawable,
        // mBitmap stays null.
        try {
            imageView.setImageURI(Uri.fromFile(new File(framesList.get(0))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                BitmapDrawable bf = ((BitmapDrawable) imageView.getDrawable());

                Bitmap bim = bf.getBitmap();

                int width = bim.getWidth();
                int height = bim.getHeight();
                Bitmap.Config config = bim.getConfig();

                // The reusable bitmap takes the first frame's size and config; inBitmap needs a
                // target that fits each later frame, and reuse needs inMutable.
                mBitmap = Bitmap.createBitmap(width, height, config);
                mBitmapOptions = new BitmapFactory.Options();
                mBitmapOptions.inBitmap = mBitmap;
                mBitmapOptions.inMutable = true;
                mBitmapOptions.inSampleSize = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDelay() {
        return mDelay;
    }

    public void setDelay(int delay) {
        this.mDelay = delay;
    }

    /**
     * Advances and wraps: with three frames it returns indices 0, 1, 2, 0 and so on.
     */
    private String getNext() {
        mIndex++;
        if (mIndex >= mFrames.size())
            mIndex = 0;
        return mFrames.get(mIndex);
    }


    /**
     * Sets the run request and posts the frame Runnable when no loop is active; a call while
     * running only keeps the request set.
     */
    public synchronized void start() {
        mShouldRun = true;
        if (mIsRunning)
            return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final ImageView imageView = mSoftReferenceImageView.get();
                // A stop request or a collected ImageView ends the loop here: nothing is reposted
                // and the listener is told.
                if (!mShouldRun || imageView == null) {
                    mIsRunning = false;
                    if (mOnAnimationStoppedListener != null) {
                        mOnAnimationStoppedListener.AnimationStopped();
                    }

                    return;
                }

                mIsRunning = true;
                // Reschedules before decoding, so a slow or failed decode does not end the loop.
                // mDelay is in milliseconds.
                mHandler.postDelayed(this, mDelay);

                // Frames advance only while the view is shown, so a hidden view keeps its place in
                // the sequence.
                if (imageView.isShown()) {
                    String imagePath = getNext();
                    if (mBitmap != null) {
                        Bitmap bmp = null;
                        try {
                            bmp = BitmapFactory.decodeFile(imagePath, mBitmapOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A null result clears mBitmap, after which later ticks skip decoding and
                        // the view keeps its last frame.
                        if (bmp != null) {
                            imageView.setImageBitmap(bmp);
                        } else {
                            mBitmap = null;
                        }
                    }
                }
            }
        };

        mHandler.post(runnable);
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public synchronized void stop() {
        mShouldRun = false;
        // Removes every pending callback on this handler, including the frame loop. The loop then
        // never sees mShouldRun, so it is ended here, and start() can run it again.
        mHandler.removeCallbacksAndMessages(null);
        // The listener fires only if the loop had started, so stopping an idle animation is
        // silent.
        if (mIsRunning) {
            mIsRunning = false;
            if (mOnAnimationStoppedListener != null) {
                mOnAnimationStoppedListener.AnimationStopped();
            }
        }
    }

    public void setOnAnimStopListener(OnAnimationStoppedListener listener) {
        this.mOnAnimationStoppedListener = listener;
    }

    public interface OnAnimationStoppedListener {
        void AnimationStopped();
    }
}
