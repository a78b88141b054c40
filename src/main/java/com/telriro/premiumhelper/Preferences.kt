package com.telriro.premiumhelper

import android.content.Context

/**
 * The helper's persisted state: the purchase, recorded only by a completed purchase, and whether
 * the user has rated the app.
 */
class Preferences(context: Context) {

    private val prefs = context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE)

    fun hasActivePurchase(): Boolean = prefs.getBoolean("has_active_purchase", false)

    fun onPurchaseCompleted() = prefs.edit().putBoolean("has_active_purchase", true).apply()

    fun isRated(): Boolean = prefs.getBoolean("is_rated", false)

    fun onRated() = prefs.edit().putBoolean("is_rated", true).apply()
}
