/*
 * A view that draws one line of text at a movable centre point, with a white fill over a stroked
 * outline. A box surrounds the text, with a round handle at its top-left and bottom-right corners.
 * ACTION_DOWN decides whether a touch moves the text, hits one of the handles, or does nothing;
 * ACTION_MOVE drags the centre; ACTION_UP reports onUse for a handle, true only for the
 * bottom-right one, and onSelect otherwise. While the text is empty, nothing is drawn and touches
 * pass through. doInBackground maps the on-screen position through an ImageViewTouch's image
 * matrix, so the text lands on a bitmap copy at the matching pixels.
 */
package com.mellario.gifmaker.imageaddtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellario.gifmaker.imageaddtext.utils.ImageViewTouch;

/**
 * 文字贴纸：在图片上方显示一行带边框的文字，可拖动；左上角删除，右下角确认
 */
public class TextStickerView extends View {

    public interface TextStickerViewSelectLister {
        void onSelect(boolean hasSelect);

        void onUse(boolean hasUse);
    }

    /**
     * The mode is chosen on ACTION_DOWN and held until ACTION_UP.
     */
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_DELETE = 2, TOUCH_USE = 3;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * Converted from dp to px: at density 2, padding is 16 px and the handle radius is 20 px.
     */
    private final float padding, handleRadius;

