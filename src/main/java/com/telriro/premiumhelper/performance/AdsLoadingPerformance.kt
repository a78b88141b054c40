/*
 * Eager process-wide singleton. A load start is only written to Timber, and a load end is sent as
 * the rewarded_loading_time event through PremiumHelper's Analytics, which must already be
 * initialized.
 */
package com.telriro.premiumhelper.performance

import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.PremiumHelper

import timber.log.Timber

/**
 * Sends how long ads take to load as analytics events.
 */
class AdsLoadingPerformance private constructor() {

    fun onStartLoadingRewardedAd() {
        Timber.d("[AdsLoadingPerformance] rewarded ad loading started")
    }

    fun onEndLoadingRewardedAd(time: Long) {
        // time is a Long, so Analytics.params stores it with putLong under time_ms.
        PremiumHelper.getInstance().analytics.sendEvent("rewarded_loading_time", Analytics.params("time_ms" to time))
    }

    companion object {
        private val instance = AdsLoadingPerformance()

        @JvmStatic
        fun getInstance() = instance
    }
}
