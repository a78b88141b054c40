// Stand-in for the AppLovin MAX SDK (not rebuilt here): rewarded ad, one per ad unit id; loads
// for any id and shows by posting the callbacks in order, unless AppLovinSdk.failNext* was armed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StandInMaxAd;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.ad = new StandInMaxAd(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd instance = INSTANCES.get(adUnitId);
        if (instance == null) {
            instance = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, instance);
        }
        return instance;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
            if (listener != null) listener.onUserRewarded(ad, StandInMaxAd.Reward.DEFAULT);
        });
        post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
