/*
 * Base class for an ad-network rewarded provider. showRewardedAd launches a coroutine that loads
 * an ad through the subclass and then shows it; a missing ad or any exception becomes an error on
 * the request callback. An atomic flag rejects a new load while one is marked as running. A reward
 * granted during display is held until the ad closes. The flag and the held reward change only
 * through onLoadingStarted, onLoadingFinished, onRewardGranted, onAdClosed and the exception path
 * in showRewardedAd.
 */
package com.telriro.ads.rewarded

import android.app.Activity

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.telriro.ads.PhAdError

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import timber.log.Timber

abstract class RewardedProvider<AdType>(protected val phScope: CoroutineScope) {

    /**
     * True between onLoadingStarted and onLoadingFinished; loadRewarded returns null while it is
     * set.
     */
    private val isLoading = AtomicBoolean(false)

    /**
     * Reward stored by onRewardGranted and delivered once by onAdClosed; it is null when no reward
     * is pending.
     */
    private var grantedReward: RewardItem? = null

    private fun isRewardedLoading(): Boolean {
        return isLoading.get()
    }

    protected fun onLoadingStarted() {
        isLoading.set(true)
    }

    fun onLoadingFinished(rewardedAd: AdType?) {
        isLoading.set(false)
    }

    protected abstract suspend fun loadRewardedInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: RewardedLoadingCallback,
    ): AdType?

    protected abstract fun showRewardedInternal(
        activity: Activity,
        rewardedAd: AdType,
        requestCallback: RewardedAdRequestCallback,
    )

    fun onRewardGranted(reward: RewardItem) {
        grantedReward = reward
    }

    /**
     * onClosed always fires before onRewardGranted, and the stored reward is then cleared, so a
     * later close delivers nothing. If no reward was granted, only onClosed fires.
     */
    fun onAdClosed(requestCallback: RewardedAdRequestCallback) {
        requestCallback.onClosed()
        grantedReward?.let {
            requestCallback.onRewardGranted(it)
            grantedReward = null
        }
    }

    suspend fun loadRewarded(
        activity: Activity,
        adUnitId: String,
        loadingCallback: RewardedLoadingCallback,
    ): AdType? {
        Timber.d("[RewardedManager] loadRewarded:adUnitId=$adUnitId")

        // A load already marked as running yields null, which showRewardedAd reports as
        // FullscreenAdNotReady instead of waiting for that load.
        return if (isRewardedLoading()) {
            Timber.d("[RewardedManager] Rewarded Ad loading in progress")
            null
        } else {
            loadRewardedInternal(activity, adUnitId, loadingCallback)
        }
    }

    fun showRewardedAd(
        activity: Activity,
        adUnitId: String,
        loadingCallback: RewardedLoadingCallback,
        requestCallback: RewardedAdRequestCallback,
    ) {
        // Uses the activity's lifecycle scope when it has one, so destroying the activity cancels
        // the work. Otherwise it falls back to phScope. A scope already cancelled would never run
        // the block, so the request ends with an error instead.
        val scope = if (activity is LifecycleOwner) activity.lifecycleScope else phScope
        if (!scope.isActive) return requestCallback.onError(PhAdError.FullscreenAdNotReady)

        scope.launch {
            try {
                val rewardedAd = loadRewarded(activity, adUnitId, loadingCallback)

                if (rewardedAd == null) {
                    requestCallback.onError(PhAdError.FullscreenAdNotReady)
                    return@launch
                }

                // Reached only with a non-null ad; showing the ad and firing its display callbacks
                // are left to the subclass.
                showRewardedInternal(activity, rewardedAd, requestCallback)
            }
            catch (e: Exception) {
                // A load cancelled with the screen gets no late callback that clears the flag.
                onLoadingFinished(null)
                requestCallback.onError(PhAdError.fromThrowable(e))
            }
        }
    }
}
