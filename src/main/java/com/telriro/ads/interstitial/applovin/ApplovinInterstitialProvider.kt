/*
 * Loads an AppLovin MAX interstitial and shows it once it loads, mapping MAX listener events to
 * the caller's callback. Revenue events go to analytics through the PremiumHelper instance.
 */
package com.telriro.ads.interstitial.applovin

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import com.telriro.ads.interstitial.InterstitialProvider
import com.telriro.ads.utils.ApplovinRevenueHelper
import com.telriro.premiumhelper.PremiumHelper

fun MaxError.getMapToPhAdError(): PhAdError = PhAdError.LoadAdError(message)

internal class ApplovinInterstitialProvider : InterstitialProvider {

    override fun showInterstitialAd(activity: Activity, adUnitId: String, callback: FullscreenAdRequestCallback) {
        val interstitialAd = MaxInterstitialAd(adUnitId)
        // Revenue is sent through the singleton's analytics, so PremiumHelper must be initialized
        // before an ad reports revenue.
        interstitialAd.setRevenueListener {
            PremiumHelper.getInstance().analytics.onPaidImpression(ApplovinRevenueHelper.convertParameters(it))
        }
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) = interstitialAd.showAd(activity)

            // AppLovin has no impression event of its own: display is both.
            override fun onAdDisplayed(ad: MaxAd) {
                callback.onStartShow()
                callback.onImpression()
            }

            override fun onAdHidden(ad: MaxAd) = callback.onClosed()
            override fun onAdClicked(ad: MaxAd) = callback.onClick()
            override fun onAdLoadFailed(adUnit: String, error: MaxError) =
                callback.onError(PhAdError.LoadAdError(error.message))
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = callback.onError(error.getMapToPhAdError())
        })
        // The revenue and event listeners are set before loadAd, so the load result reaches them.
        interstitialAd.loadAd()
    }
}
