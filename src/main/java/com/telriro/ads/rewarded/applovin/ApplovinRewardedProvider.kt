/*
 * Loads and shows AppLovin MAX rewarded ads for the shared RewardedProvider flow.
 * loadRewardedInternal gets the MaxRewardedAd for the ad unit and attaches a revenue listener and
 * a loading listener. It then suspends until that listener resumes it with the ad or an exception.
 * showRewardedInternal later replaces the listener with one that reports display, click, hide,
 * failure and reward events. The same MaxRewardedAd object therefore carries a loading listener
 * first and a showing listener afterwards.
 */
package com.telriro.ads.rewarded.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.telriro.ads.PhAdError
import com.telriro.ads.interstitial.applovin.getMapToPhAdError
import com.telriro.ads.rewarded.RewardItem
import com.telriro.ads.rewarded.RewardedAdRequestCallback
import com.telriro.ads.rewarded.RewardedLoadingCallback
import com.telriro.ads.rewarded.RewardedProvider
import com.telriro.ads.utils.ApplovinRevenueHelper
import com.telriro.premiumhelper.PremiumHelper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ApplovinRewardedProvider(
    phScope: CoroutineScope,
) : RewardedProvider<MaxRewardedAd>(phScope) {
    /**
     * Returns the MaxRewardedAd it loaded, not the MaxAd passed to the callback; load errors
     * arrive as a RuntimeException with the SDK message.
     */
    override suspend fun loadRewardedInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: RewardedLoadingCallback,
    ): MaxRewardedAd = suspendCancellableCoroutine { continuation ->
        onLoadingStarted()
        loadingCallback.onLoadingStarted()
        Timber.d("[RewardedManager] Applovin start ad loading. AdUnitId=$adUnitId")

        val maxRewardedAd = MaxRewardedAd.getInstance(adUnitId)
        // Revenue is reported through the PremiumHelper singleton's analytics after
        // ApplovinRevenueHelper converts the MaxAd into parameters.
        maxRewardedAd.setRevenueListener {
            PremiumHelper.getInstance().analytics.onPaidImpression(ApplovinRevenueHelper.convertParameters(it))
        }
        val callback = buildLoadingCallback(activity, maxRewardedAd, loadingCallback, continuation)
        // The listener is set before loadAd() so that the load result reaches it.
        maxRewardedAd.setListener(callback)

        maxRewardedAd.loadAd()
    }

    private fun buildLoadingCallback(
        activity: Activity,
        maxRewardedAd: MaxRewardedAd,
        loadingCallback: RewardedLoadingCallback,
        continuation: CancellableContinuation<MaxRewardedAd>
    ) = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            // Nothing is reported when the awaiting coroutine is no longer active, for example
            // after cancellation.
            if (continuation.isActive.not()) {
                return Timber.w("[RewardedManager] onAdLoaded. Job not active. Return")
            }

            Timber.d("[RewardedManager] Applovin rewarded loaded. AdUnitId=${ad.adUnitId}")
            onLoadingFinished(maxRewardedAd)
            loadingCallback.onLoadingCompleted()

            // Continue flow
            continuation.resume(maxRewardedAd)
        }

        override fun onAdLoadFailed(adUnit: String, error: MaxError) {
            if (continuation.isActive.not()) {
                return Timber.d("[RewardedManager] onAdFailedToLoad. Job not active. Return")
            }

            Timber.e("[RewardedManager] Applovin rewarded loading failed. Error - ${error.message}")
            // Passing null tells the base class that loading produced no ad.
            onLoadingFinished(null)
            loadingCallback.onLoadingFailed(activity, PhAdError.LoadAdError(error.message))

            continuation.resumeWithException(RuntimeException(error.message))
        }

        // Display-time events are ignored here, because showRewardedInternal installs the listener
        // that handles them.
        override fun onAdClicked(ad: MaxAd) = Unit

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = Unit

        override fun onAdDisplayed(ad: MaxAd) = Unit

        override fun onAdHidden(ad: MaxAd) = Unit

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) = Unit

    }

    override fun showRewardedInternal(
        activity: Activity,
        rewardedAd: MaxRewardedAd,
        requestCallback: RewardedAdRequestCallback
    ) {
        // setListener replaces the loading listener, whose show callbacks do nothing, so this step
        // must come before showAd().
        rewardedAd.setListener(buildShowCallback(requestCallback))
        rewardedAd.showAd(activity)
    }

    private fun buildShowCallback(
        requestCallback: RewardedAdRequestCallback
    ) = object : MaxRewardedAdListener {
        // This listener has no separate impression callback, so a display is reported both as the
        // start of the show and as an impression.
        override fun onAdDisplayed(ad: MaxAd) {
            Timber.d("[RewardedManager] Applovin onAdDisplayed")
            requestCallback.onStartShow()
            requestCallback.onImpression()
        }

        override fun onAdHidden(ad: MaxAd) {
            Timber.d("[RewardedManager] Applovin onAdHidden")
            // Closing goes through the base class's onAdClosed with the request callback.
            onAdClosed(requestCallback)
        }

        override fun onAdClicked(ad: MaxAd) {
            Timber.d("[RewardedManager] Applovin onAdClicked")
            requestCallback.onClick()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            Timber.d("[RewardedManager] Applovin onAdDisplayFailed. Error code=${error.code}")
            // The MAX error is mapped to a PhAdError by the helper that the AppLovin interstitial
            // code also uses.
            requestCallback.onError(error.getMapToPhAdError())
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            Timber.d("[RewardedManager] Applovin onUserRewarded: $reward")
            // The MAX reward label becomes the RewardItem type.
            onRewardGranted(RewardItem(reward.label, reward.amount))
        }

        // The loading listener already handled load results, so this one ignores them.
        override fun onAdLoaded(ad: MaxAd) = Unit
        override fun onAdLoadFailed(adUnit: String, error: MaxError) = Unit

    }
}
