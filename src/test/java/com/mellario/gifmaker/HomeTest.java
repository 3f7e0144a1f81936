/*
 * Drives MainActivity under Robolectric to check the home screen. It covers which GIFs are listed,
 * opening one in the player, the edit popup with its survey and delete items, delete mode with its
 * confirm dialog, and the add menu. Each test starts a fresh activity with chosen storage
 * permissions through start. It then acts through helpers that click grid cells, tap views through
 * the window or pick popup items, and calls Screens.idle after each start and tap.
 */
package com.mellario.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.common.Common;
import com.lafonapps.common.feedback.activity.WenJuanActivity;
import com.lafonapps.common.preferences.CommonConfig;
import com.mellario.gifmaker.image_selector.MultiImageSelectorActivity;
import com.mellario.gifmaker.sketch.SketchActivity;
import com.mellario.gifmaker.video_selector.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private MainActivity start(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
        // setup takes the activity through create, start and resume until it is visible;
        // Screens.idle follows before the grid is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        return activity;
    }

    private MainActivity start() {
        return start(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static List<String> listed(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Names come from the adapter's File items, not the drawn cells, so off-screen entries
            // count too.
            names.add(((File) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static View cell(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid);
        View cell = grid.getChildAt(position);
        // Every call clicks the cell once, so in delete mode repeated calls toggle its selection
        // mark, which is the view returned.
        grid.performItemClick(cell, position, position);
        return cell.findViewById(R.id.home_GifViewSelect);
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Touches the middle of the view through the window, as a user's tap: a view on top of it gets the tap. */
    private static void tap(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle();
    }

    private static void clickPopup(MainActivity activity, int id) {
        tap(activity, R.id.home_edit);
        // The popup dismisses itself before calling its listener, so it must be gone after the
        // item click.
        assertTrue(activity.homeMenuPopup.isShowing());
        activity.homeMenuPopup.getContentView().findViewById(id).performClick();
        assertFalse(activity.homeMenuPopup.isShowing());
    }

    /** The README's "start the app": prints what the home screen lists. */
    @Test
    public void startListsGifs() {
        MainActivity activity = start();
        assertSame(app(), Common.getSharedApplication());
        assertEquals(17, CommonConfig.sharedCommonConfig.numberOfTimesToPresentInterstitial);
        List<String> names = listed(activity);
        for (String name : names) {
            System.out.println(name);
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("sample1.gif") && names.contains("sample2.gif"));
        // The sample exists as a non-empty file in the app's GifMaker files folder.
        assertTrue(new File(app().getExternalFilesDir("GifMaker"), "sample1.gif").length() > 0);
    }

    @Test
    public void startOrderSamplesOnceCacheClearedNothingWithoutPermission() throws Exception {
        // With only CAMERA granted, the home screen lists nothing and the samples are not written.
        assertEquals(0, listed(start(Manifest.permission.CAMERA)).size());
        File samples = app().getExternalFilesDir("GifMaker");
        assertFalse(new File(samples, "sample1.gif").exists());

        // A nested file in the external cache and a plain one in the internal cache give the clear
        // something to remove, a subfolder included.
        File cached = new File(app().getExternalCacheDir(), "frames/0.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile() && new File(app().getCacheDir(), "x").createNewFile());
        start();
        // With permission the start empties both cache folders.
        assertEquals(0, app().getExternalCacheDir().list().length + app().getCacheDir().list().length);
        File mine = new File(Environment.getExternalStorageDirectory(), "GifMaker/mine.gif");
        mine.getParentFile().mkdirs();
        Files.move(new File(samples, "sample1.gif").toPath(), mine.toPath());
        // The next start does not copy sample1 back, so the list holds mine.gif from the external
        // GifMaker folder and sample2 from the files folder, in this order.
        assertEquals(List.of("mine.gif", "sample2.gif"), listed(start()));
    }

    @Test
    public void tapOpensPlayer() {
        MainActivity activity = start();
        // Out of delete mode, clicking the second cell starts the player with that file's path
        // under GIF_PATH.
        cell(activity, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifPlayActivity.class.getName(), intent.getComponent().getClassName());
        File second = (File) ((GridView) activity.findViewById(R.id.grid)).getAdapter().getItem(1);
        assertEquals(second.getPath(), intent.getStringExtra(MainActivity.GIF_PATH));
    }

    @Test
    public void deleteSelected() {
        MainActivity activity = start();
        List<String> names = listed(activity);
        clickPopup(activity, R.id.home_popup_delete);
        assertTrue(shown(activity, R.id.home_delete));
        assertFalse(shown(activity, R.id.floatButton) || shown(activity, R.id.home_edit));
        // Each cell call clicks once: cell 0 gets selected, and cell 1 is selected and then
        // cleared, so only the first GIF is chosen for deletion.
        assertEquals(View.VISIBLE, cell(activity, 0).getVisibility());
        assertEquals(View.VISIBLE, cell(activity, 1).getVisibility());
        assertEquals(View.GONE, cell(activity, 1).getVisibility());

        activity.findViewById(R.id.home_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
        File files = app().getExternalFilesDir("GifMaker");
        assertFalse(new File(files, names.get(0)).exists());
        assertTrue(new File(files, names.get(1)).exists());
        assertEquals(List.of(names.get(1)), listed(activity));
        assertTrue(shown(activity, R.id.home_edit) && shown(activity, R.id.floatButton));
        assertFalse(shown(activity, R.id.home_delete));
        // Delete-mode clicks start no activity, so the player was never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelBackAndEmptySelectionDeleteNothing() {
        MainActivity activity = start();
        // With the survey already presented, a click on edit opens no popup and goes straight to
        // delete mode, as the steps below rely on.
        WenJuanActivity.present(activity, "https://example.org/");
        // The intent started by presenting the survey is consumed, so later getNextStartedActivity
        // checks see only new starts.
        shadowOf(activity).getNextStartedActivity();
        View edit = activity.findViewById(R.id.home_edit);

        edit.performClick();
        assertFalse(activity.homeMenuPopup.isShowing());
        cell(activity, 0);
        activity.findViewById(R.id.home_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(shown(activity, R.id.home_edit));

        edit.performClick();
        cell(activity, 0);
        // Back in delete mode only leaves the mode; it does not close the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity, R.id.home_edit));

        edit.performClick();
        ShadowDialog.reset();
        activity.findViewById(R.id.home_delete).performClick();
        // With no cell selected, the delete button shows no dialog and just leaves delete mode;
        // reset clears earlier dialogs, so a null here is meaningful.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shown(activity, R.id.home_edit) && shown(activity, R.id.floatButton));
        assertEquals(2, listed(activity).size());
        assertEquals(2, app().getExternalFilesDir("GifMaker").list().length);
        // Out of edit mode a tap opens the GIF again.
        cell(activity, 0);
        assertEquals(GifPlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popupSurveyPresentsSurvey() {
        MainActivity activity = start();
        clickPopup(activity, R.id.home_popup_survey);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The survey opens as a web page whose address contains wenjuan, and afterwards the
        // questionnaire for the current version counts as presented.
        assertTrue(intent.getDataString().contains("wenjuan"));
        assertTrue(WenJuanActivity.isCurrentVersionQuestionnaire(activity));
        assertFalse(shown(activity, R.id.home_delete));
    }

    @Test
    public void addOpensEachSourceOnlyWithReadPermission() {
        MainActivity activity = start();
        // Item labels map by index to the screens array; the sketch item is matched by its literal
        // text.
        String[] items = {activity.getString(R.string.pictures_gif), activity.getString(R.string.video_Gif), "手绘"};
        Class<?>[] screens = {MultiImageSelectorActivity.class, PhotoSelectorActivity.class, SketchActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(R.id.floatButton).performClick();
            Screens.clickMenuItem(activity, items[i]);
            // Picking an item closes the bottom menu fragment before the matching screen starts.
            assertNull(activity.getFragmentManager().findFragmentByTag("BottomMenuFragment"));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Withdrawing read access alone is enough to block all three items, drawing included.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String item : items) {
            activity.findViewById(R.id.floatButton).performClick();
            Screens.clickMenuItem(activity, item);
            // At most the system's permission request is started, no screen of the app.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertTrue(next == null || next.getComponent() == null);
            // Each item asks for read storage as the first permission of its request.
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        }
    }
}
