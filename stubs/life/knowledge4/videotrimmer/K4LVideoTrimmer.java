package life.knowledge4.videotrimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Stand-in for the video trimmer library's view (not served, and the app calls a changed API of
 * it): a time line of the video over the view's width. A touch moves the nearer of the two
 * thumbs, start or end, to the touched time, keeping the range within the maximum duration, and
 * each change is told to the listener.
 */
public class K4LVideoTrimmer extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnK4LVideoListener listener;
    private long maxDurationMs;
    private long durationMs;
    private long startMs;
    private long endMs;
    private int videoWidth;
    private int videoHeight;
    private boolean showInformation;
    private boolean movingStart;
    private boolean seeking;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000L;
        endMs = Math.min(durationMs, startMs + maxDurationMs);
        invalidate();
    }

    /** Reads the video's length and size; the range starts at 0 and is as long as allowed. */
    public void setVideoURI(String path) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            durationMs = Long.parseLong(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = Integer.parseInt(retriever.extractMetadata("video_width"));
            videoHeight = Integer.parseInt(retriever.extractMetadata("video_height"));
        } finally {
            retriever.release();
        }
        startMs = 0;
        endMs = Math.min(durationMs, maxDurationMs);
        invalidate();
    }

    public void setVideoInformationVisibility(boolean visible) {
        showInformation = visible;
        invalidate();
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        this.listener = listener;
    }

    /** Ends the drag under way: later moves of the same touch leave the range as it is. */
    public void onStopSeekThumbs() {
        seeking = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (durationMs <= 0 || getWidth() == 0) {
            return false;
        }
        long time = Math.max(0, Math.min(durationMs, Math.round((double) event.getX() * durationMs / getWidth())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                seeking = true;
                movingStart = Math.abs(time - startMs) <= Math.abs(time - endMs);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            default:
                seeking = false;
                return true;
        }
        if (!seeking) {
            return true;
        }
        if (movingStart) {
            startMs = Math.max(Math.min(time, endMs), endMs - maxDurationMs);
        } else {
            endMs = Math.min(Math.max(time, startMs), startMs + maxDurationMs);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            seeking = false;
        }
        invalidate();
        if (listener != null) {
            listener.onVideoEditFinished(startMs, endMs, videoWidth, videoHeight);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float top = getHeight() / 2f - 24;
        float bottom = top + 48;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, top, width, bottom, paint);
        if (durationMs <= 0) {
            return;
        }
        float startX = width * startMs / durationMs;
        float endX = width * endMs / durationMs;
        paint.setColor(0xFFFF8F00);
        canvas.drawRect(startX, top, endX, bottom, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(startX, top - 8, startX + 8, bottom + 8, paint);
        canvas.drawRect(endX - 8, top - 8, endX, bottom + 8, paint);
        if (showInformation) {
            paint.setColor(Color.BLACK);
            canvas.drawText(String.format("%.1fs - %.1fs / %.1fs  %dx%d", startMs / 1000f, endMs / 1000f,
                    durationMs / 1000f, videoWidth, videoHeight), 0, top - 16, paint);
        }
    }
}
