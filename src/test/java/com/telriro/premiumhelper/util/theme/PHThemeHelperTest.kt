/*
 * Saves a dark and a light theme through PHThemeHelper and checks that the stored theme is read
 * back with its remaining fields filled in, and that the splash, premium and support screens take
 * their colours from it. Each screen is built after the save, so the assertions show the colours
 * being applied as a screen is created.
 */
package com.telriro.premiumhelper.util.theme

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telriro.premium.PremiumActivity
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.support.ContactSupportActivity
import com.telriro.premiumhelper.ui.splash.PHSplashActivity
import oops.speedmeterandlantern2.setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PHThemeHelperTest {
    private fun color(v: View, id: Int) = v.findViewById<TextView>(id).currentTextColor
    private fun background(v: View) = (v.background as ColorDrawable).color

    @Test
    fun savedThemeFillsDefaultsAndColoursTheScreens() {
        val activity = Robolectric.buildActivity(setting::class.java).setup().get()
        val helper = PHThemeHelper(activity)
        // No theme has been saved yet.
        assertNull(helper.getCurrentTheme())
        helper.saveTheme(activity, PHTheme(splashTitleColor = "#112233", premiumCtaTextColor = "#445566", supportSendBtnTextColor = "#778899"), true)
        helper.saveTheme(activity, PHTheme(splashTitleColor = "#010101"), false)
        // The dark theme as read back: the three saved colours in place and the remaining fields
        // filled in, with the ninth staying null.
        val dark = PHTheme("#0F172A", "#112233", "#111827", "#FBBF24", "#22C55E", "#445566", "#F9FAFB", "#9CA3AF", null, "#778899")
        assertEquals(dark, helper.getTheme(true))
        // Saving the light theme leaves the dark one untouched.
        assertEquals("#010101", helper.getTheme(false)!!.splashTitleColor)
        // A new helper on the same activity returns the dark theme, so saved themes outlive the
        // helper instance.
        assertEquals(dark, PHThemeHelper(activity).getCurrentTheme())

        val splash = Robolectric.buildActivity(PHSplashActivity::class.java).create().get().window.decorView
        assertEquals(Color.parseColor("#112233"), color(splash, R.id.ph_splash_title_text))
        // The splash title's parent takes the theme's first colour as its background.
        assertEquals(Color.parseColor("#0F172A"), background(splash.findViewById<View>(R.id.ph_splash_title_text).parent as View))

        val premium = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        val root = premium.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals(Color.parseColor("#111827"), background(root))
        assertEquals(Color.parseColor("#445566"), color(root, R.id.btnCta))
        assertEquals(Color.parseColor("#22C55E"), root.findViewById<View>(R.id.btnCta).backgroundTintList!!.defaultColor)
        assertEquals(Color.parseColor("#F9FAFB"), color(root, R.id.tvTitle))
        assertEquals(Color.parseColor("#9CA3AF"), color(root, R.id.tvSubTitle))

        val support = Robolectric.buildActivity(ContactSupportActivity::class.java).setup().get().window.decorView
        assertEquals(Color.parseColor("#778899"), color(support, R.id.button_send))
    }
}
