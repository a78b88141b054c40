// Stand-in for the Google Mobile Ads SDK (not rebuilt here): native ad loader; loads a plain
// stand-in ad for any ad unit id unless MobileAds.failNextLoad was armed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    /**
     * Stub: the request is ignored and nothing is fetched; an armed MobileAds failure is consumed
     * and reported, otherwise a fixed ad with a gray icon and empty media content is returned.
     */
    public void loadAd(AdRequest request) {
        Handler handler = new Handler(Looper.getMainLooper());
        LoadAdError error = MobileAds.takeLoadFailure();
        if (error != null) {
            handler.post(() -> {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            });
            return;
        }
        NativeAd ad = standInAd(adUnitId);
        handler.post(() -> {
            if (nativeListener != null) nativeListener.onNativeAdLoaded(ad);
        });
        // Stub: the impression is posted straight after the load whether or not the ad is ever
        // shown, unlike the real SDK, which reports it once the ad is displayed.
        handler.post(() -> {
            if (adListener != null) adListener.onAdImpression();
        });
    }

    private static NativeAd standInAd(String adUnitId) {
        NativeAd.Image icon = new NativeAd.Image() {
            private final Drawable drawable = new ColorDrawable(Color.GRAY);

            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
        MediaContent media = new MediaContent() {
        };
        return new NativeAd() {
            @Override
            public String getHeadline() {
                return "Stand-in ad";
            }

            @Override
            public String getBody() {
                return "Ad unit " + adUnitId;
            }

            @Override
            public Double getStarRating() {
                return 4.0;
            }

            @Override
            public NativeAd.Image getIcon() {
                return icon;
            }

            @Override
            public MediaContent getMediaContent() {
                return media;
            }

            @Override
            public String getCallToAction() {
                return "Open";
            }
        };
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeListener, adListener);
        }
    }
}
