package com.lafonapps.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lafonapps.common.preferences.CommonConfig;

/**
 * Stand-in for the maker's common library (not served): the screen base class. It has no ad
 * service: the banner container is hidden unless the config asks for a banner, and an
 * interstitial is never shown.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract ViewGroup getBannerViewContainer();

    @Override
    protected void onResume() {
        super.onResume();
        ViewGroup container = getBannerViewContainer();
        if (container != null) {
            container.setVisibility(CommonConfig.sharedCommonConfig.shouldShowBannerView ? View.VISIBLE : View.GONE);
        }
    }

    public void showInterstitialAd() {
    }
}
