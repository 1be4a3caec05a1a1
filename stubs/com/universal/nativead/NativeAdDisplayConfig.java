// Stand-in for the native ad wrapper's display config: where a native ad goes and which type
// (0 small, 1 medium) it is, as plain fields that Gson writes to JSON.
package com.universal.nativead;

public class NativeAdDisplayConfig {
    public int positionX;
    public int positionY;
    public int width;
    public int height;
    public int type;

    public NativeAdDisplayConfig(int positionX, int positionY, int width, int height, int type) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.width = width;
        this.height = height;
        this.type = type;
    }
}
