package com.mellario.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.mellario.gifmaker.image_selector.MultiImageSelector;
import com.mellario.gifmaker.image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    @Before
    public void grant() throws Exception {
        Screens.resetFileProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static void write(Bitmap.CompressFormat format, int color, OutputStream out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(format, 100, out);
        out.close();
    }

    private static String picture(File dir, String name, int color) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        write(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, color, new FileOutputStream(file));
        return file.getAbsolutePath();
    }

    /** Waits for the selector's scan of the storage, then checks how many cells the grid has. */
    private static MultiImageSelectorActivity selector(Intent intent, int cells) throws Exception {
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        GridView grid = selector.findViewById(R.id.mis_grid);
        Screens.waitFor(() -> grid.getCount() >= cells);
        assertEquals(cells, grid.getCount());
        return selector;
    }

    /** Opens the selector as the user does: the home screen's add button, then its first entry. */
    private static MultiImageSelectorActivity openFromHome(int cells) throws Exception {
        return openFromHome(Robolectric.buildActivity(MainActivity.class).setup().get(), cells);
    }

    private static MultiImageSelectorActivity openFromHome(MainActivity main, int cells) throws Exception {
        main.findViewById(R.id.floatButton).performClick();
        Screens.clickMenuItem(main, main.getString(R.string.pictures_gif));
        return selector(shadowOf(main).getNextStartedActivity(), cells);
    }

    private static void tap(Activity selector, String path) {
        GridView grid = selector.findViewById(R.id.mis_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (path.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + path);
    }

    private static Button done(Activity selector) {
        return selector.findViewById(R.id.mis_commit);
    }

    private static int shownColor(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel is rounded to 0 or 255: a frame saved as JPEG shifts it a little.
        return Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
    }

    @Test
    public void threeChosenPicturesArePlayedInTheOrderChosen() throws Exception {
        // The home screen clears the app's cache when it opens, so the pictures come after it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File root = Environment.getExternalStorageDirectory();
        String red = picture(root, "DCIM/red.jpg", Color.RED);
        String green = picture(root, "Pictures/green.png", Color.GREEN);
        String blue = picture(root, "blue.png", Color.BLUE);
        picture(root, ".thumbnails/hidden.png", Color.BLACK);
        picture(RuntimeEnvironment.getApplication().getExternalCacheDir(), "frame.png", Color.BLACK);
        new FileOutputStream(new File(root, "notes.txt")).close();
        MultiImageSelectorActivity selector = openFromHome(main, 4);   // the camera and the three pictures

        tap(selector, blue);
        tap(selector, red);
        tap(selector, green);
        assertEquals("完成(3/100)", done(selector).getText().toString());
        done(selector).performClick();

        Intent play = shadowOf(selector).getNextStartedActivity();
        assertEquals(PicturePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList(blue, red, green), play.getStringArrayListExtra("select_result"));
        assertTrue(selector.isFinishing());

        PicturePlayActivity player = Robolectric.buildActivity(PicturePlayActivity.class, play).setup().get();
        ImageView view = player.findViewById(R.id.imageView);
        Screens.waitFor(() -> view.getDrawable() != null);
        assertEquals(Color.BLUE, shownColor(view));
        Screens.idleFor(400);
        assertEquals(Color.RED, shownColor(view));
    }

    @Test
    public void tapOnChosenPictureUnselectsAndDoneWithNoneOpensNothing() throws Exception {
        String red = picture(Environment.getExternalStorageDirectory(), "red.png", Color.RED);
        MultiImageSelectorActivity selector = openFromHome(2);

        tap(selector, red);
        assertEquals("完成(1/100)", done(selector).getText().toString());
        tap(selector, red);
        assertEquals("完成", done(selector).getText().toString());
        done(selector).performClick();

        assertNull(shadowOf(selector).getNextStartedActivity());
        assertFalse(selector.isFinishing());
    }

    @Test
    public void cameraPhotoIsAddedAndChosen() throws Exception {
        MultiImageSelectorActivity selector = openFromHome(1);
        GridView grid = selector.findViewById(R.id.mis_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent camera = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(Bitmap.CompressFormat.JPEG, Color.GREEN, selector.getContentResolver().openOutputStream(output));
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(2, grid.getCount());
        assertEquals("完成(1/100)", done(selector).getText().toString());
        done(selector).performClick();
        String photo = shadowOf(selector).getNextStartedActivity().getStringArrayListExtra("select_result").get(0);
        assertEquals(grid.getItemAtPosition(1), photo);
        assertTrue(new File(photo).length() > 0);
    }

    @Test
    public void tapPastTheCountSelectsNothing() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String a = picture(root, "a.png", Color.RED);
        String b = picture(root, "b.png", Color.GREEN);
        String c = picture(root, "c.png", Color.BLUE);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MultiImageSelector.create().showCamera(false).count(2).multi().start(home, 0);
        MultiImageSelectorActivity selector = selector(shadowOf(home).getNextStartedActivity(), 3);

        tap(selector, a);
        tap(selector, b);
        tap(selector, c);
        done(selector).performClick();

        assertEquals(Arrays.asList(a, b), shadowOf(selector).getNextStartedActivity().getStringArrayListExtra("select_result"));
    }
}
