// Stand-in for the splash-ad SDK's constants (only the interaction types the app needs).
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_BROWSER = 1;
    public static final int INTERACTION_TYPE_DOWNLOAD = 2;

    private TTAdConstant() {
    }
}
