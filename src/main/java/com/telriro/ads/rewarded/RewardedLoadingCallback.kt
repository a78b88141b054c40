/*
 * Load lifecycle events for a rewarded ad: start, success, and failure with the activity and the
 * load error.
 */
package com.telriro.ads.rewarded

import android.app.Activity

import com.telriro.ads.PhAdError

interface RewardedLoadingCallback {

    fun onLoadingStarted()

    fun onLoadingCompleted()

    fun onLoadingFailed(activity: Activity, error: PhAdError.LoadAdError)
}
