// Stand-in for the AppLovin MAX SDK (not rebuilt here): interstitial ad; loads for any ad unit
// id and shows by posting the callbacks in order, unless AppLovinSdk.failNext* was armed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInMaxAd;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.ad = new StandInMaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        MaxError error = StandInMaxAd.takeLoadFailure();
        post(() -> {
            if (listener == null) return;
            if (error != null) listener.onAdLoadFailed(adUnitId, error);
            else listener.onAdLoaded(ad);
        });
    }

    public void showAd(Activity activity) {
        MaxError error = StandInMaxAd.takeShowFailure();
        if (error != null) {
            post(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad, error);
            });
            return;
        }
        post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
