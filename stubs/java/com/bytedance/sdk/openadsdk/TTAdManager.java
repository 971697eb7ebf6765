// Stand-in for the splash-ad SDK's ad manager: hands out TTAdNative loaders that always
// answer with a local placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(final Context context) {
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
                // Answers right away on the main thread; the timeout is never reached.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSplashAdLoad(new StandInSplashAd(context));
                        }
                    }
                });
            }
        };
    }
}
