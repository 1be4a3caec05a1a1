// Stand-in for the native ad wrapper: no ad is fetched or drawn. An ad counts as loaded when its
// unit id is not empty and is reported to the listener; showing a loaded ad makes it playing,
// hiding stops it. Calls are logged, tag "NativeAdManager".
package com.universal.nativead;

import android.app.Activity;
import android.util.Log;

public class NativeAdManager {
    private static final String TAG = "NativeAdManager";
    private static final NativeAdManager instance = new NativeAdManager();

    private boolean loaded;
    private boolean playing;

    public static NativeAdManager getInstance() {
        return instance;
    }

    public void init(Activity activity, String unitId, INativeAdListener listener, boolean autoLoad, boolean debug) {
        loaded = !unitId.isEmpty();
        playing = false;
        if (loaded) listener.onNativeAdLoaded(unitId, "");
    }

    public boolean isNativeAdReady() {
        return loaded;
    }

    public void showNativeAd(String transform) {
        Log.i(TAG, "showNativeAd: " + transform);
        playing = loaded;
    }

    public boolean isNativeAdPlaying() {
        return playing;
    }

    public void hideNativeAd() {
        Log.i(TAG, "hideNativeAd");
        playing = false;
    }
}
