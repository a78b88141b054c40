package com.telriro.premiumhelper

import android.os.Bundle
import android.util.Log

import com.google.android.gms.ads.AdValue
import com.telriro.ads.AdType

/**
 * The helper's analytics. The analytics server is not rebuilt here: each event goes to the log
 * (tag "Analytics") with its parameters.
 */
class Analytics {

    @JvmOverloads
    fun sendEvent(name: String, params: Bundle = Bundle()) {
        val values = params.keySet().sorted().joinToString { "$it=${params.get(it)}" }
        Log.i(TAG, "$name {$values}")
    }

    fun onAdShown(type: AdType) = sendEvent("ad_shown", params("type" to type.name))

    fun onAdClick(type: AdType) = sendEvent("ad_click", params("type" to type.name))

    fun onPaidImpression(adUnitId: String, adValue: AdValue, adapterClassName: String?) =
        onPaidImpression(
            params(
                "adunitid" to adUnitId,
                "value" to adValue.valueMicros / 1_000_000.0,
                "currency" to adValue.currencyCode,
                "network" to adapterClassName,
            )
        )

    fun onPaidImpression(params: Bundle) = sendEvent("paid_ad_impression", params)

    companion object {
        const val TAG = "Analytics"

        /** A Bundle of the given string, number and other values (the others as text). */
        fun params(vararg values: Pair<String, Any?>) = Bundle().apply {
            values.forEach { (key, value) ->
                when (value) {
                    is Long -> putLong(key, value)
                    is Double -> putDouble(key, value)
                    else -> putString(key, value?.toString())
                }
            }
        }
    }
}
