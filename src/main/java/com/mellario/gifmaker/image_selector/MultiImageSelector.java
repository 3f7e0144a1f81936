/*
 * Builder that collects the picker options and starts MultiImageSelectorActivity for a result. It
 * passes two extras: whether to show the camera cell, and the largest number of pictures that may
 * be picked. By default the camera is shown and only one picture can be chosen.
 */
package com.mellario.gifmaker.image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * 多图选择器：设置参数后打开选择界面
 */
public class MultiImageSelector {
    /**
     * Extra keys read by MultiImageSelectorActivity in onCreate.
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * PicturePlayActivity reads the chosen paths under this name.
     */
    public static final String EXTRA_RESULT = "select_result";

    private boolean mShowCamera = true;
    /**
     * Takes effect only after multi(); the default limit is 9.
     */
    private int mMaxCount = 9;
    private boolean mMulti = false;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        mMaxCount = count;
        return this;
    }

    public MultiImageSelector multi() {
        mMulti = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, mShowCamera);
        // Without multi() only one picture can be chosen.
        intent.putExtra(EXTRA_SELECT_COUNT, mMulti ? mMaxCount : 1);
        // The request code identifies this launch in the caller's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }
}
