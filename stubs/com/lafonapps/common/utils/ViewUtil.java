package com.lafonapps.common.utils;

import android.util.DisplayMetrics;

import com.lafonapps.common.Common;

/**
 * Stand-in for the maker's common library (not served): the screen's size in pixels.
 */
public class ViewUtil {

    private static DisplayMetrics metrics() {
        return Common.getSharedApplication().getResources().getDisplayMetrics();
    }

    public static int getDeviceWidthInPx() {
        return metrics().widthPixels;
    }

    public static int getDeviceHeightInPx() {
        return metrics().heightPixels;
    }
}
