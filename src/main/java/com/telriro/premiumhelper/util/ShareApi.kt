/*
 * Builds a plain-text ACTION_SEND carrying the Play Store link for this package. It passes that
 * intent, with the ph_share_title string, to utils.createChooser.
 */
package com.telriro.premiumhelper.util

import android.content.Context
import android.content.Intent

import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R

class ShareApi {
    /** Opens a share chooser with the app's store link. */
    fun shareApp(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${context.packageName}")
        PremiumHelper.getInstance().utils.createChooser(context, intent, R.string.ph_share_title)
    }
}
