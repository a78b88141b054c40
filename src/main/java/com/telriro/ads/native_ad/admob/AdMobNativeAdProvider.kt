/*
 * Creates AdMob native ad views and loads AdMob native ads into them. A view is inflated either
 * from a bundled small or medium layout or from a caller-supplied binder, and is wrapped in a
 * PhNativeAdView that holds the inflated view together with the binder's view ids. Both load entry
 * points share one loader that differs only in whether a coroutine continuation is present. When
 * an ad arrives it is wrapped, its assets are written into the layout's NativeAdView, and then the
 * callbacks and the continuation are notified; failures go through the same two channels. A view
 * must be created before loading, because loading reads the view and binder from the
 * PhNativeAdView it is given.
 */
package com.telriro.ads.native_ad.admob

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.telriro.ads.PhAdError
import com.telriro.ads.native_ad.NativeAdCallbacks
import com.telriro.ads.native_ad.NativeAdProvider
import com.telriro.ads.native_ad.NativeAdViewType
import com.telriro.ads.native_ad.PhNativeAd
import com.telriro.ads.native_ad.PhNativeAdView
import com.telriro.ads.native_ad.PhNativeAdViewBinder
import com.telriro.premiumhelper.R
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class AdMobNativeAdProvider(
    phScope: CoroutineScope,
    private val applicationContext: Context
) : NativeAdProvider(phScope) {

    /**
     * Picks a bundled layout by size and builds a binder pointing into it; both sizes use the same
     * view ids, so only the layout resource differs between them.
     */
    override fun createNativeAdView(viewType: NativeAdViewType): PhNativeAdView {
        val inflater = LayoutInflater.from(applicationContext)

        val resourceId = when (viewType) {
            NativeAdViewType.SMALL -> R.layout.ph_small_native_ad_layout
            NativeAdViewType.MEDIUM -> R.layout.ph_medium_native_ad_layout
        }
        // Inflated with no parent, so the view is not attached to any hierarchy here; whoever uses
        // the returned PhNativeAdView must place the view themselves.
        val inflatedLayout = inflater.inflate(resourceId, null)

        val layoutId: Int
        val titleTextViewId: Int
        val bodyTextViewId: Int
        val iconImageViewId: Int
        val mediaViewId: Int
        val ratingBarViewId: Int
        val callToActionButtonId: Int

        when (viewType) {
            NativeAdViewType.SMALL -> {
                layoutId = R.layout.ph_small_native_ad_layout
                titleTextViewId = R.id.primary
                bodyTextViewId = R.id.secondary
                iconImageViewId = R.id.icon
                mediaViewId = R.id.media_view
                ratingBarViewId = R.id.rating_bar
                callToActionButtonId = R.id.cta
            }

            NativeAdViewType.MEDIUM -> {
                layoutId = R.layout.ph_medium_native_ad_layout
                titleTextViewId = R.id.primary
                bodyTextViewId = R.id.secondary
                iconImageViewId = R.id.icon
                mediaViewId = R.id.media_view
                ratingBarViewId = R.id.rating_bar
                callToActionButtonId = R.id.cta
            }
        }

        // The binder records which ids hold each asset, so populateAdmobNativeView can find the
        // views again once an ad has loaded.
        val viewBinder =
            PhNativeAdViewBinder.Builder(applicationContext).setLayoutResourceId(layoutId)
                .setTitleTextViewId(titleTextViewId).setBodyTextViewId(bodyTextViewId)
                .setIconImageViewId(iconImageViewId).setMediaViewId(mediaViewId)
                .setRatingBarViewId(ratingBarViewId).setCallToActionButtonId(callToActionButtonId)
                .build()

        return PhNativeAdView(inflatedLayout, viewBinder)
    }

    /**
     * Uses the caller's binder unchanged; its layout must contain a NativeAdView with id
     * native_ad_content, because populateAdmobNativeView looks the asset views up inside it.
     */
    override fun createNativeAdView(binder: PhNativeAdViewBinder): PhNativeAdView {
        val inflater = LayoutInflater.from(applicationContext)
        val inflatedLayout = inflater.inflate(binder.layoutResourceId, null)
        return PhNativeAdView(inflatedLayout, binder)
    }

    /**
     * Suspends until AdMob reports a result: a loaded ad resumes with the AdMobNativeAd wrapper,
     * and a load failure resumes with a RuntimeException carrying AdMob's message.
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
        // No continuation is passed, so results reach the caller only through nativeAdsCallbacks.
        loadNativeAdInternal(adUnitId, adView, null, nativeAdsCallbacks)
    }

    /**
     * Either result channel may be null; each notification is skipped for a channel that is
     * absent, so the suspending path with null callbacks reports only through the continuation.
     */
    private fun loadNativeAdInternal(
        adUnitId: String,
        adView: PhNativeAdView,
        continuation: CancellableContinuation<PhNativeAd>?,
        nativeAdsCallbacks: NativeAdCallbacks?
    ) {
        val adLoader = AdLoader.Builder(applicationContext, adUnitId)
            .forNativeAd { nativeAd: NativeAd ->
                Timber.d("[NativeAdManager] AdMob onAdLoaded")

                val nativeAdWrapper = AdMobNativeAd(adView, nativeAd)

                // The ad is written into the view before onLoadingCompleted fires, so listeners
                // receive an ad whose view already shows its assets.
                populateAdmobNativeView(adView.getView(), adView.getViewBinder(), nativeAd)
                nativeAdsCallbacks?.onLoadingCompleted(nativeAdWrapper)
                continuation?.resume(nativeAdWrapper)
            }.withAdListener(object : AdListener() {

                //region Rise only service events
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Timber.e("[NativeAdManager] AdMob native ad loading failed. Error - ${error.message}")
                    nativeAdsCallbacks?.onLoadingFailed(
                        adView,
                        PhAdError.LoadAdError(error.message)
                    )
                    // The exception carries only the message text; the error code from LoadAdError
                    // is not kept.
                    continuation?.resumeWithException(RuntimeException(error.message))
                }

                // Click and impression events come only through the listener and are forwarded
                // only when callbacks were supplied.
                override fun onAdClicked() {
                    Timber.d("[NativeAdManager] AdMob onAdClicked")
                    nativeAdsCallbacks?.onAdClicked()
                }

                override fun onAdImpression() {
                    Timber.d("[NativeAdManager] AdMob onAdImpression")
                    nativeAdsCallbacks?.onAdImpression()
                }
                //endregion
            }).build()

        val adRequest = AdRequest.Builder().build()
        Timber.d("[NativeAdManager] AdMob start ad loading. AdUnitId=$adUnitId")
        // onLoadingStarted fires before loadAd, so listeners see the start before any load or
        // failure event can arrive.
        nativeAdsCallbacks?.onLoadingStarted(adView)
        adLoader.loadAd(adRequest)
    }

    /**
     * Writes each asset into the view the binder names and registers that view on the
     * NativeAdView; an asset whose view id is not found in the layout is skipped.
     */
    private fun populateAdmobNativeView(
        nativeAdView: View, viewBinder: PhNativeAdViewBinder, nativeAd: NativeAd
    ) {
        val nativeAdViewGroup = nativeAdView.findViewById<NativeAdView>(R.id.native_ad_content)
        // Set title text view.
        val titleTextView = nativeAdViewGroup.findViewById<TextView>(viewBinder.titleTextViewId)
        if (titleTextView != null) {
            titleTextView.text = nativeAd.headline
            nativeAdViewGroup.headlineView = titleTextView
        }

        // Set bodyTextView.
        val bodyTextView = nativeAdViewGroup.findViewById<TextView>(viewBinder.bodyTextViewId)
        if (bodyTextView != null) {
            bodyTextView.text = nativeAd.body
            nativeAdViewGroup.bodyView = bodyTextView
        }

        // Set rating bar.
        val ratingBar = nativeAdViewGroup.findViewById<RatingBar>(viewBinder.ratingBarId)
        if (ratingBar != null) {
            // A missing star rating counts as 0, so null or 0 hides the bar, while for example 4.5
            // shows it with 4.5 stars and registers it as the rating view.
            val rating = nativeAd.starRating?.toFloat() ?: 0F
            if (rating > 0) {
                ratingBar.visibility = View.VISIBLE
                ratingBar.rating = rating
                nativeAdViewGroup.starRatingView = ratingBar
            } else {
                ratingBar.visibility = View.GONE
            }
        }

        // Set icon image view.
        val iconImage = nativeAd.icon
        // With no icon, or no icon view in the layout, the icon view is left as the layout
        // defines it.
        val iconView = nativeAdViewGroup.findViewById<ImageView?>(viewBinder.iconImageViewId)
        if (iconImage != null && iconView != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(iconImage.drawable)
            nativeAdViewGroup.iconView = iconView
        }
        val mediaView =
            nativeAdViewGroup.findViewById<com.google.android.gms.ads.nativead.MediaView?>(viewBinder.mediaViewId)

        if (mediaView != null) {
            // With no media content the media view is hidden instead of being left empty, and it
            // is not registered.
            if (nativeAd.mediaContent != null) {
                mediaView.visibility = View.VISIBLE
                mediaView.mediaContent = nativeAd.mediaContent!!
                nativeAdViewGroup.mediaView = mediaView
            } else {
                mediaView.visibility = View.GONE
            }
        }

        // Set cta button.
        val ctaButton = nativeAdViewGroup.findViewById<Button>(viewBinder.callToActionButtonId)
        if (ctaButton != null) {
            // A null call to action hides the button, so the layout shows no empty button.
            if (nativeAd.callToAction != null) {
                ctaButton.visibility = View.VISIBLE
                ctaButton.text = nativeAd.callToAction
                nativeAdViewGroup.callToActionView = ctaButton
            } else {
                ctaButton.visibility = View.GONE
            }
        }

        // Called only after every asset view has been assigned, so AdMob sees the full set of
        // registered views.
        nativeAdViewGroup.setNativeAd(nativeAd)
    }
}
