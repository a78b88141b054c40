package com.telriro.premiumhelper.util

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.PremiumHelper

/**
 * Receives the app that the user picked in a share chooser and sends it as an analytics event.
 */
class ChooserReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val component = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT) ?: return
        PremiumHelper.getInstance().analytics.sendEvent(
            "share_app_chosen",
            Analytics.params("package" to component.packageName)
        )
    }
}
