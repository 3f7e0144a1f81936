/*
 * Process-wide setup that runs once when the app process starts. It stores itself in a static
 * field, then fills the shared CommonConfig with ad-network IDs, ad switches, analytics keys and
 * preset suggestion strings, and finally calls Common.initialize and FileUtil.clearAllCache. The
 * ad switches are copied from BuildConfig, so the build flavour decides them; in the shown
 * BuildConfig, only the banner download confirmation is true. Every field is assigned before
 * Common.initialize, so anything that call reads from CommonConfig already holds these values.
 */
package com.mellario.gifmaker;

import android.app.Application;

import com.lafonapps.common.Common;
import com.lafonapps.common.preferences.CommonConfig;
import com.mellario.gifmaker.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class GifApplication extends Application {

    private static final String TAG = GifApplication.class.getCanonicalName();

    /**
     * Set in onCreate; getSharedApplication returns null if it is called before
     * Application.onCreate has run.
     */
    private static GifApplication sharedApplication;
    public static GifApplication getSharedApplication() {
        return sharedApplication;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so code reached from the calls below can already obtain
        // the instance.
        sharedApplication = this;

        //Admob配置
        CommonConfig.sharedCommonConfig.appID4Admob = "YOUR_ADMOB_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4Admob = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4Admob = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Admob = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Admob = "YOUR_ADMOB_NATIVE_250H_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.splashAdUnitID4Admob = "YOUR_ADMOB_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4Admob = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

        //小米广告配置
        CommonConfig.sharedCommonConfig.appID4XiaoMi = "YOUR_XIAOMI_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4XiaoMi = "YOUR_XIAOMI_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4XiaoMi = "YOUR_XIAOMI_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4XiaoMi = "YOUR_XIAOMI_NATIVE_132H_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4XiaoMi = "YOUR_XIAOMI_NATIVE_250H_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.splashAdUnitID4XiaoMi = "YOUR_XIAOMI_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4XiaoMi = "YOUR_XIAOMI_INTERSTITIAL_AD_UNIT_ID";

        //腾讯广告参数
        CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "YOUR_TENCENT_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "YOUR_TENCENT_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "YOUR_TENCENT_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "YOUR_TENCENT_INTERSTITIAL_AD_UNIT_ID";
        // Flavour-specific overrides of the Tencent IDs. The comparison ignores case, and the
        // shown FLAVOR "noAd" matches neither "vivo" nor "oppo", so the defaults above stay in
        // place. A flavour can equal only one of the two names, so at most one block runs.
        if (BuildConfig.FLAVOR.equalsIgnoreCase("vivo")){
            CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
            CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_VIVO_BANNER_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "YOUR_TENCENT_VIVO_NATIVE_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "YOUR_TENCENT_VIVO_NATIVE_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "YOUR_TENCENT_VIVO_NATIVE_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_VIVO_SPLASH_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "YOUR_TENCENT_VIVO_INTERSTITIAL_AD_UNIT_ID";
        }
        if (BuildConfig.FLAVOR.equalsIgnoreCase("oppo")){
            CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
            CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_OPPO_BANNER_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "YOUR_TENCENT_OPPO_NATIVE_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "YOUR_TENCENT_OPPO_NATIVE_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "YOUR_TENCENT_OPPO_NATIVE_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_OPPO_SPLASH_AD_UNIT_ID";
            CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "YOUR_TENCENT_OPPO_INTERSTITIAL_AD_UNIT_ID";
        }

        //Oppo广告配置
        CommonConfig.sharedCommonConfig.appID4OPPO = "YOUR_OPPO_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4OPPO = "YOUR_OPPO_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4OPPO = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4OPPO = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4OPPO = "";
        CommonConfig.sharedCommonConfig.splashAdUnitID4OPPO = "YOUR_OPPO_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4OPPO = "YOUR_OPPO_INTERSTITIAL_AD_UNIT_ID";

        // The value is passed through unchanged; how it is used is decided by the common library.
        CommonConfig.sharedCommonConfig.numberOfTimesToPresentInterstitial = 17;

        //测试设备
        CommonConfig.sharedCommonConfig.testDevices = new String[]{"YOUR_TEST_DEVICE_ID_1","YOUR_TEST_DEVICE_ID_2","YOUR_TEST_DEVICE_ID_3","YOUR_TEST_DEVICE_ID_4","YOUR_TEST_DEVICE_ID_5","YOUR_TEST_DEVICE_ID_6"};

        //app功能优化配置
        CommonConfig.sharedCommonConfig.shouldShowAdButton = BuildConfig.showAdButton;
        CommonConfig.sharedCommonConfig.shouldShowRateButton = BuildConfig.showRateButton;
        CommonConfig.sharedCommonConfig.shouldShowBannerView = BuildConfig.showBannerView;
        CommonConfig.sharedCommonConfig.shouldShowSplashAd = BuildConfig.showSplashAd;
        CommonConfig.sharedCommonConfig.shouldShowInterstitialAd = BuildConfig.showInterstitialAd;
        CommonConfig.sharedCommonConfig.shouldComfirmBeforeDownloadAppOnBannerViewClick = BuildConfig.showComfirmBeforeDownloadAppOnBannerViewClick;

        // Keys for Umeng analytics and LeanCloud, read from the same shared config object.
        CommonConfig.sharedCommonConfig.umengAppKey = "YOUR_UMENG_APP_KEY";

        CommonConfig.sharedCommonConfig.leanCloudAppID = "YOUR_LEANCLOUD_APP_ID";
        CommonConfig.sharedCommonConfig.leanCloudAppKey = "YOUR_LEANCLOUD_APP_KEY";

        // A fresh list is built and handed over whole, and its entries keep the order of the add
        // calls.
        List<String> presetSuggestions = new ArrayList<>();
        presetSuggestions.add("图片转GIF失败");
        presetSuggestions.add("视频转GIF失败");
        presetSuggestions.add("识别不了本地文件");
        presetSuggestions.add("找不到保存的文件");
        presetSuggestions.add("卡顿");
        presetSuggestions.add("闪退");
        presetSuggestions.add("功能不全");
        presetSuggestions.add("广告烦人");
        CommonConfig.sharedCommonConfig.presetSuggestions = presetSuggestions;

        // Must stay after all CommonConfig assignments above.
        Common.initialize(this);

        // Runs on every process start, after Common.initialize and before any activity's onCreate,
        // so whatever clearAllCache removes is gone before the first screen appears.
        FileUtil.clearAllCache();
    }
}
