/*
 * Guards and forwards interstitial requests. InterstitialManager refuses premium users and
 * overlapping requests, fetches the current ad unit id, and hands the request to the AdMob or
 * AppLovin provider chosen at construction. The provider reports through a wrapping callback that
 * logs shows and clicks to analytics and forwards each event to the caller. On close or error the
 * wrapper clears the in-progress slot so the next request can proceed, and errors are also
 * reported as an analytics event.
 */
package com.telriro.ads.interstitial

import android.app.Activity

import com.telriro.ads.AdType
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import com.telriro.ads.ad_unit_provider.AdUnitIdProviderFactory
import com.telriro.ads.interstitial.admob.AdMobInterstitialProvider
import com.telriro.ads.interstitial.applovin.ApplovinInterstitialProvider
import com.telriro.ads.utils.AdsErrorReporter
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration

import timber.log.Timber

interface InterstitialsApi {
    /** The outcome arrives only through requestCallback, refusals included. */
    fun showInterstitialAd(activity: Activity, requestCallback: FullscreenAdRequestCallback)
}

/** Loads one interstitial and shows it, reporting to callback. */
internal interface InterstitialProvider {
    fun showInterstitialAd(activity: Activity, adUnitId: String, callback: FullscreenAdRequestCallback)
}

/**
 * Shows interstitials through the configured provider, one request at a time, and none to users
 * with a purchase.
 */
internal class InterstitialManager(
    private val configuration: Configuration,
    private val preferences: Preferences,
    private val analytics: Analytics,
) : InterstitialsApi {

    /**
     * The provider is fixed when the manager is built; a later provider change in the
     * configuration needs a new manager.
     */
    private val provider: InterstitialProvider = when (configuration.getAdsProvider()) {
        Configuration.AdsProvider.ADMOB -> AdMobInterstitialProvider(analytics)
        Configuration.AdsProvider.APPLOVIN -> ApplovinInterstitialProvider()
    }

    /**
     * Non-null while a request is in progress; set under the lock and cleared when the ad closes
     * or fails.
     */
    private var requestCallback: FullscreenAdRequestCallback? = null

    override fun showInterstitialAd(activity: Activity, requestCallback: FullscreenAdRequestCallback) {
        // The purchase check comes before the lock, so a premium user is refused without touching
        // the in-progress slot.
        if (preferences.hasActivePurchase()) {
            Timber.w("[InterstitialManager] User is Premium. Don't show ad for Premium users")
            requestCallback.onError(PhAdError.UserIsPremium)
            return
        }
        // Check and set happen together under the lock, so of two simultaneous requests only one
        // claims the slot; the other gets FullscreenAdAlreadyInProgress.
        synchronized(this) {
            if (this.requestCallback != null) {
                requestCallback.onError(PhAdError.FullscreenAdAlreadyInProgress)
                return
            }
            this.requestCallback = requestCallback
        }
        // A new factory per request reads the interstitial id from the current configuration.
        val adUnitId = AdUnitIdProviderFactory().createAdUnitIdProvider(configuration).getInterstitialADUnit()
        provider.showInterstitialAd(activity, adUnitId, object : FullscreenAdRequestCallback() {
            override fun onStartShow() {
                analytics.onAdShown(AdType.INTERSTITIAL)
                requestCallback.onStartShow()
            }

            override fun onImpression() = requestCallback.onImpression()

            override fun onClick() {
                analytics.onAdClick(AdType.INTERSTITIAL)
                requestCallback.onClick()
            }

            override fun onClosed() {
                // The slot is cleared before the caller is notified, so a new request made from
                // the caller's onClosed is accepted; onError does the same.
                this@InterstitialManager.requestCallback = null
                requestCallback.onClosed()
            }

            override fun onError(error: PhAdError) {
                this@InterstitialManager.requestCallback = null
                AdsErrorReporter.reportAdErrorAsync(activity, "interstitial", error.message)
                requestCallback.onError(error)
            }
        })
    }
}
