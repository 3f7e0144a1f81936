package com.lafonapps.common.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lafonapps.common.preferences.CommonConfig;

/**
 * Stand-in for the maker's common library (not served): a button that opens the app's store
 * page, shown only when the config's shouldShowRateButton is set.
 */
public class AppRateButton extends Button implements View.OnClickListener {

    private Activity attachedActivity;

    public AppRateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setVisibility(CommonConfig.sharedCommonConfig.shouldShowRateButton ? VISIBLE : GONE);
    }

    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
    }

    @Override
    public void onClick(View view) {
        if (attachedActivity != null) {
            attachedActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + attachedActivity.getPackageName())));
        }
    }
}
