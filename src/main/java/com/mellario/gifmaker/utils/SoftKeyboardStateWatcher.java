/*
 * Registers itself on the root view's layout observer when constructed and, after each layout,
 * compares the window height with the visible display frame. Listeners hear only changes of state,
 * so repeated layouts with the keyboard still open send nothing.
 */
package com.mellario.gifmaker.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches the layout of root and tells its listeners when the soft keyboard opens or closes: the
 * keyboard counts as open while it hides more than a quarter of the window.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View rootView;
    private final Activity activity;
    /**
     * Starts false, so a keyboard already open at the first layout is reported as an opening.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateWatcher(View rootView, Activity activity) {
        this.rootView = rootView;
        this.activity = activity;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int windowHeight = rootView.getRootView().getHeight();
        // Everything the visible frame leaves out counts, the keyboard plus any system bars: e.g.
        // window 1920 and visible 1100 give 820, above 1920 / 4 = 480, so listeners get
        // opened(820).
        int heightDiff = windowHeight - r.height();
        if (!isSoftKeyboardOpened && heightDiff > windowHeight / 4) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff <= windowHeight / 4) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
