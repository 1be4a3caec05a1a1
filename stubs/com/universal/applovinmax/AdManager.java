// Stand-in for the ad SDK wrapper: no ads are fetched or shown. An ad counts as loaded when its
// unit id is not empty; init reports each load state, and showing a loaded ad plays its events
// to the listener at once. Every call is logged, tag "AdManager".
package com.universal.applovinmax;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.function.BiConsumer;

public class AdManager {
    private static final String TAG = "AdManager";
    private static final AdManager instance = new AdManager();

    private IAdListener listener;
    private boolean bannerLoaded;
    private boolean interstitialLoaded;
    private boolean rewardedLoaded;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(String bannerUnitId, boolean bannerVisible, String interstitialUnitId, String rewardedUnitId,
                     Activity activity, boolean autoLoad, IAdListener listener,
                     BiConsumer<String, Map<String, String>> revenueCallback, boolean showMediationDebugger) {
        Log.i(TAG, "init: banner=" + bannerUnitId + " bannerVisible=" + bannerVisible + " interstitial=" + interstitialUnitId
                + " rewarded=" + rewardedUnitId + " mediationDebugger=" + showMediationDebugger);
        this.listener = listener;
        bannerLoaded = !bannerUnitId.isEmpty();
        interstitialLoaded = !interstitialUnitId.isEmpty();
        rewardedLoaded = !rewardedUnitId.isEmpty();
        listener.onBannerAdLoadState(bannerLoaded);
        listener.onInterstitialAdLoadState(interstitialLoaded);
        listener.onRewardedAdLoadState(rewardedLoaded);
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "setUserIdentifier: " + userIdentifier);
    }

    public void showBannerAd() {
        Log.i(TAG, "showBannerAd: " + (bannerLoaded ? "shown" : "not loaded"));
    }

    public boolean isInterstitialAdReady() {
        return interstitialLoaded;
    }

    public void showInterstitialAd() {
        if (!interstitialLoaded) return;
        listener.onInterstitialAdDisplay();
        listener.onInterstitialAdHidden();
    }

    public boolean isRewardedAdReady() {
        return rewardedLoaded;
    }

    public void showRewardedAd() {
        if (!rewardedLoaded) return;
        listener.onRewardedAdDisplay();
        listener.onRewardedAdComplete();
        listener.onUserRewarded();
        listener.onRewardedAdHidden(true);
    }
}
