/*
 * Groups small UI helpers: soft keyboard mode changes, a status bar call passed on to
 * StatusBarUtility, a picture-error dialog, and the text and stroke colour palettes. Each palette
 * is a pair of parallel arrays in which a swatch drawable and a colour resource share an index.
 */
package com.mellario.gifmaker.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.gifmaker.R;

/**
 * 界面工具：软键盘、状态栏、提示框和文字颜色色板
 */
public class Utils {

    /**
     * 文字颜色色板：色块图片和它代表的颜色，一一对应
     */
    public static final int[] drawableTextBg = {R.drawable.swatch_white, R.drawable.swatch_black, R.drawable.swatch_red,
            R.drawable.swatch_orange, R.drawable.swatch_yellow, R.drawable.swatch_green, R.drawable.swatch_blue, R.drawable.swatch_purple};
    /**
     * Index i here is the colour that drawableTextBg[i] shows, so both arrays must keep the same
     * length and order.
     */
    public static final int[] textColors = {R.color.swatch_white, R.color.swatch_black, R.color.swatch_red,
            R.color.swatch_orange, R.color.swatch_yellow, R.color.swatch_green, R.color.swatch_blue, R.color.swatch_purple};

    /**
     * 文字边框颜色色板
     */
    public static final int[] drawableTextStorkeBg = {R.drawable.swatch_black, R.drawable.swatch_white, R.drawable.swatch_red,
            R.drawable.swatch_orange, R.drawable.swatch_yellow, R.drawable.swatch_green, R.drawable.swatch_blue, R.drawable.swatch_purple};
    /**
     * Pairs with drawableTextStorkeBg by index; the first two entries are black then white, the
     * reverse of the text palette.
     */
    public static final int[] textStorkecolors = {R.color.swatch_black, R.color.swatch_white, R.color.swatch_red,
            R.color.swatch_orange, R.color.swatch_yellow, R.color.swatch_green, R.color.swatch_blue, R.color.swatch_purple};

    /**
     * 软键盘弹出时，界面不被顶上去
     */
    public static void viewNotMoveUp(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Only the adjust bits are replaced and the state bits are kept; ADJUST_PAN shifts the
        // window to keep the focus visible instead of resizing it.
        activity.getWindow().setSoftInputMode((params.softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Sets the state bits so the keyboard stays hidden when the window regains focus, then
        // hides any keyboard open now, which needs a focused view's token.
        activity.getWindow().setSoftInputMode((params.softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 弹出软键盘
     */
    public static void showSoftKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view should hold input focus; SHOW_IMPLICIT marks the request as not coming directly
        // from the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        StatusBarUtility.setWindowStatusBarColor(activity, colorRes);
    }

    /**
     * 提示图片无法读取
     */
    public static void dialog(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.picture_error_title)
                .content(R.string.picture_error_content)
                .positiveText(R.string.mis_action_done)
                .show();
    }
}
