package com.telriro.ads.utils

import android.app.Activity
import android.os.Handler

import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.PremiumHelper

object AdsErrorReporter {
    /** Sends a failed ad request as an analytics event, after the caller's own handling. */
    fun reportAdErrorAsync(activity: Activity, adType: String, message: String?) {
        Handler(activity.mainLooper).post {
            PremiumHelper.getInstance().analytics.sendEvent(
                "ad_error",
                Analytics.params("type" to adType, "message" to message)
            )
        }
    }
}
