/*
 * Loads and shows AdMob rewarded ads for the shared RewardedProvider flow. loadRewardedInternal
 * turns the callback-based RewardedAd.load into a suspend call. It reports the start, then the
 * listener from buildLoadingCallback reports the outcome to the base class and to the caller's
 * RewardedLoadingCallback before resuming the coroutine. showRewardedInternal attaches a
 * full-screen callback that forwards show events to the RewardedAdRequestCallback, then shows the
 * ad and passes earned rewards to onRewardGranted.
 */
package com.telriro.ads.rewarded.admob

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.telriro.ads.PhAdError
import com.telriro.ads.interstitial.admob.getMapToPhAdError
import com.telriro.ads.rewarded.RewardedAdRequestCallback
import com.telriro.ads.rewarded.RewardedLoadingCallback
import com.telriro.ads.rewarded.RewardedProvider
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class AdMobRewardedProvider(
    phScope: CoroutineScope,
    private val configuration: Configuration,
    private val analytics: Analytics
) : RewardedProvider<RewardedAd>(phScope) {
    /**
     * Suspends until the SDK calls back, then returns the loaded ad or throws a RuntimeException
     * carrying the SDK error message.
     */
    override suspend fun loadRewardedInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: RewardedLoadingCallback,
    ): RewardedAd = suspendCancellableCoroutine { continuation ->
        onLoadingStarted()
        // The caller hears of the start after the base class and before the request is sent, so it
        // sees a start even when loading then fails.
        loadingCallback.onLoadingStarted()
        Timber.d("[RewardedManager] AdMob start ad loading. AdUnitId=$adUnitId")

        val request = AdRequest.Builder().build()
        val callback = buildLoadingCallback(activity, adUnitId, loadingCallback, continuation)
        // The coroutine stays suspended until the load callback resumes it.
        RewardedAd.load(activity, adUnitId, request, callback)
    }

    private fun buildLoadingCallback(
        activity: Activity,
        adUnitId: String,
        loadingCallback: RewardedLoadingCallback,
        continuation: CancellableContinuation<RewardedAd>
    ) = object : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            // All reporting is skipped when the awaiting coroutine is no longer active, for
            // example after cancellation, so a late result fires no callbacks for an abandoned
            // load.
            if (continuation.isActive.not()) {
                return Timber.w("[RewardedManager] onAdLoaded. Job not active. Return")
            }

            Timber.d("[RewardedManager] AdMob rewarded ad loaded. AdUnitId=${ad.adUnitId}")
            // Paid events are credited to the requested adUnitId, together with the mediation
            // adapter class name from the response info.
            ad.setOnPaidEventListener { adValue ->
                analytics.onPaidImpression(adUnitId, adValue, ad.responseInfo.mediationAdapterClassName)
            }
            // The base class receives the ad before the caller hears of completion and before the
            // coroutine resumes with it.
            onLoadingFinished(ad)
            loadingCallback.onLoadingCompleted()

            // Continue flow
            continuation.resume(ad)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            if (continuation.isActive.not()) {
                return Timber.d("[RewardedManager] onAdFailedToLoad. Job not active. Return")
            }

            Timber.e("[RewardedManager] AdMob rewarded ad loading failed. Error - ${error.message}")
            // Passing null marks a failed load for the base class.
            onLoadingFinished(null)
            loadingCallback.onLoadingFailed(activity, PhAdError.LoadAdError(error.message))

            // Whoever awaits loadRewardedInternal receives the failure as a RuntimeException with
            // the SDK message.
            continuation.resumeWithException(RuntimeException(error.message))
        }
    }

    override fun showRewardedInternal(
        activity: Activity,
        rewardedAd: RewardedAd,
        requestCallback: RewardedAdRequestCallback
    ) {
        // The callback is attached before show() so no full-screen event raised during showing is
        // missed.
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Timber.d("[RewardedManager] AdMob onAdFailedToShowFullScreenContent. Error code=${error.code}")
                requestCallback.onError(error.getMapToPhAdError())
            }

            override fun onAdShowedFullScreenContent() {
                Timber.d("[RewardedManager] AdMob onAdShowedFullScreenContent")
                requestCallback.onStartShow()
            }

            override fun onAdDismissedFullScreenContent() {
                Timber.d("[RewardedManager] AdMob onAdDismissedFullScreenContent")
                // Dismissal goes through the base class's onAdClosed rather than straight to
                // requestCallback.
                onAdClosed(requestCallback)
            }

            override fun onAdImpression() {
                Timber.d("[RewardedManager] AdMob onAdImpression")
                requestCallback.onImpression()
            }

            override fun onAdClicked() {
                Timber.d("[RewardedManager] AdMob onAdClicked")
                requestCallback.onClick()
            }
        }
        // The reward listener converts the AdMob reward to the shared RewardItem and keeps its
        // type and amount.
        rewardedAd.show(activity) {
            Timber.d("[RewardedManager] AdMob onUserEarnedReward")
            onRewardGranted(com.telriro.ads.rewarded.RewardItem(it.type, it.amount))
        }
    }
}
