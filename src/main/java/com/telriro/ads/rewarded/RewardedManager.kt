/*
 * Coordinates rewarded ad requests: it turns away premium users, allows one request at a time, and
 * hands each request to the current provider with a wrapped callback. The wrapper runs the
 * manager's own hooks first, which record analytics, report errors and free the request slot, and
 * then forwards each event to the caller. The manager also receives the provider's loading events
 * and times each load for performance tracking. The requestCallback field marks a request in
 * progress: showRewardedAd sets it, and close, error or load failure clear it. Until it is
 * cleared, every new request is rejected.
 */
package com.telriro.ads.rewarded

import android.app.Activity
import android.app.Application

import com.telriro.ads.AdType
import com.telriro.ads.PhAdError
import com.telriro.ads.ad_unit_provider.AdUnitIdProvider
import com.telriro.ads.ad_unit_provider.AdUnitIdProviderFactory
import com.telriro.ads.utils.AdsErrorReporter
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.performance.AdsLoadingPerformance

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

internal class RewardedManager(
    private val phScope: CoroutineScope,
    private val application: Application,
    private val configuration: Configuration,
    private val preferences: Preferences,
    private val analytics: Analytics
) : RewardedApi, RewardedLoadingCallback {

    /**
     * Both factories are kept so that the providers can be rebuilt from the configuration whenever
     * it changes.
     */
    private val rewardedProviderFactory = RewardedProviderFactory(phScope, analytics)
    private val adUnitIdProviderFactory = AdUnitIdProviderFactory()

    private var rewardedProvider: RewardedProvider<*> = rewardedProviderFactory.createProvider(configuration)
    private var adUnitIdProvider: AdUnitIdProvider = adUnitIdProviderFactory.createAdUnitIdProvider(configuration)

    /**
     * Wall-clock milliseconds at the last load start; onLoadingFinished subtracts it to get the
     * load duration.
     */
    private var startLoadingTime = 0L

    /**
     * Non-null while a request is in progress, and checked under the manager's lock in
     * showRewardedAd. Only whether it is set matters, because events reach the caller through the
     * wrapped callback instead.
     */
    private var requestCallback: RewardedAdRequestCallback? = null

    /**
     * Rebuilds both providers from the current configuration. A request already launched keeps
     * using the provider instance it started on.
     */
    fun onConfigurationUpdated() {
        Timber.d("[RewardedManager] onConfigurationReady")
        rewardedProvider = rewardedProviderFactory.createProvider(configuration)
        adUnitIdProvider = adUnitIdProviderFactory.createAdUnitIdProvider(configuration)
    }

    fun onAdsProviderInitCompleted() {
        Timber.d("[RewardedManager] onAdsProviderInitCompleted")
    }

    override fun showRewardedAd(activity: Activity, requestCallback: RewardedAdRequestCallback) {
        Timber.d("[RewardedManager] showRewardedAd")

        // Premium users get UserIsPremium before the slot is claimed, so their calls never block
        // later requests.
        if (preferences.hasActivePurchase()) {
            Timber.w("[RewardedManager] User is Premium. Don't show ad for Premium users")
            requestCallback.onError(PhAdError.UserIsPremium)
            return
        }

        // The check and the set happen together under the manager's lock, so two concurrent calls
        // can't both claim the slot. The one that loses gets FullscreenAdAlreadyInProgress, and
        // its callback is never stored.
        synchronized(this) {
            if (this.requestCallback == null) this.requestCallback = requestCallback
            else {
                Timber.w("[RewardedManager] Skip Ad. Previous request still in progress")
                requestCallback.onError(PhAdError.FullscreenAdAlreadyInProgress)
                return
            }
        }

        val adUnitId = getAdUnitId()
        val callback = wrapCallback(activity, requestCallback)

        // The manager passes itself as the loading callback, so load timing and load-failure
        // cleanup run here.
        rewardedProvider.showRewardedAd(activity, adUnitId, this, callback)
    }

    private fun getAdUnitId(): String {
        return adUnitIdProvider.getRewardedADUnit()
    }

    /**
     * Each override calls the manager's hook before the caller's. The slot is therefore already
     * free when the caller sees onClosed or onError, and the caller can start a new request from
     * inside that callback.
     */
    private fun wrapCallback(activity: Activity, source: RewardedAdRequestCallback): RewardedAdRequestCallback {
        return object : RewardedAdRequestCallback() {
            override fun onStartShow() {
                this@RewardedManager.onStartShow(activity)
                source.onStartShow()
            }

            override fun onImpression() {
                this@RewardedManager.onImpression()
                source.onImpression()
            }

            override fun onClosed() {
                this@RewardedManager.onClosed(activity)
                source.onClosed()
            }

            override fun onError(error: PhAdError) {
                this@RewardedManager.onError(activity, error)
                source.onError(error)
            }

            override fun onClick() {
                this@RewardedManager.onClick()
                source.onClick()
            }

            override fun onRewardGranted(rewardItem: RewardItem) {
                this@RewardedManager.onRewardGranted(rewardItem)
                source.onRewardGranted(rewardItem)
            }
        }
    }

    private fun onStartShow(activity: Activity) {
        Timber.d("[RewardedManager] onStartShow")
        analytics.onAdShown(AdType.REWARDED)
    }

    private fun onImpression() {
        Timber.d("[RewardedManager] onImpression")
    }

    private fun onClosed(activity: Activity) {
        Timber.d("[RewardedManager] onClosed")
        onRewardedEnded(activity)
    }

    /**
     * Frees the slot first, then reports the error asynchronously.
     */
    private fun onError(activity: Activity, error: PhAdError) {
        Timber.e("[RewardedManager] onError: error=$error")
        onRewardedEnded(activity)

        AdsErrorReporter.reportAdErrorAsync(activity, "rewarded", error.message)
    }

    private fun onClick() {
        Timber.d("[RewardedManager] onClick")
        analytics.onAdClick(AdType.REWARDED)
    }

    override fun onLoadingStarted() {
        Timber.d("[RewardedManager] onLoadingStarted")
        startLoadingTime = System.currentTimeMillis()
        AdsLoadingPerformance.getInstance().onStartLoadingRewardedAd()
    }

    override fun onLoadingCompleted() {
        onLoadingFinished(success = true)
    }

    /**
     * Clears the slot directly, because this path arrives through the loading callback rather than
     * through the wrapped request callback.
     */
    override fun onLoadingFailed(activity: Activity, error: PhAdError.LoadAdError) {
        onLoadingFinished(success = false)

        AdsErrorReporter.reportAdErrorAsync(activity, "rewarded", error.message)

        requestCallback = null
    }

    /**
     * The duration is now minus the last start time. For example, a load that started at 10_000
     * and finished at 12_500 reports 2_500 ms to AdsLoadingPerformance.
     */
    private fun onLoadingFinished(success: Boolean) {
        val time = System.currentTimeMillis() - startLoadingTime
        Timber.d("[RewardedManager] onLoadingFinished:time=$time")

        AdsLoadingPerformance.getInstance().onEndLoadingRewardedAd(time)
    }

    private fun onRewardedEnded(activity: Activity) {
        requestCallback = null
    }

    private fun onRewardGranted(rewardItem: RewardItem) {
        Timber.i("[RewardedManager] onRewardGranted: $rewardItem")
    }
}
