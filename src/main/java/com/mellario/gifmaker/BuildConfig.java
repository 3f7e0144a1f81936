package com.mellario.gifmaker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mellario.gifmaker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "noAd";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.4.4";
  public static final boolean showAdButton = false;
  public static final boolean showBannerView = false;
  public static final boolean showComfirmBeforeDownloadAppOnBannerViewClick = true;
  public static final boolean showComfirmBeforeDownloadAppOnSplashAdClick = true;
  public static final boolean showInterstitialAd = false;
  public static final boolean showRateButton = false;
  public static final boolean showSplashAd = false;
}
