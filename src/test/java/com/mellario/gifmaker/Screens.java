package com.mellario.gifmaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers shared by the screen tests: finding views by their text and using the bottom menu. */
public final class Screens {

    private Screens() {
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward by ms. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until done holds (up to 30 s): the screens work on plain threads too. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * FileProvider keeps the folders of its roots in a static cache, while Robolectric gives each
     * test new folders: a test that hands out file Uris clears it first.
     */
    public static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The first TextView under root (depth first) that shows exactly this text, or null. */
    public static TextView findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the entry with this text in the bottom menu that the activity has just shown. */
    public static void clickMenuItem(Activity activity, String text) {
        activity.getFragmentManager().executePendingTransactions();
        idle();
        DialogFragment menu = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        View root = menu.getDialog() != null ? menu.getDialog().getWindow().getDecorView() : menu.getView();
        TextView item = findByText(root, text);
        if (item == null) {
            throw new AssertionError("no menu item " + text);
        }
        item.performClick();
        idle();
    }
}
