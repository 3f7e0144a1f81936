/*
 * Checks picking a video, trimming a range of it and cutting that range into frame pictures, using
 * real MP4 files under Robolectric. makeVideo encodes a three-second clip whose colour changes
 * each second, so each cut frame's colour shows which moment it came from. rotate marks a clip as
 * portrait. The trimmer's time line is driven by touch events and Save is tapped. The test then
 * polls the main looper until the trimmer finishes or shows its retry dialog, and reads the frame
 * files from the player intent.
 */
package com.mellario.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.gifmaker.video_selector.ImageDir;
import com.mellario.gifmaker.video_selector.PhotoSelectorActivity;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** The test video's colour in each of its three seconds. */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Robolectric's application and its emulated external storage, where the test videos are
     * written.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    /** A 3 s H.264 MP4, 64x48 at 5 frames a second, one colour a second. */
    private static File makeVideo(File file) throws Exception {
        file.getParentFile().mkdirs();
        // 5 frames a second, so the 15 frames below make 3 s.
        AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(file, 5);
        for (int i = 0; i < 15; i++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
            for (int p = 0; p < 64 * 48; p++) {
                // i / 5 picks the colour: frames 0–4 red, 5–9 green and 10–14 blue, one second
                // each.
                image.setRGB(p % 64, p / 64, COLOURS[i / 5]);
            }
            encoder.encodeImage(image);
        }
        encoder.finish();
        return file;
    }

    /** Tags the video to be shown turned by 90 degrees, as a phone stores a portrait clip. */
    private static File rotate(File video) throws Exception {
        byte[] mp4 = Files.readAllBytes(video.toPath());
        // ISO-8859-1 maps each byte to one char, so the string index of the tkhd box type is its
        // byte offset; in a version 0 track header, the matrix starts 44 bytes after it.
        int matrix = new String(mp4, "ISO-8859-1").indexOf("tkhd") + 44;
        // Writes the first five 16.16 fixed-point matrix entries as 0, 1, 0, -1, 0, which is a 90
        // degree turn; the remaining entries stay as encoded.
        ByteBuffer.wrap(mp4, matrix, 20).putInt(0).putInt(0x10000).putInt(0).putInt(-0x10000).putInt(0);
        Files.write(video.toPath(), mp4);
        return video;
    }

    private static void touch(View view, int action, float x) {
        // At the view's vertical middle and at time 0; only the action and x vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    private TrimmerActivity trimmer(File video) {
        Intent intent = new Intent(app, TrimmerActivity.class)
                .putExtra("selectVideo", new ImageDir.SelectedVideo(video.getPath()));
        return Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
    }

    @Test
    public void videoOnStorageIsListedTrimmedAndCutIntoFrames() throws Exception {
        File video = makeVideo(new File(storage, "DCIM/clip.mp4"));
        // Copies in the app cache folder and in a hidden folder, a file one byte over the 1 MiB
        // limit and a non-video file; the selector must list none of them.
        Files.copy(video.toPath(), new File(app.getExternalCacheDir(), "cached.mp4").toPath());
        new File(storage, ".hidden").mkdirs();
        Files.copy(video.toPath(), new File(storage, ".hidden/secret.mp4").toPath());
        Files.write(new File(storage, "DCIM/big.mp4").toPath(), new byte[1024 * 1024 + 1]);
        Files.write(new File(storage, "DCIM/notes.txt").toPath(), new byte[10]);

        Intent open = new Intent(app, PhotoSelectorActivity.class)
                .putExtra("loadType", ImageDir.Type.VEDIO.toString()).putExtra("sizeLimit", 1024 * 1024);
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, open).setup().get();
        final ListView list = selector.findViewById(R.id.video_list);
        // The list fills after a background scan, so the looper is pumped until it does.
        Screens.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(video, list.getAdapter().getItem(0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking closes the selector and starts the trimmer, which is built here from that
        // intent.
        assertTrue(selector.isFinishing());
        Intent next = shadowOf(selector).getNextStartedActivity();
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, next).setup().get();

        // Drag the start thumb to 20% of the 3 s time line: the range is 600 ms to 3000 ms.
        View line = trimmer.findViewById(R.id.timeLine);
        touch(line, MotionEvent.ACTION_DOWN, line.getWidth() * 0.2f);
        touch(line, MotionEvent.ACTION_UP, line.getWidth() * 0.2f);
        trimmer.findViewById(R.id.btSave).performClick();
        Screens.waitFor(trimmer::isFinishing);

        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The progress dialog counts 16 frames and ends at 15.
        assertEquals(16, progress.getMaxProgress());
        assertEquals(15, progress.getCurrentProgress());
        Intent play = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(PicturePlayActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<String> frames = play.getStringArrayListExtra("TRIM_VIDEO_PATH");
        // 16 frames, 150 ms apart, cover the 2400 ms from 600 to 3000 ms, each in its own file.
        assertEquals(16, frames.size());
        assertEquals(16, new HashSet<>(frames).size());
        for (int i = 0; i < frames.size(); i++) {
            Bitmap frame = BitmapFactory.decodeFile(frames.get(i));
            // Each frame is scaled to the screen width.
            assertEquals(app.getResources().getDisplayMetrics().widthPixels, frame.getWidth());
            // Frame i comes from 600 + 150 i ms: frame 0 at 600 ms is red, frame 3 at 1050 ms is
            // green and frame 15 at 2850 ms is blue.
            int expected = COLOURS[(600 + 150 * i) / 1000];
            int actual = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
            // Up to 40 per channel is allowed for compression loss.
            assertTrue("frame " + i, Math.abs(Color.red(expected) - Color.red(actual)) < 40
                    && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                    && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
        }
    }

    @Test
    public void aRangeFromTheStartOfAPortraitVideoGivesUprightFrames() throws Exception {
        TrimmerActivity trimmer = trimmer(rotate(makeVideo(new File(storage, "DCIM/portrait.mp4"))));
        // Drag the end thumb to 60%: the range is 0 ms to 1800 ms.
        View line = trimmer.findViewById(R.id.timeLine);
        touch(line, MotionEvent.ACTION_DOWN, line.getWidth() * 0.6f);
        touch(line, MotionEvent.ACTION_UP, line.getWidth() * 0.6f);
        trimmer.findViewById(R.id.btSave).performClick();
        Screens.waitFor(trimmer::isFinishing);

        ArrayList<String> frames = shadowOf(trimmer).getNextStartedActivity().getStringArrayListExtra("TRIM_VIDEO_PATH");
        // From 0 to 1800 ms at 150 ms apart gives 12 frames.
        assertEquals(12, frames.size());
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The last frame, taken at 1650 ms.
        Bitmap frame = BitmapFactory.decodeFile(frames.get(11));
        // Upright: the 64x48 picture is turned to 48x64 and scaled so its height is the screen
        // width, so a 320 px screen gives 240x320.
        assertEquals(width * 48 / 64, frame.getWidth());
        assertEquals(width, frame.getHeight());
    }

    @Test
    public void noFramesGiveTheRetryDialogAndNoVideoTheEmptyPathMessage() throws Exception {
        Robolectric.buildActivity(TrimmerActivity.class).setup();
        // With no extras at all, the trimmer shows an empty-path toast.
        assertEquals("路径为空", ShadowToast.getTextOfLatestToast());

        // A file that is not a video opens without a crash, and save starts nothing.
        File notVideo = new File(storage, "notes.mp4");
        Files.write(notVideo.toPath(), "not a video".getBytes());
        TrimmerActivity broken = trimmer(notVideo);
        broken.findViewById(R.id.btSave).performClick();
        Screens.idle();
        // Save on an unreadable file starts no activity.
        assertNull(shadowOf(broken).getNextStartedActivity());

        // A video saved before any range is chosen gives no frame: the retry dialog shows.
        final TrimmerActivity trimmer = trimmer(makeVideo(new File(storage, "Movies/clip.mp4")));
        trimmer.findViewById(R.id.btSave).performClick();
        final String retry = app.getString(R.string.retry);
        // Waits until a showing dialog holds the retry text.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), retry) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(trimmer).getNextStartedActivity());

        // So does a video that can no longer be read when a range of it is saved.
        File gone = makeVideo(new File(storage, "Movies/gone.mp4"));
        TrimmerActivity unread = trimmer(gone);
        View line = unread.findViewById(R.id.timeLine);
        // Only a press at 60% is sent, then the file is overwritten with text, so the range is
        // saved after the video has become unreadable.
        touch(line, MotionEvent.ACTION_DOWN, line.getWidth() * 0.6f);
        Files.write(gone.toPath(), "not a video".getBytes());
        // The dialog shown so far, kept so the wait below accepts only a newer one.
        Object shown = ShadowDialog.getLatestDialog();
        unread.findViewById(R.id.btSave).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != shown
                && Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), retry) != null);
        assertNull(shadowOf(unread).getNextStartedActivity());
    }
}
