// Stand-in for the AppLovin MAX SDK (not rebuilt here): interstitial ad; loads for any ad unit
// id, unless AppLovinSdk.failNextLoad was armed, and shows by posting the callbacks in order.
// The rewarded ad extends it with the reward.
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
    final MaxAd ad;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxInterstitialAd(String adUnitId) {
        this(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    MaxInterstitialAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.ad = new StandInMaxAd(adUnitId, format);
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
        post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        reward();
        post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    /** Posts the reward between display and hide; interstitials have none. */
    void reward() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
