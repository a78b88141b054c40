package com.telriro.premiumhelper.configuration.appconfig

import android.content.Context

import com.telriro.premiumhelper.configuration.ConfigurationEntry

/**
 * What the app tells the helper at initialization: debug mode, test ads and configuration values
 * that replace the BuildConfig defaults.
 */
class PremiumHelperConfiguration private constructor(
    val isDebug: Boolean,
    val useTestAds: Boolean,
    val values: Map<String, Any>,
) {
    class Builder(private val context: Context, private val isDebug: Boolean) {
        private var useTestAds = false
        private val values = mutableMapOf<String, Any>()

        fun useTestAds(useTestAds: Boolean) = apply { this.useTestAds = useTestAds }

        fun <T : Any> setValue(entry: ConfigurationEntry<T>, value: T) = apply { values[entry.key] = value }

        fun build() = PremiumHelperConfiguration(isDebug, useTestAds, values.toMap())
    }
}
