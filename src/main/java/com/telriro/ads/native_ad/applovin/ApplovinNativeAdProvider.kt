/*
 * Creates AppLovin MAX native ad views and loads MAX native ads into them. Each view is a
 * MaxNativeAdView built from a MaxNativeAdViewBinder, either from a bundled layout chosen by size
 * or by translating the ids of a caller-supplied PhNativeAdViewBinder. That MaxNativeAdView
 * becomes the wrapper's source view, and the loader later renders the ad into it. Loading attaches
 * a revenue listener that reports paid impressions to analytics and a native ad listener that
 * reports to the optional callbacks and the optional coroutine continuation.
 */
package com.telriro.ads.native_ad.applovin

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.telriro.ads.PhAdError
import com.telriro.ads.native_ad.NativeAdCallbacks
import com.telriro.ads.native_ad.NativeAdProvider
import com.telriro.ads.native_ad.NativeAdViewType
import com.telriro.ads.native_ad.PhNativeAd
import com.telriro.ads.native_ad.PhNativeAdView
import com.telriro.ads.native_ad.PhNativeAdViewBinder
import com.telriro.ads.utils.ApplovinRevenueHelper
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ApplovinNativeAdProvider(
    phScope: CoroutineScope,
    private val applicationContext: Context
) : NativeAdProvider(phScope) {

    /**
     * SMALL has no media or AdChoices container; its -1 ids are never handed to the builder,
     * because those setters run only for MEDIUM.
     */
    override fun createNativeAdView(viewType: NativeAdViewType): PhNativeAdView {
        val layoutId: Int
        val titleTextViewId: Int
        val bodyTextViewId: Int
        val advertiserTextViewViewId: Int
        val iconImageViewId: Int
        val callToActionButtonId: Int
        val mediaContentViewGroupId: Int
        val optionsContentViewGroupId: Int

        when (viewType) {
            NativeAdViewType.SMALL -> {
                layoutId = R.layout.ph_applovin_native_small_ad_view
                titleTextViewId = R.id.native_ad_title
                bodyTextViewId = R.id.native_ad_body
                advertiserTextViewViewId = R.id.native_ad_sponsored_label
                iconImageViewId = R.id.native_ad_icon
                callToActionButtonId = R.id.native_ad_call_to_action
                mediaContentViewGroupId = -1
                optionsContentViewGroupId = -1
            }

            NativeAdViewType.MEDIUM -> {
                layoutId = R.layout.ph_applovin_native_medium_ad_view
                titleTextViewId = R.id.native_ad_title
                bodyTextViewId = R.id.native_ad_body
                advertiserTextViewViewId = R.id.native_ad_sponsored_label
                iconImageViewId = R.id.native_ad_icon
                callToActionButtonId = R.id.native_ad_call_to_action
                mediaContentViewGroupId = R.id.media_view_container
                optionsContentViewGroupId = R.id.ad_choices_container
            }
        }

        // All asset views are bound here by the MAX binder, which renders the ad itself, so no
        // populate step is needed after loading.
        val builder = MaxNativeAdViewBinder.Builder(layoutId)
            .setTitleTextViewId(titleTextViewId)
            .setBodyTextViewId(bodyTextViewId)
            .setAdvertiserTextViewId(advertiserTextViewViewId)
            .setIconImageViewId(iconImageViewId)
            .setCallToActionButtonId(callToActionButtonId)

        if (viewType == NativeAdViewType.MEDIUM) {
            builder.setMediaContentViewGroupId(mediaContentViewGroupId)
            builder.setOptionsContentViewGroupId(optionsContentViewGroupId)
        }

        val viewBinder = builder.build()
        val nativeAdView = MaxNativeAdView(viewBinder, applicationContext)
        // The wrapper gets a PH binder built with defaults only; the id mapping that matters lives
        // in the MAX binder above.
        val nativeViewBinder = PhNativeAdViewBinder.Builder(applicationContext).build()
        return PhNativeAdView(nativeAdView, nativeViewBinder)
    }

    /**
     * Copies each id from the PH binder into the MAX binder only when it is greater than zero, so
     * an id of 0 or -1 is treated as unset and leaves that asset unbound.
     */
    override fun createNativeAdView(binder: PhNativeAdViewBinder): PhNativeAdView {
        val builder = MaxNativeAdViewBinder.Builder(binder.layoutResourceId)

        val titleTextViewId = binder.titleTextViewId
        if (titleTextViewId > 0) {
            builder.setTitleTextViewId(titleTextViewId)
        }

        val bodyTextViewId = binder.bodyTextViewId
        if (bodyTextViewId > 0) {
            builder.setBodyTextViewId(bodyTextViewId)
        }

        val advertiserTextViewViewId = binder.advertiserId
        if (advertiserTextViewViewId > 0) {
            builder.setAdvertiserTextViewId(advertiserTextViewViewId)
        }

        val iconImageViewId = binder.iconImageViewId
        if (iconImageViewId > 0) {
            builder.setIconImageViewId(iconImageViewId)
        }

        val callToActionButtonId = binder.callToActionButtonId
        if (callToActionButtonId > 0) {
            builder.setCallToActionButtonId(callToActionButtonId)
        }

        val mediaContentViewGroupId = binder.mediaViewId
        if (mediaContentViewGroupId > 0) {
            builder.setMediaContentViewGroupId(mediaContentViewGroupId)
        }

        val optionsContentViewGroupId = binder.optionsContainerId
        if (optionsContentViewGroupId > 0) {
            builder.setOptionsContentViewGroupId(optionsContentViewGroupId)
        }

        val viewBinder = builder.build()
        val nativeAdView = MaxNativeAdView(viewBinder, applicationContext)
        // Unlike the size-based variant, the wrapper keeps the caller's own binder.
        return PhNativeAdView(nativeAdView, binder)
    }

    /**
     * Suspends until MAX reports a result: a loaded ad resumes with an ApplovinNativeAd, and a
     * failure or a null view resumes with a RuntimeException.
     */
    override suspend fun loadNativeAdSuspend(
        adUnitId: String,
        adView: PhNativeAdView,
        nativeAdsCallbacks: NativeAdCallbacks?
    ): PhNativeAd = suspendCancellableCoroutine { continuation ->
        loadNativeAdInternal(adUnitId, adView, continuation, nativeAdsCallbacks)
    }

    override fun loadNativeAd(
        adUnitId: String,
        adView: PhNativeAdView,
        nativeAdsCallbacks: NativeAdCallbacks
    ) {
        // With no continuation, results reach the caller only through nativeAdsCallbacks.
        loadNativeAdInternal(adUnitId, adView, null, nativeAdsCallbacks)
    }

    private fun loadNativeAdInternal(
        adUnitId: String,
        adView: PhNativeAdView,
        continuation: CancellableContinuation<PhNativeAd>?,
        nativeAdsCallbacks: NativeAdCallbacks?
    ) {
        val adLoader = MaxNativeAdLoader(adUnitId)
        // Runs for each paid impression, whether or not callbacks were supplied: the MaxAd is
        // converted to a Bundle and passed to the app-wide analytics.
        adLoader.setRevenueListener { ad ->
            val adMediationParams: Bundle = ApplovinRevenueHelper.convertParameters(ad)
            PremiumHelper.getInstance().analytics.onPaidImpression(adMediationParams)
        }

        adLoader.setNativeAdListener(object : MaxNativeAdListener() {

            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                Timber.d("[NativeAdManager] Applovin onNativeAdLoaded")
                // A load that returns no view is treated as a failure and reported through both
                // channels with a fixed message.
                if (nativeAdView == null) {
                    Timber.e("[NativeAdManager] Applovin native ad view is null")
                    nativeAdsCallbacks?.onLoadingFailed(
                        adView,
                        PhAdError.LoadAdError("MaxNativeAdView is null.")
                    )
                    continuation?.resumeWithException(RuntimeException("MaxNativeAdView is null."))
                } else {
                    // The wrapper pairs the caller's PhNativeAdView with the MaxAd so that later
                    // handling can reach both.
                    val phNativeAd = ApplovinNativeAd(adView, ad)
                    nativeAdsCallbacks?.onLoadingCompleted(phNativeAd)
                    continuation?.resume(phNativeAd)
                }
            }

            // The exception carries only the MAX error message; the error code is not kept.
            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                Timber.e("[NativeAdManager] Applovin native ad loading failed. Error - ${error.message}")
                nativeAdsCallbacks?.onLoadingFailed(
                    adView,
                    PhAdError.LoadAdError(error.message)
                )
                continuation?.resumeWithException(RuntimeException(error.message))
            }

            // Only clicks are forwarded from this listener; no impression callback is overridden
            // here.
            override fun onNativeAdClicked(ad: MaxAd) {
                Timber.d("[NativeAdManager] Applovin onNativeAdClicked")
                nativeAdsCallbacks?.onAdClicked()
            }
        })
        Timber.d("[NativeAdManager] Applovin start ad loading. AdUnitId=$adUnitId")
        // onLoadingStarted fires before loadAd, so listeners see the start before any load event.
        nativeAdsCallbacks?.onLoadingStarted(adView)
        // Renders into the wrapper's source view when that view is a MaxNativeAdView; any other
        // view type makes the cast yield null, and null is what loadAd receives.
        adLoader.loadAd(adView.sourceView as? MaxNativeAdView)
    }
}
