package com.telriro.ads.utils

import android.os.Bundle

import com.applovin.mediation.MaxAd
import com.telriro.premiumhelper.Analytics

object ApplovinRevenueHelper {
    /** The paid impression of an AppLovin ad as analytics parameters. */
    fun convertParameters(ad: MaxAd): Bundle = Analytics.params(
        "adunitid" to ad.adUnitId,
        "value" to ad.revenue,
        "currency" to "USD",
        "network" to ad.networkName,
        "ad_format" to ad.format.label,
    )
}
