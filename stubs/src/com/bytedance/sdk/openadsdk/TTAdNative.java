// Stand-in for the ByteDance ad SDK's ad loader. Ads are a service that isn't rebuilt: the loader
// the host hands out (com.belnera.Invoker, "getCTan") reports through onError that it has no ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {

    void loadSplashAd(AdSlot adSlot, SplashAdListener listener);

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
