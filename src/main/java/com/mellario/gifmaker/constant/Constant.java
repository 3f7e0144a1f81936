/*
 * Holds a request code for image selection and a theme-change action name.
 */
package com.mellario.gifmaker.constant;

/**
 * 常量
 */

public class Constant {
    public static final int REQUEST_CODE_SELECT_IMAGE = 0;
    public static final String ACTION_CHANGE_THEME = "action_change_theme";
}
