// Stand-in for the ad SDK wrapper's listener: the events SdkActivity passes on to Unity.
package com.universal.applovinmax;

public interface IAdListener {

    void onBannerAdLoadState(boolean loaded);

    void onInterstitialAdLoadState(boolean loaded);

    void onRewardedAdLoadState(boolean loaded);

    void onInterstitialAdDisplay();

    void onInterstitialAdHidden();

    void onRewardedAdDisplay();

    void onRewardedAdComplete();

    void onRewardedAdHidden(boolean rewarded);

    void onUserRewarded();
}
