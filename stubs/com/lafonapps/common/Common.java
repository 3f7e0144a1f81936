package com.lafonapps.common;

import android.app.Application;

/**
 * Stand-in for the maker's common library (not served): it only keeps the application that
 * initialised it, for the screens and helpers that ask for it.
 */
public class Common {

    private static Application sharedApplication;

    public static void initialize(Application application) {
        sharedApplication = application;
    }

    public static Application getSharedApplication() {
        return sharedApplication;
    }
}
