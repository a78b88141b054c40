package com.telriro.premiumhelper.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.ump.UserMessagingPlatform
import com.telriro.premiumhelper.PremiumHelper

object Settings {
    /** Options of the helper's settings screen; it has none to set yet. */
    class Config private constructor() {
        class Builder {
            fun build() = Config()
        }
    }
}

class SettingsApi {

    fun openSettingActivity(context: Context, config: Settings.Config) {
        context.startActivity(Intent(context, PhSettingsActivity::class.java))
    }

    fun buildSettingsFragment(config: Settings.Config) = PhSettingsFragment()

    /** Shows the consent SDK's privacy options form, where the user makes the consent choice. */
    fun openCMPDialog(context: Context) {
        UserMessagingPlatform.showPrivacyOptionsForm(context as Activity) { error ->
            PremiumHelper.getInstance().analytics.sendEvent(if (error == null) "consent_updated" else "consent_error")
        }
    }
}

/** The activity that holds the helper's settings fragment. */
class PhSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = PremiumHelper.getInstance().settingsApi.buildSettingsFragment(Settings.Config.Builder().build())
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
