// Stand-in for the Google Mobile Ads SDK (not rebuilt here): interstitial ad; loads for any ad
// unit id and shows by posting the callbacks in order, unless MobileAds.failNext* was armed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    private final String adUnitId;
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        LoadAdError error = MobileAds.takeLoadFailure();
        if (error != null) {
            post(() -> loadCallback.onAdFailedToLoad(error));
        } else {
            InterstitialAd ad = new InterstitialAd(adUnitId);
            post(() -> loadCallback.onAdLoaded(ad));
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(InterstitialAd.class.getName());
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

    public void show(Activity activity) {
        AdError error = MobileAds.takeShowFailure();
        if (error != null) {
            post(() -> {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(error);
            });
            return;
        }
        post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        post(() -> {
            if (callback != null) callback.onAdImpression();
        });
        post(() -> {
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD", 0));
        });
        post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
