/*
 * ContactSupportApi.sendEmail opens ContactSupportActivity. Its send button builds a mailto intent
 * from the typed message, a subject of app name and version, and an address picked by purchase
 * state. After a mail app opens, the next foreground return is marked to be ignored and the screen
 * finishes. Coming back from the mail app therefore does not show the premium offering.
 */
package com.telriro.premiumhelper.support

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.util.theme.PHThemeHelper

import timber.log.Timber

class ContactSupportApi {
    fun sendEmail(activity: Activity) {
        activity.startActivity(Intent(activity, ContactSupportActivity::class.java))
    }
}

/**
 * Takes the user's message and sends it by email to the support address, or to the VIP support
 * address for a user with a purchase.
 */
class ContactSupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ph_activity_contact_support)
        // The theme is bound only when PHThemeHelper reports a current theme; otherwise the layout
        // keeps its own styling.
        PHThemeHelper(this).run { getCurrentTheme()?.let { bindContactSupportPhTheme(this@ContactSupportActivity, it) } }
        findViewById<Button>(R.id.button_send).setOnClickListener {
            send(findViewById<EditText>(R.id.edit_text_message).text.toString())
        }
    }

    private fun send(message: String) {
        val helper = PremiumHelper.getInstance()
        // Both choices are ConfigurationEntry constants, so an address set in the app's
        // configuration takes precedence over the BuildConfig default.
        val address = helper.configuration.get(
            if (helper.hasActivePurchase()) BuildConfig.PH_SUPPORT_VIP_EMAIL else BuildConfig.PH_SUPPORT_EMAIL
        )
        val subject = "${helper.utils.getApplicationName(this)} ${helper.utils.getVersionName(this)}"
        // ACTION_SENDTO with a bare mailto: URI is matched by email apps; the recipient travels in
        // EXTRA_EMAIL as an array.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, message)
        // startActivity throws ActivityNotFoundException when no app handles the intent. In that
        // case the lines after it are skipped, no skip flag is set, and the screen stays open for
        // another try.
        try {
            startActivity(intent)
            helper.ignoreNextAppStart()
            finish()
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }
    }
}
