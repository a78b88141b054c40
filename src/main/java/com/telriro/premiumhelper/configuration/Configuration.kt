package com.telriro.premiumhelper.configuration

import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

/**
 * A source of configuration values by key; null when the source does not hold the key.
 */
interface ConfigRepository {
    fun getRawValue(key: String): Any?
}

/**
 * The helper's configuration: the values that the app's PremiumHelperConfiguration sets, else the
 * defaults of the ConfigurationEntry constants in BuildConfig.
 */
class Configuration(val appConfig: PremiumHelperConfiguration) : ConfigRepository {

    override fun getRawValue(key: String): Any? = appConfig.values[key]

    fun ConfigRepository.getValue(key: String, default: Any): Any = getRawValue(key) ?: default

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(entry: ConfigurationEntry<T>): T = getValue(entry.key, entry.default) as T

    /**
     * The configured ads provider, matched ignoring case; an unknown name gives the default.
     */
    fun getAdsProvider(): AdsProvider =
        AdsProvider.values().firstOrNull { it.name.equals(get(BuildConfig.PH_ADS_PROVIDER), true) }
            ?: AdsProvider.valueOf(BuildConfig.PH_ADS_PROVIDER.default)

    enum class AdsProvider { ADMOB, APPLOVIN }
}
