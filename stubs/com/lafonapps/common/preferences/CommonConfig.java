/*
 * Keeps one shared configuration object whose public, writable fields hold per-network ad unit
 * ids, display switches and service keys; every field starts at its Java default (null, 0 or
 * false) until code sets it.
 */
package com.lafonapps.common.preferences;

import java.util.List;

/**
 * Stand-in for the maker's common library (not served): the shared configuration that the
 * application fills at start. No ad, statistics or feedback service reads these ids here.
 */
public class CommonConfig {

    public static final CommonConfig sharedCommonConfig = new CommonConfig();

    public String appID4Admob;
    public String bannerAdUnitID4Admob;
    public String nativeAdUnitID4Admob;
    public String nativeAdUnitID132H4Admob;
    public String nativeAdUnitID250H4Admob;
    public String splashAdUnitID4Admob;
    public String interstitialAdUnitID4Admob;

    public String appID4XiaoMi;
    public String bannerAdUnitID4XiaoMi;
    public String nativeAdUnitID4XiaoMi;
    public String nativeAdUnitID132H4XiaoMi;
    public String nativeAdUnitID250H4XiaoMi;
    public String splashAdUnitID4XiaoMi;
    public String interstitialAdUnitID4XiaoMi;

    public String appID4Tencent;
    public String bannerAdUnitID4Tencent;
    public String nativeAdUnitID4Tencent;
    public String nativeAdUnitID132H4Tencent;
    public String nativeAdUnitID250H4Tencent;
    public String splashAdUnitID4Tencent;
    public String interstitialAdUnitID4Tencent;

    public String appID4OPPO;
    public String bannerAdUnitID4OPPO;
    public String nativeAdUnitID4OPPO;
    public String nativeAdUnitID132H4OPPO;
    public String nativeAdUnitID250H4OPPO;
    public String splashAdUnitID4OPPO;
    public String interstitialAdUnitID4OPPO;

    public int numberOfTimesToPresentInterstitial;
    public String[] testDevices;

    public boolean shouldShowAdButton;
    public boolean shouldShowRateButton;
    public boolean shouldShowBannerView;
    public boolean shouldShowSplashAd;
    public boolean shouldShowInterstitialAd;
    public boolean shouldComfirmBeforeDownloadAppOnBannerViewClick;

    public String umengAppKey;
    public String leanCloudAppID;
    public String leanCloudAppKey;
    public List<String> presetSuggestions;
}
