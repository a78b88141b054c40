/*
 * Entry point callers use to request that a rewarded ad be shown in an activity.
 */
package com.telriro.ads.rewarded

import android.app.Activity

interface RewardedApi {

    fun showRewardedAd(activity: Activity, requestCallback: RewardedAdRequestCallback)
}
