// Stand-in for the Google Mobile Ads SDK (not rebuilt here): what its interstitial and rewarded
// ads share; loads for any ad unit id, unless MobileAds.failNextLoad was armed, and shows by
// posting the callbacks in order.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public abstract class StandInFullScreenAd {
    private final String adUnitId;
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback callback;

    protected StandInFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Posts the loaded ad, or the armed load failure, to the load callback. */
    protected static <T> void load(T ad, AdLoadCallback<T> loadCallback) {
        LoadAdError error = MobileAds.takeLoadFailure();
        post(() -> {
            if (error != null) loadCallback.onAdFailedToLoad(error);
            else loadCallback.onAdLoaded(ad);
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(getClass().getName());
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shown, impression, paid event, reward (when given), dismissed. */
    protected void showStandIn(Runnable reward) {
        call(FullScreenContentCallback::onAdShowedFullScreenContent);
        call(FullScreenContentCallback::onAdImpression);
        post(() -> {
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD"));
        });
        if (reward != null) post(reward);
        call(FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    private void call(Consumer<FullScreenContentCallback> event) {
        post(() -> {
            if (callback != null) event.accept(callback);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