    private String mText = "";
    private float centerX, centerY;
    /**
     * False until the view has a real size. Until then, onSizeChanged re-centres the text;
     * afterwards, size changes keep the user's position.
     */
    private boolean hasPosition;
    private boolean hasSelect;
    private int touchMode = TOUCH_NONE;
    private float lastX, lastY;
    private TextStickerViewSelectLister mLister;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        padding = 8 * density;
        handleRadius = 10 * density;
        textPaint.setTextSize(28 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        // The same size and alignment as textPaint, so the stroke outlines exactly the glyphs that
        // the fill later covers.
        framePaint.setTextSize(28 * density);
        framePaint.setTextAlign(Paint.Align.CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeJoin(Paint.Join.ROUND);
        framePaint.setStrokeWidth(3 * density);
        framePaint.setColor(Color.BLACK);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setMtextStickerViewSelectLister(TextStickerViewSelectLister lister) {
        mLister = lister;
    }

    public void setText(String text) {
        // Null becomes "", so isEmpty checks and measureText never see null.
        mText = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextFramColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void clearTextContent() {
        setText("");
    }

    /**
     * 回到中间，取消选中
     */
    public void resetView() {
        // Stays false while the width is 0, before layout, so the next onSizeChanged centres the
        // text again.
        hasPosition = getWidth() > 0;
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        hasSelect = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!hasPosition) {
            resetView();
        }
    }

    private void updateBox() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Half the text width plus padding: text 100 px wide with 16 px padding gives halfW 66, a
        // box 132 px wide around centerX.
        float halfW = textPaint.measureText(mText) / 2 + padding;
        float halfH = (fm.descent - fm.ascent) / 2 + padding;
        box.set(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
    }

    private void drawText(Canvas canvas) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the glyph height on centerY: ascent -60 and descent 16 give a baseline of
        // centerY + 22.
        float baseline = centerY - (fm.ascent + fm.descent) / 2;
        // The outline is drawn first and the fill on top, so only the outer part of the stroke
        // shows around each letter.
        canvas.drawText(mText, centerX, baseline, framePaint);
        canvas.drawText(mText, centerX, baseline, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        drawText(canvas);
        // Recomputed on every draw because the text, its size or the centre may have changed since
        // the last one.
        updateBox();
        boxPaint.setColor(hasSelect ? Color.WHITE : Color.LTGRAY);
        canvas.drawRect(box, boxPaint);
        float d = handleRadius / 2;
        handlePaint.setColor(0xFFE53935);
        // Red top-left handle with an X mark; a touch here is reported as onUse(false).
        canvas.drawCircle(box.left, box.top, handleRadius, handlePaint);
        canvas.drawLine(box.left - d, box.top - d, box.left + d, box.top + d, markPaint);
        canvas.drawLine(box.left - d, box.top + d, box.left + d, box.top - d, markPaint);
        handlePaint.setColor(0xFF43A047);
        // Green bottom-right handle with a check mark; a touch here is reported as onUse(true).
        canvas.drawCircle(box.right, box.bottom, handleRadius, handlePaint);
        canvas.drawLine(box.right - d, box.bottom, box.right - d / 3, box.bottom + d * 2 / 3, markPaint);
        canvas.drawLine(box.right - d / 3, box.bottom + d * 2 / 3, box.right + d, box.bottom - d * 2 / 3, markPaint);
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        // The hit area is 1.5 times the drawn radius: a 20 px handle accepts touches within 30 px
        // of its centre.
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (TextUtils.isEmpty(mText)) {
            // Returning false lets touches reach the views beneath while there is no text.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The box is refreshed first because hit testing needs the current corners, even
                // if no draw has run since the last change.
                updateBox();
                // Handles are tested before the box, so a touch near a corner counts as a handle
                // even inside the box; delete is tested before use.
                if (onHandle(x, y, box.left, box.top)) {
                    touchMode = TOUCH_DELETE;
                } else if (onHandle(x, y, box.right, box.bottom)) {
                    touchMode = TOUCH_USE;
                } else if (box.contains(x, y)) {
                    touchMode = TOUCH_MOVE;
                } else {
                    touchMode = TOUCH_NONE;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    // Moves by the change since the last event, so the text keeps its offset from
                    // the finger.
                    centerX += x - lastX;
                    centerY += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that began inside the box leaves the text selected; touches
                // elsewhere, including on a handle, unselect it.
                hasSelect = touchMode == TOUCH_MOVE;
                invalidate();
                if (mLister != null) {
                    if (touchMode == TOUCH_DELETE || touchMode == TOUCH_USE) {
                        mLister.onUse(touchMode == TOUCH_USE);
                    } else {
                        mLister.onSelect(hasSelect);
                    }
                }
                touchMode = TOUCH_NONE;
                return true;
        }
        // Other actions, such as ACTION_CANCEL, are consumed without a report; touchMode is set
        // again on the next ACTION_DOWN.
        return true;
    }

    /**
     * 把文字画到图片的副本上，位置和用户在图片上看到的一致
     *
     * @param clear 画完后清除文字
     */
    public Bitmap doInBackground(Bitmap bitmap, ImageViewTouch imageView, boolean clear) {
        // A mutable ARGB_8888 copy, so the input bitmap is left unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Drawable drawable = imageView.getDrawable();
        // With no text, or a drawable with empty bounds, the copy is returned unchanged.
        if (!TextUtils.isEmpty(mText) && drawable != null && !drawable.getBounds().isEmpty()) {
            // 贴纸坐标 -> 图片控件内容坐标 -> 图片显示坐标 -> 这张图片的像素坐标
            int[] mine = new int[2], image = new int[2];
            getLocationInWindow(mine);
            imageView.getLocationInWindow(image);
            Matrix matrix = new Matrix();
            // The window offset minus the image view's padding: sticker at window y 100, image at
            // y 150 with no padding gives a shift of -50.
            matrix.setTranslate(mine[0] - image[0] - imageView.getPaddingLeft(), mine[1] - image[1] - imageView.getPaddingTop());
            Matrix inverse = new Matrix();
            // The inverted image matrix takes points from the view's content area into drawable
            // space.
            imageView.getImageMatrix().invert(inverse);
            matrix.postConcat(inverse);
            matrix.postTranslate(-drawable.getBounds().left, -drawable.getBounds().top);
            // Converts drawable units to bitmap pixels: bounds 540 wide and a bitmap 1080 wide
            // give a scale of 2, and the text size scales with it.
            matrix.postScale((float) bitmap.getWidth() / drawable.getBounds().width(), (float) bitmap.getHeight() / drawable.getBounds().height());
            Canvas canvas = new Canvas(result);
            canvas.concat(matrix);
            drawText(canvas);
        }
        if (clear) {
            // Cleared only after drawing; setText also redraws the view.
            clearTextContent();
        }
        return result;
    }
}
