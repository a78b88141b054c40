// Stand-in for the AppLovin MAX SDK (not rebuilt here): native ad loader; renders a plain
// stand-in ad for any ad unit id unless AppLovinSdk.failNextLoad was armed.
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInMaxAd;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener nativeAdListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    /**
     * Stub: no network fetch; fixed strings go at once into the bound title, body, advertiser and
     * button views, icon and media stay empty, and the revenue callback gets a zero-revenue ad,
     * unlike the real SDK, which fills the views from a fetched ad.
     */
    public void loadAd(MaxNativeAdView view) {
        MaxError error = StandInMaxAd.takeLoadFailure();
        if (error != null) {
            post(() -> {
                if (nativeAdListener != null) nativeAdListener.onNativeAdLoadFailed(adUnitId, error);
            });
            return;
        }
        if (view != null) {
            MaxNativeAdViewBinder b = view.binder;
            setText(view, b.titleTextViewId, "Stand-in ad");
            setText(view, b.bodyTextViewId, "Ad unit " + adUnitId);
            setText(view, b.advertiserTextViewId, "Sponsored");
            setText(view, b.callToActionButtonId, "Open");
        }
        MaxAd ad = new StandInMaxAd(adUnitId, MaxAdFormat.NATIVE);
        post(() -> {
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(view, ad);
        });
        post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    private static void setText(View root, int id, String text) {
        if (id <= 0) return;
        View v = root.findViewById(id);
        if (v instanceof TextView) ((TextView) v).setText(text);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
