/*
 * Turns an AdMode into one of three plain fields when it is built. The other fields keep their
 * defaults (an empty set, 0 and false), so at most one field holds a setting.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import androidx.annotation.VisibleForTesting
import timber.log.Timber

class AdSettings(
    val adType: PhAdsAdapter.AdType,
    val adMode: AdMode
) {
    @VisibleForTesting internal var fixedAdPositions = setOf<Int>()
    @VisibleForTesting internal var repeatInterval = 0
    @VisibleForTesting internal var oneAdPerScreen = false

    init {
        when (adMode) {
            is AdMode.Interval -> {
                // An interval of zero or less is only logged, and repeatInterval stays 0; for
                // example, Interval(3) gives 3 and Interval(0) gives 0.
                if (adMode.interval > 0) {
                    repeatInterval = adMode.interval
                } else {
                    Timber.e("AdSettings: adModeValue must be integer in AdDisplayType.INTERVAL")
                }
            }
            is AdMode.OneAdPerPage -> {
                // OneAdPerPage(false) only logs, and oneAdPerScreen stays false.
                if (adMode.enabled) {
                    oneAdPerScreen = true
                } else {
                    Timber.e("AdSettings: adModeValue must be enabled in AdDisplayType.ONE_AD_PER_SCREEN")
                }
            }

            is AdMode.FixedPositions -> {
                try {
                    fixedAdPositions = adMode.listOfAdPositions
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.e("AdSettings: adModeValue must be Set<Int> in AdDisplayType.FIXED_POSITIONS")
                }
            }
        }

    }
}
