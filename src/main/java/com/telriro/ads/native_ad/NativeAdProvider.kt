package com.telriro.ads.native_ad

import com.telriro.ads.PhAdError

import kotlinx.coroutines.CoroutineScope

enum class NativeAdViewType { SMALL, MEDIUM }

/**
 * Builds native ad views and loads ads of one provider into them.
 */
abstract class NativeAdProvider(protected val phScope: CoroutineScope) {

    abstract fun createNativeAdView(viewType: NativeAdViewType): PhNativeAdView

    abstract fun createNativeAdView(binder: PhNativeAdViewBinder): PhNativeAdView

    /** Returns the loaded ad, or throws when loading fails. */
    abstract suspend fun loadNativeAdSuspend(
        adUnitId: String,
        adView: PhNativeAdView,
        nativeAdsCallbacks: NativeAdCallbacks?
    ): PhNativeAd

    abstract fun loadNativeAd(adUnitId: String, adView: PhNativeAdView, nativeAdsCallbacks: NativeAdCallbacks)
}

interface NativeAdCallbacks {
    fun onLoadingStarted(adView: PhNativeAdView) {}
    fun onLoadingCompleted(nativeAd: PhNativeAd) {}
    fun onLoadingFailed(adView: PhNativeAdView, error: PhAdError.LoadAdError) {}
    fun onAdClicked() {}
    fun onAdImpression() {}
}

/** A loaded native ad and the view that shows it. */
abstract class PhNativeAd(val adView: PhNativeAdView)
