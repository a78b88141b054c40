/*
 * Sets the splash layout and optional theme, then starts the activity that
 * utils.getDestinationActivity finds in the starting intent. It finishes within onCreate either
 * way. When no destination is found, it simply closes.
 */
package com.telriro.premiumhelper.ui.splash

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.util.theme.PHThemeHelper

/**
 * Shows the app name, then opens the destination activity that the starting intent names.
 */
class PHSplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ph_activity_splash)
        PHThemeHelper(this).run { getCurrentTheme()?.let { bindSplashPhTheme(this@PHSplashActivity, it) } }
        PremiumHelper.getInstance().utils.getDestinationActivity(intent)?.let { startActivity(Intent(this, it)) }
        finish()
    }
}
