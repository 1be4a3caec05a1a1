// Stand-in for the native ad wrapper's listener.
package com.universal.nativead;

public interface INativeAdListener {

    void onNativeAdLoaded(String placementId, String transform);
}
