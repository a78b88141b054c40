/*
 * Chooses the rewarded and interstitial ad unit ids for the configured provider and serves them
 * through a fixed AdUnitIdProvider.
 */
package com.telriro.ads.ad_unit_provider

import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.configuration.Configuration

interface AdUnitIdProvider {
    fun getRewardedADUnit(): String
    fun getInterstitialADUnit(): String
}

class AdUnitIdProviderFactory {
    /**
     * The configured provider's ad unit ids; with useTestAds, AdMob's public test ad units.
     */
    fun createAdUnitIdProvider(configuration: Configuration): AdUnitIdProvider {
        // AppLovin is checked first, so useTestAds only changes AdMob ids; with AppLovin the
        // configured ids are used either way.
        val (rewarded, interstitial) = when {
            configuration.getAdsProvider() == Configuration.AdsProvider.APPLOVIN ->
                configuration.get(BuildConfig.PH_AD_UNIT_APPLOVIN_REWARDED) to
                        configuration.get(BuildConfig.PH_AD_UNIT_APPLOVIN_INTERSTITIAL)
            configuration.appConfig.useTestAds ->
                "ca-app-pub-3940256099942544/5224354917" to "ca-app-pub-3940256099942544/1033173712"
            else -> configuration.get(BuildConfig.PH_AD_UNIT_ADMOB_REWARDED) to
                    configuration.get(BuildConfig.PH_AD_UNIT_ADMOB_INTERSTITIAL)
        }
        // The ids are read once when the provider is created; a provider made before a
        // configuration change keeps the old values.
        return object : AdUnitIdProvider {
            override fun getRewardedADUnit() = rewarded
            override fun getInterstitialADUnit() = interstitial
        }
    }
}
