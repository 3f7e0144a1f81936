/*
 * Drives the drawing screen under Robolectric. Strokes are faked as touch events on the drawing
 * view, and the view is drawn into a bitmap to see what it shows. Next is tapped to get the saved
 * frame pictures from the intent it starts. The view saves the current frame after it is drawn,
 * and each save refreshes the frame list, so an adapter observer counts saves. awaitSave() draws
 * once and then polls until that count grows. Frames are picked through the list's cells and their
 * long-press popup, and colours are compared loosely with near().
 */
package com.mellario.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.gifmaker.sketch.SketchActivity;
import com.mellario.gifmaker.sketch.workbox.PathView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SketchTest {

    /**
     * Swatch 3's colour, opaque; the half-strength marker stroke is checked against its blend with
     * white.
     */
    private static final int PURPLE = 0xFF6C5CED; // swatch 3

    private SketchActivity activity;
    private PathView pathView;
    private RecyclerView frames;
    private int saves; // frames PathView has saved and reported (the list refreshes)
    /**
     * The drawing view's size after the first layout; all stroke positions are fractions of it.
     */
    private int w, h;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(SketchActivity.class);
        // Runs posted work so the views are laid out and have a width and height.
        Screens.idle();
        pathView = activity.findViewById(R.id.ten_pathView);
        frames = activity.findViewById(R.id.ten_frame_recyclerView);
        w = pathView.getWidth();
        h = pathView.getHeight();
        // Registered before any drawing, so every refresh from then on is counted.
        frames.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                saves++;
            }
        });
        render();
    }

    private Bitmap render() {
        // An ARGB_8888 bitmap of the view's size; draw() on it runs the same drawing a screen
        // refresh would.
        Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        pathView.draw(new Canvas(screen));
        return screen;
    }

    /** Draws what the view would on the next frame, then waits until PathView has saved it. */
    private void awaitSave() throws InterruptedException {
        // Read before drawing, so a save that completes during render() still counts.
        int before = saves;
        render();
        Screens.waitFor(() -> saves > before);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        pathView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A horizontal stroke across the middle of the view at height y, lifted before a redraw. */
    private void draw(float y) {
        // Goes from 20% to 80% of the width in 5% steps (0.2 + 12 × 0.05 = 0.8), covering the
        // 30%–70% band that count() scans.
        touch(MotionEvent.ACTION_DOWN, w * 0.2f, y);
        for (int i = 1; i <= 12; i++) {
            touch(MotionEvent.ACTION_MOVE, w * 0.2f + i * w * 0.05f, y);
        }
        // No render happens here, so nothing is saved until a later draw.
        touch(MotionEvent.ACTION_UP, w * 0.8f, y);
    }

    private void stroke(float y) throws InterruptedException {
        draw(y);
        awaitSave();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Screens.idle();
    }

    private View cell(int pos) {
        frames.scrollToPosition(pos);
        Screens.idle();
        // Measured and laid out by hand after scrolling, so the holder for pos is bound before it
        // is looked up.
        frames.measure(View.MeasureSpec.makeMeasureSpec(frames.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frames.getHeight(), View.MeasureSpec.EXACTLY));
        frames.layout(frames.getLeft(), frames.getTop(), frames.getRight(), frames.getBottom());
        return frames.findViewHolderForAdapterPosition(pos).itemView;
    }

    private void addFrame() {
        // The last cell is the add cell after the frames: with 51 frames, the adapter holds 52
        // items.
        cell(frames.getAdapter().getItemCount() - 1).performClick();
        Screens.idle();
    }

    private void popupItem(int pos, String text) {
        cell(pos).performLongClick();
        // The long press shows a PopupWindow; the latest one the shadow application recorded is
        // the cell's menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.findByText(popup.getContentView(), text).performClick();
        Screens.idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.ten_title)).getText().toString();
    }

    /** Taps Next and returns the pictures handed to the player. */
    private List<Bitmap> next() {
        click(R.id.ten_next);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturePlayActivity.class.getName(), intent.getComponent().getClassName());
        List<Bitmap> pictures = new ArrayList<>();
        // One image file per frame, in frame order, decoded so its pixels can be compared.
        for (String path : intent.getStringArrayListExtra("TRIM_VIDEO_PATH")) {
            pictures.add(BitmapFactory.decodeFile(path));
        }
        return pictures;
    }

    private static boolean near(int p, int c) {
        // Sums the per-channel differences and ignores alpha: PURPLE against 0x7060F0 differs by 4
        // + 4 + 3 = 11, so it counts as near.
        return Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 45;
    }

    /** Pixels near color in the band of rows y-12..y+12 across the stroke's middle. */
    private int count(Bitmap picture, float y, int color) {
        int n = 0;
        // Columns 30%–70% of the width and 25 rows, from y - 12 to y + 12, all within the line
        // drawn by draw().
        for (int x = (int) (w * 0.3f); x < w * 0.7f; x++) {
            for (int row = (int) y - 12; row <= y + 12; row++) {
                n += near(picture.getPixel(x, row), color) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void strokesOfEachPenLandInTheFrameAndEraserUndoRedoAndCustomColourWork() throws Exception {
        click(R.id.ten_coclor_3);
        ((SeekBar) activity.findViewById(R.id.ten_pen_seekBar)).setProgress(20);
        float yMark = h * 0.2f, yPen = h * 0.4f, yCrayon = h * 0.6f, yCustom = h * 0.8f;
        click(R.id.ten_pen_mark);
        stroke(yMark);
        click(R.id.ten_pen_default);
        stroke(yPen);
        click(R.id.ten_pen_crayon);
        stroke(yCrayon);

        // Only the first picture is checked, since every stroke so far is on the one frame.
        Bitmap picture = next().get(0);
        int x = w / 2;
        // Purple at half strength over white: each channel is the mean with 255, which gives (181,
        // 173, 246).
        int halfPurple = Color.rgb((0x6C + 255) / 2, (0x5C + 255) / 2, (0xED + 255) / 2);
        assertTrue(near(picture.getPixel(x, (int) yMark), halfPurple));
        assertTrue(near(picture.getPixel(x, (int) yPen), PURPLE));
        // width 20: 8 px off the line is still in the stroke, 13 px is not
        assertTrue(near(picture.getPixel(x, (int) yPen + 8), PURPLE));
        assertTrue(near(picture.getPixel(x, (int) yPen + 13), Color.WHITE));
        // The crayon leaves a patchy line, so only a count of purple pixels in the band is
        // required.
        assertTrue(count(picture, yCrayon, PURPLE) > 50);

        // Takes the crayon stroke off the frame; the wait lets the changed frame be saved before
        // Next reads it.
        click(R.id.ten_sketch_previous_frame);
        awaitSave();
        assertEquals(0, count(next().get(0), yCrayon, PURPLE));
        // Brings the crayon stroke back.
        click(R.id.ten_sketch_next_frame);
        awaitSave();
        assertTrue(count(next().get(0), yCrayon, PURPLE) > 50);

        click(R.id.ten_eraser);
        stroke(yPen);
        // The eraser stroke over the pen line leaves no purple in its band.
        assertEquals(0, count(next().get(0), yPen, PURPLE));

        click(R.id.ten_coclor_1);
        MaterialDialog colors = (MaterialDialog) ShadowDialog.getLatestDialog();
        View red = ((GridView) colors.getCustomView().findViewById(R.id.md_grid)).getChildAt(0);
        // The number after the colon in the first cell's tag is the colour that cell picks.
        int chosen = Integer.parseInt(((String) red.getTag()).split(":")[1]);
        red.performClick();
        colors.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
        click(R.id.ten_pen_default);
        stroke(yCustom);
        // The default pen now draws with the colour chosen in the dialog.
        assertTrue(near(next().get(0).getPixel(x, (int) yCustom), chosen));
    }

    @Test
    public void framesAddSelectCopyDeleteAndStopPastFifty() throws Exception {
        addFrame();
        assertEquals("第1帧共（1帧）", title()); // nothing drawn yet: no frame is added
        click(R.id.ten_coclor_3);
        float y1 = h * 0.3f, y2 = h * 0.7f;
        int x = w / 2;
        stroke(y1);
        addFrame();
        assertEquals("第2帧共（2帧）", title());
        awaitSave(); // the new frame is saved once drawn, as a device draws it at once
        int under = render().getPixel(x, (int) y1);
        // Frame 1's stroke shows under the new frame in grey: red, green and blue are equal and
        // below 200.
        assertTrue(Color.red(under) < 200 && Color.red(under) == Color.green(under) && Color.green(under) == Color.blue(under));
        cell(0).performClick();
        cell(1).performClick(); // the new frame, untouched, again: frame 1's stroke only in grey
        assertFalse(near(render().getPixel(x, (int) y1), PURPLE));
        stroke(y2);

        cell(0).performClick();
        assertEquals("第1帧共（2帧）", title());
        Bitmap first = render();
        assertTrue(near(first.getPixel(x, (int) y1), PURPLE));
        assertTrue(near(first.getPixel(x, (int) y2), Color.WHITE));

        // The copy of frame 1 becomes frame 2 and is selected, giving frame 1, its copy and the y2
        // frame.
        popupItem(0, "复制");
        assertEquals("第2帧共（3帧）", title());
        awaitSave();
        assertTrue(near(render().getPixel(x, (int) y1), PURPLE));
        // Deleting the third frame (the y2 one) leaves frame 1 and its copy, with the copy still
        // selected.
        popupItem(2, "删除");
        assertEquals("第2帧共（2帧）", title());
        List<Bitmap> pictures = next();
        assertEquals(2, pictures.size());
        // The second picture is the copy, so it holds frame 1's stroke.
        assertTrue(near(pictures.get(1).getPixel(x, (int) y1), PURPLE));

        // Stops at 51 frames, which with the add cell make 52 items.
        while (frames.getAdapter().getItemCount() <= 51) {
            addFrame();
        }
        assertEquals("第51帧共（51帧）", title());
        // A 52nd frame is refused: the title stays the same and a dialog gives the limit.
        addFrame();
        assertEquals("第51帧共（51帧）", title());
        assertEquals("当前最多可以添加51帧", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void nextOpensThePlayerWithOnePicturePerFrameInOrder() throws Exception {
        float y1 = h * 0.3f, y2 = h * 0.7f;
        int x = w / 2;
        stroke(y1);
        addFrame();
        awaitSave();
        // Frame 2's stroke is drawn but, with no render yet, not saved.
        draw(y2);
        int before = saves;
        render(); // frame 2's save starts, and frame 1 is chosen before it ends
        cell(0).performClick();
        // At least two refreshes must follow: frame 2's save begun above, and at least one more
        // after the switch.
        Screens.waitFor(() -> saves > before + 1);
        List<Bitmap> pictures = next();
        assertEquals(2, pictures.size());
        // The default pen draws black, and each picture holds only its own frame's stroke.
        assertTrue(near(pictures.get(0).getPixel(x, (int) y1), Color.BLACK));
        assertTrue(near(pictures.get(0).getPixel(x, (int) y2), Color.WHITE));
        assertTrue(near(pictures.get(1).getPixel(x, (int) y1), Color.WHITE));
        assertTrue(near(pictures.get(1).getPixel(x, (int) y2), Color.BLACK));
        cell(1).performClick();
        // Going back to frame 2 shows its stroke, so switching during its save lost nothing.
        assertTrue(near(render().getPixel(x, (int) y2), Color.BLACK));
    }

    @Test
    public void backAsksFirstAndOnlyThePositiveButtonCloses() {
        // The back button asks first, and the negative answer keeps the screen open.
        click(R.id.ten_back);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        // The system back key asks the same question.
        activity.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
