// Stand-in for the AppLovin MAX SDK (not rebuilt here): rewarded ad, one per ad unit id; loads
// for any id, unless AppLovinSdk.failNextLoad was armed, and shows by posting the callbacks in
// order, the reward before the hide.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StandInMaxAd;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxInterstitialAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void reward() {
        post(() -> {
            if (listener != null) ((MaxRewardedAdListener) listener).onUserRewarded(ad, StandInMaxAd.Reward.DEFAULT);
        });
    }
}
