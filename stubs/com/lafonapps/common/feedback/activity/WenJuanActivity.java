package com.lafonapps.common.feedback.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the maker's common library (not served): the questionnaire. Presenting it opens
 * the survey address in a browser and records that the running version's survey was shown.
 */
public class WenJuanActivity {

    private static final String PREFERENCES = "wenjuan";

    private static String versionKey(Context context) {
        try {
            return "presented_" + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "presented_unknown";
        }
    }

    public static boolean isCurrentVersionQuestionnaire(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(versionKey(context), false);
    }

    public static void present(Activity activity, String url) {
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(versionKey(activity), true).apply();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
