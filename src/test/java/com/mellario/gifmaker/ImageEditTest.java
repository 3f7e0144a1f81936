package com.mellario.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.mellario.gifmaker.image_edit.ImageEditActivity;
import com.mellario.gifmaker.imageaddtext.ImageAddText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageEditTest {

    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ArrayList<String> frames(int size, int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = temp.newFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static List<Integer> colors(List<String> paths) {
        List<Integer> colors = new ArrayList<>();
        for (String path : paths) {
            colors.add(centre(BitmapFactory.decodeFile(path)));
        }
        return colors;
    }

    /** Opens the grid the way the frame editor does, from a caller that holds the list. */
    private static ImageEditActivity openEditor(List<String> paths) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.openActivity(caller, 1, paths);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        Screens.idle();
        return edit;
    }

    private static View item(ImageEditActivity edit, int position) {
        RecyclerView grid = edit.findViewById(R.id.image_recyclerview);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Screens.idleFor(20);
    }

    /** A finger held on one item until the long press starts the drag, then moved past another. */
    private static void drag(RecyclerView grid, View from, View to) {
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float endX = to.getRight() + from.getWidth() / 4f, endY = to.getTop() + to.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, x, y);
        Screens.idleFor(ViewConfiguration.getLongPressTimeout() + 50);
        for (int i = 1; i <= 20; i++) {
            touch(grid, down, MotionEvent.ACTION_MOVE, x + (endX - x) * i / 20, y + (endY - y) * i / 20);
        }
        touch(grid, down, MotionEvent.ACTION_UP, endX, endY);
        Screens.idleFor(500);
    }

    @Test
    public void gridReordersDeletesAndHandsTheListBackToThePlayer() throws Exception {
        Intent start = new Intent().putStringArrayListExtra("select_result", frames(60, RED, GREEN, BLUE));
        PicturePlayActivity player = Robolectric.buildActivity(PicturePlayActivity.class, start).setup().get();
        ImageView playing = player.findViewById(R.id.imageView);
        Screens.waitFor(() -> playing.getDrawable() != null);
        player.findViewById(R.id.addGraffiti).performClick();
        IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, request.intent).setup().get();
        Screens.idle();
        RecyclerView grid = edit.findViewById(R.id.image_recyclerview);
        assertEquals(3, grid.getChildCount());

        drag(grid, item(edit, 0), item(edit, 2));
        View delete = item(edit, 0).findViewById(R.id.image_delete);
        delete.performClick();
        delete.performClick(); // a second tap before the next layout deletes nothing more
        Screens.idle();
        assertEquals(2, grid.getChildCount());
        edit.findViewById(R.id.imageedit_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(Arrays.asList(BLUE, RED), colors(result.getStringArrayListExtra("imagePathes")));
        shadowOf(player).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(BLUE, centre(((BitmapDrawable) playing.getDrawable()).getBitmap()));
        Screens.idleFor(450);
        assertEquals(RED, centre(((BitmapDrawable) playing.getDrawable()).getBitmap()));
    }

    @Test
    public void textWrittenOnAFrameReplacesItInTheGrid() throws Exception {
        ArrayList<String> paths = frames(480, RED, GREEN);
        ImageEditActivity edit = openEditor(paths);
        item(edit, 1).performClick();
        IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        ImageAddText add = Robolectric.buildActivity(ImageAddText.class, request.intent).setup().get();
        Screens.idle();
        ImageView shown = add.findViewById(R.id.imageAddText_imageView);
        assertEquals(GREEN, centre(((BitmapDrawable) shown.getDrawable()).getBitmap()));

        add.findViewById(R.id.addTEXT_coclor_2).performClick();
        add.findViewById(R.id.imageAddText_textFrame).performClick();
        add.findViewById(R.id.addTEXT_coclor_0).performClick();
        Screens.idle();
        ColorChooserDialog chooser = ColorChooserDialog.findVisible(add.getSupportFragmentManager(), ColorChooserDialog.TAG_PRIMARY);
        ((MaterialDialog) chooser.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        add.findViewById(R.id.imageAddText_example).performClick();
        Screens.idle();
        RecyclerView examples = add.findViewById(R.id.imageAddText_bottomrecycler);
        examples.findViewHolderForAdapterPosition(1).itemView.performClick();
        add.findViewById(R.id.imageAddText_ok).performClick();

        Intent saved = shadowOf(add).getResultIntent();
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, saved);
        edit.findViewById(R.id.imageedit_ok).performClick();
        List<String> result = shadowOf(edit).getResultIntent().getStringArrayListExtra("imagePathes");
        assertEquals(Arrays.asList(paths.get(0), saved.getStringExtra("repeatStr")), result);
        Bitmap picture = BitmapFactory.decodeFile(result.get(1));
        int textColor = add.getResources().getColor(R.color.color12);
        int frameColor = add.getResources().getColor(R.color.colorAccent);
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        boolean text = false, frame = false;
        for (int pixel : pixels) {
            text |= pixel == textColor;
            frame |= pixel == frameColor;
        }
        assertTrue(text && frame);
    }

    @Test
    public void backInEitherScreenChangesNothing() throws Exception {
        ArrayList<String> paths = frames(60, RED, GREEN, BLUE);
        List<String> before = new ArrayList<>(paths);
        ImageEditActivity edit = openEditor(paths);
        item(edit, 0).findViewById(R.id.image_delete).performClick();
        Screens.idle();
        item(edit, 0).performClick();
        IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        ImageAddText add = Robolectric.buildActivity(ImageAddText.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.imageAddText_text_input)).setText("GIF");
        add.findViewById(R.id.imageAddText_back).performClick();

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        edit.findViewById(R.id.imageedit_back).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertEquals(before, paths);
    }
}
