/*
 * Picks the rewarded provider implementation from the ads-provider setting in the configuration.
 * When the stored value isn't a known provider name, it falls back to the entry's default.
 */
package com.telriro.ads.rewarded

import com.telriro.ads.rewarded.admob.AdMobRewardedProvider
import com.telriro.ads.rewarded.applovin.ApplovinRewardedProvider
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.configuration.Configuration

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

class RewardedProviderFactory(
    private val phScope: CoroutineScope,
    private val analytics: Analytics,
) {

    fun createProvider(configuration: Configuration): RewardedProvider<*> {
        val adsProviderEntry = BuildConfig.PH_ADS_PROVIDER
        // getValue is an extension on ConfigRepository declared inside Configuration
        val adsProviderValue = with(configuration) {
            configuration.getValue(
                adsProviderEntry.key,
                adsProviderEntry.default
            ) as String
        }

        val adsProvider =
            try {
                // Matching ignores case, so "applovin" becomes APPLOVIN. A value with extra spaces
                // fails to match and takes the fallback.
                Configuration.AdsProvider.valueOf(adsProviderValue.uppercase())
            }
            catch (e: java.lang.IllegalArgumentException) {
                Timber.e("Invalid remote value for for '${adsProviderEntry.key::class.java.simpleName}': $adsProviderValue. Returning key's default value.")
                // The default goes through the same valueOf call, so an invalid default throws
                // here.
                Configuration.AdsProvider.valueOf(adsProviderEntry.default.uppercase())
            }

        // This when has no else branch, so AdsProvider has exactly these two values.
        return when(adsProvider) {
            Configuration.AdsProvider.ADMOB -> AdMobRewardedProvider(phScope, configuration, analytics)
            Configuration.AdsProvider.APPLOVIN -> ApplovinRewardedProvider(phScope)
        }
    }


}
