/*
 * Loads an AdMob interstitial and shows it as soon as it loads, translating AdMob's load,
 * full-screen and paid events into the caller's callback and analytics. Each call makes a fresh
 * load request; nothing is kept between calls.
 */
package com.telriro.ads.interstitial.admob

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import com.telriro.ads.interstitial.InterstitialProvider
import com.telriro.premiumhelper.Analytics

/**
 * Only the message survives the mapping; AdMob's error code is dropped.
 */
fun AdError.getMapToPhAdError(): PhAdError = PhAdError.LoadAdError(message)

internal class AdMobInterstitialProvider(private val analytics: Analytics) : InterstitialProvider {

    override fun showInterstitialAd(activity: Activity, adUnitId: String, callback: FullscreenAdRequestCallback) {
        InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                // Each paid event goes to analytics with the ad unit and the mediation adapter
                // named in the response info.
                ad.setOnPaidEventListener { adValue ->
                    analytics.onPaidImpression(adUnitId, adValue, ad.responseInfo.mediationAdapterClassName)
                }
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() = callback.onStartShow()
                    override fun onAdImpression() = callback.onImpression()
                    override fun onAdClicked() = callback.onClick()
                    override fun onAdDismissedFullScreenContent() = callback.onClosed()
                    override fun onAdFailedToShowFullScreenContent(error: AdError) =
                        callback.onError(error.getMapToPhAdError())
                }
                // Shown right away from the load callback, on the activity passed in with the
                // request.
                ad.show(activity)
            }

            // A load failure reaches onError with no onStartShow before it.
            override fun onAdFailedToLoad(error: LoadAdError) = callback.onError(PhAdError.LoadAdError(error.message))
        })
    }
}
