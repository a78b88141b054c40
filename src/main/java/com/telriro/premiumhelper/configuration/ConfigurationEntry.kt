package com.telriro.premiumhelper.configuration

/**
 * A configuration key with the value it has when the app's configuration does not set it.
 */
class ConfigurationEntry<T>(val key: String, val default: T)
