/*
 * Checks the GIF player screen and the finish screen under Robolectric. Each test writes a
 * three-frame 8x8 GIF to storage and starts the screen with the file's path in the GIF_PATH extra.
 * It then drives the screen through its buttons and its bottom menu. Started activities are read
 * back from the shadow activity. Handed-out content Uris are read through the content resolver and
 * compared byte for byte with the file.
 */
package com.mellario.gifmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.madgag.gif.fmsware.AnimatedGifEncoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Opaque red, green and blue with no alpha byte, one per frame in this order; rough() also
     * drops the alpha of a read pixel, so the two compare directly.
     */
    private static final int[] COLORS = {0xFF0000, 0x00FF00, 0x0000FF};

    /**
     * JUnit gives each test a new folder and deletes it afterwards; the emulated storage is made
     * inside it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The GIF under GifMaker in external storage, written again for each test; the delete test
     * removes it.
     */
    private File homeGif;

    @Before
    public void setUp() throws Exception {
        // FileProvider's cached roots are cleared first, because the storage folder set below is
        // new in each test and the share and open Uris are built from it.
        Screens.resetFileProvider();
        // A device-like path, so the shortened "手机存储/..." form shows.
        ShadowEnvironment.setExternalStorageDirectory(temp.newFolder("emulated", "0").toPath());
        // Written only after the storage folder is set, so the file lands under the new emulated/0
        // path.
        homeGif = gif(new File(Environment.getExternalStorageDirectory(), "GifMaker/a.gif"));
    }

    /**
     * Encodes COLORS as a GIF with one single-colour 8x8 frame per entry and returns the same
     * file; parent folders are made first so start() can open the path.
     */
    private static File gif(File file) {
        file.getParentFile().mkdirs();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(file.getPath());
        // Set once before any frame, so each of the three frames gets 200 ms; the re-edit test
        // reads this value back.
        encoder.setDelay(200);
        for (int color : COLORS) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64; i++) {
                // Walks the 64 pixels row by row: i % 8 is the column and i / 8 the row, so i = 13
                // paints (5, 1).
                image.setRGB(i % 8, i / 8, color);
            }
            encoder.addFrame(image);
        }
        // Writes the end of the GIF and closes the file before any screen reads it.
        encoder.finish();
        return file;
    }

    /** The colour's high bits, which survive GIF and JPEG rounding. */
    private static int rough(int color) {
        // Keeps the top three bits of each channel and drops alpha: 0xFF0000 and a decoded
        // 0xFA0805 both give 0xE00000.
        return color & 0xE0E0E0;
    }

    private static <T extends Activity> T start(Class<T> type, File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("GIF_PATH", file.getPath());
        // setup() takes the activity through create, start and resume, so its views are ready when
        // this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertShowsFirstFrame(Activity activity) {
        ImageView view = activity.findViewById(R.id.gif_view);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // (4, 4) lies inside the 8x8 frame, and only the first frame's colour passes.
        assertEquals(rough(COLORS[0]), rough(shown.getPixel(4, 4)));
    }

    private static void click(Activity activity, int text) {
        // Finds the button by its shown text rather than by id, then lets the main looper run what
        // the click posted.
        Screens.findByText(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
        Screens.idle();
    }

    /** Taps "更多", then the menu entry; returns the activity started, if any. */
    private static Intent menu(Activity activity, String item) {
        click(activity, R.string.gif_more);
        Screens.clickMenuItem(activity, item);
        // Null when the menu entry started nothing, which the not-a-GIF test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertServes(Activity activity, Uri uri, File file) throws IOException {
        // A content Uri shows the file was handed out through a provider rather than as a plain
        // path.
        assertEquals("content", uri.getScheme());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[4096];
            // Reads 4 KB at a time until read() returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), bytes.toByteArray());
    }

    private static void assertShares(Activity activity, Intent chooser, File file) throws IOException {
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the GIF travels as
        // that intent's EXTRA_STREAM Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertServes(activity, send.getParcelableExtra(Intent.EXTRA_STREAM), file);
    }

    private static void assertOpens(Activity activity, Intent view, File file) throws IOException {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertServes(activity, view.getData(), file);
    }

    private static void assertBackHome(Activity activity, Intent home) {
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerShowsOpensSharesAndShowsPath() throws IOException {
        GifPlayActivity activity = start(GifPlayActivity.class, homeGif);
        assertShowsFirstFrame(activity);
        assertOpens(activity, menu(activity, activity.getString(R.string.open_sysle)), homeGif);
        assertShares(activity, menu(activity, activity.getString(R.string.gif_share)), homeGif);

        menu(activity, "存储路径");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Everything up to and including emulated/0 is shown as 手机存储; the rest of the path is
        // kept.
        assertEquals("手机存储/GifMaker/a.gif", dialog.getContentView().getText().toString());
    }

    @Test
    public void reEditHandsEveryFrameInOrderToEditorAndCloses() throws Exception {
        GifPlayActivity activity = start(GifPlayActivity.class, homeGif);
        Intent editor = menu(activity, activity.getString(R.string.reEdit));

        assertEquals(PicturePlayActivity.class.getName(), editor.getComponent().getClassName());
        // One image file path per frame in the GIF's order, so frame i must decode to COLORS[i].
        List<String> frames = editor.getStringArrayListExtra(PicturePlayActivity.GIFDECODER_RESULT);
        assertEquals(COLORS.length, frames.size());
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap frame = BitmapFactory.decodeFile(frames.get(i));
            assertEquals(rough(COLORS[i]), rough(frame.getPixel(4, 4)));
        }
        // Read through reflection with a null receiver, so timeLong is static; it must hold the
        // GIF's 200 ms frame delay.
        Field delay = PicturePlayActivity.class.getDeclaredField("timeLong");
        delay.setAccessible(true);
        assertEquals(200, delay.getInt(null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesGifAndClosesPlayer() {
        GifPlayActivity activity = start(GifPlayActivity.class, homeGif);
        menu(activity, activity.getString(R.string.gif_cancel));
        assertFalse(homeGif.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notAGifLeavesEmptyPlayerAndReEditDoesNothing() throws IOException {
        // Named .gif but holding nine bytes of text, so it cannot be decoded as a GIF.
        File text = new File(homeGif.getParentFile(), "b.gif");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a gif".getBytes());
        }
        GifPlayActivity activity = start(GifPlayActivity.class, text);
        assertNull(((ImageView) activity.findViewById(R.id.gif_view)).getDrawable());

        // With no frames there is nothing to hand over: no activity starts and the player stays
        // open.
        assertNull(menu(activity, activity.getString(R.string.reEdit)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishShowsGifAndPathSharesOpensSavesAndDeletes() throws IOException {
        // Stored in the app's own external files folder, not under emulated/0.
        File made = gif(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("GifMaker"), "c.gif"));
        FinishActivity activity = start(FinishActivity.class, made);
        assertShowsFirstFrame(activity);
        // The app's files folder has no "/0/" here, so the whole path shows (the player test
        // checks the shortened form).
        TextView shown = activity.findViewById(R.id.finishSaveSuccesd);
        assertEquals(made.getPath(), shown.getText().toString());

        // Share is a direct button on this screen, so its chooser is taken from the started
        // activities rather than through menu().
        click(activity, R.string.gif_share);
        assertShares(activity, shadowOf(activity).getNextStartedActivity(), made);
        assertOpens(activity, menu(activity, activity.getString(R.string.open_sysle)), made);
        click(activity, R.string.gif_save);
        assertBackHome(activity, shadowOf(activity).getNextStartedActivity());

        // A new activity each time, since the previous one has finished.
        activity = start(FinishActivity.class, made);
        activity.onBackPressed();
        assertBackHome(activity, shadowOf(activity).getNextStartedActivity());

        activity = start(FinishActivity.class, made);
        Intent home = menu(activity, activity.getString(R.string.gif_cancel));
        // Delete removes the file before going home.
        assertFalse(made.exists());
        assertBackHome(activity, home);
    }
}
