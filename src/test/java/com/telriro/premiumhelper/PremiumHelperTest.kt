/*
 * Checks flows of the premium helper in a Robolectric app: the rate dialog after a happy moment,
 * the premium offer on app restart, the settings screen items, sharing the app and remembering a
 * first-time event. Activities are built with Robolectric and their launches are read back from
 * the shadow application in order, so each started() call takes the next started intent. buy()
 * completes a purchase through the premium screen to reach the premium-only paths, and tearDown()
 * clears the billing client's preset purchase so no later test starts as a buyer. Analytics events
 * are read from the log under the Analytics tag.
 */
package com.telriro.premiumhelper

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.android.billingclient.api.BillingClient
import com.telriro.blytics.ftue.FtueRepositoryImpl
import com.telriro.premium.PremiumActivity
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.ui.settings.PhSettingsActivity
import com.telriro.premiumhelper.ui.settings.PhSettingsFragment
import com.telriro.sampleapp.utils.PhUtilsKt
import oops.speedmeterandlantern2.setting
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PremiumHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun screen() = Robolectric.buildActivity(setting::class.java).setup()
    private fun started() = shadowOf(app).nextStartedActivity
    private fun events() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    /**
     * Arms the billing client with a purchase, opens the premium screen, presses its
     * call-to-action and closes the screen; the purchase must then count as active.
     */
    private fun buy() {
        BillingClient.setStandInPurchase("")
        val c = Robolectric.buildActivity(PremiumActivity::class.java).setup().also { idle() }
        c.get().findViewById<View>(R.id.btnCta).performClick()
        idle()
        c.pause().stop().destroy()
        assertTrue(PhUtilsKt.hasActivePurchase())
    }

    /**
     * The fragment's view is a ScrollView holding one LinearLayout of buttons, keyed here by
     * label, so a repeated label would keep only its last button.
     */
    private fun items(f: PhSettingsFragment) =
        ((f.view as ScrollView).getChildAt(0) as LinearLayout).let { l -> List(l.childCount) { l.getChildAt(it) as Button } }
            .associateBy { it.text.toString() }

    @After
    fun tearDown() = BillingClient.setStandInPurchase(null)

    @Test
    fun happyMomentOnNextActivityOnly() {
        val first = screen().get()
        PhUtilsKt.showHappyMomentOnNextActivity(first)
        // A happy moment on the current screen shows nothing there, even after a full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(ShadowDialog.getLatestDialog())
        val next = screen().get()
        // On the next screen the dialog appears between 400 and 600 ms after that screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNotNull(next.supportFragmentManager.findFragmentByTag("rate_dialog"))
        val rate = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(rate.isShowing)
        // Resetting lets the check after the following screen prove the dialog showed only once.
        ShadowDialog.reset()
        screen()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(ShadowDialog.getLatestDialog())

        rate.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=${app.packageName}", started().dataString)
        // Once the user has rated, a new happy moment shows no dialog on the following screen.
        PhUtilsKt.showHappyMomentOnNextActivity(next)
        screen()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun appStartShowsRelaunchOfferingUnlessIgnoredOrPremium() {
        val c = screen()
        // A recreation isn't an app start, so nothing is launched.
        c.recreate()
        idle()
        assertNull(started())
        fun relaunch(): Intent? {
            // Stopping and restarting counts as the app coming back, which launches the premium
            // offer.
            c.pause().stop().restart().resume()
            idle()
            return started()
        }
        val offer = relaunch()!!
        assertEquals(PremiumActivity::class.java.name, offer.component!!.className)
        assertEquals("relaunch", offer.getStringExtra(PremiumActivity.EXTRA_SOURCE))
        // Skips exactly one app start: the next relaunch shows nothing and the one after shows the
        // offer again.
        PhUtilsKt.ignoreNextAppStart()
        assertNull(relaunch())
        assertNotNull(relaunch())
        buy()
        // After a purchase, a relaunch shows no offer.
        assertNull(relaunch())
    }

    @Test
    fun settingsItemsOpenTheirScreens() {
        PremiumHelper.initialize(app, PremiumHelperConfiguration.Builder(app, false)
            .setValue(BuildConfig.PH_PRIVACY_URL, "https://example.com/privacy")
            .setValue(BuildConfig.PH_TERMS_URL, "https://example.com/terms").build())
        val own = screen().get()
        PhUtilsKt.openPhSettings(own)
        // The settings activity is built from the intent that openPhSettings started.
        val ph = Robolectric.buildActivity(PhSettingsActivity::class.java, started()).setup().get()
        val list = items(ph.supportFragmentManager.fragments.single() as PhSettingsFragment)
        // For each item: click it, then record the started component or action, its data or source
        // extra, and the class of the latest dialog.
        val outcomes = list.mapValues { (_, item) ->
            ShadowDialog.reset()
            item.performClick()
            idle()
            val i = started()
            "${i?.component?.className ?: i?.action} ${i?.dataString ?: i?.getStringExtra(PremiumActivity.EXTRA_SOURCE)} " +
                "${ShadowDialog.getLatestDialog()?.javaClass?.name}"
        }
        assertEquals(mapOf(
            "Remove ads" to "com.telriro.premium.PremiumActivity settings null",
            "Personalized ads" to "null null android.app.AlertDialog",
            "Customer support" to "com.telriro.premiumhelper.support.ContactSupportActivity null null",
            "Rate us" to "null null androidx.appcompat.app.AlertDialog",
            "Share this app" to "${Intent.ACTION_CHOOSER} null null",
            "Privacy policy" to "${Intent.ACTION_VIEW} https://example.com/privacy null",
            "Terms and conditions" to "${Intent.ACTION_VIEW} https://example.com/terms null",
        ), outcomes)

        buy()
        // After a purchase the settings fragment hides Remove ads and shows a VIP support item,
        // while Personalized ads stays visible.
        val fragment = PhUtilsKt.getPhSettingsFragment()
        own.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val vip = items(fragment)
        assertEquals(View.GONE, vip.getValue("Remove ads").visibility)
        assertTrue(vip.containsKey("VIP customer support"))
        assertEquals(View.VISIBLE, vip.getValue("Personalized ads").visibility)
    }

    @Test
    fun shareMyAppSendsThePickedApp() {
        PhUtilsKt.shareMyApp(screen().get())
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", send.getStringExtra(Intent.EXTRA_TEXT))
        val picked = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.whatsapp", "com.whatsapp.Share"))
        val extras = chooser.extras!!
        // The chooser carries an IntentSender under one of its extras; sending it with a chosen
        // component mimics the user picking that app.
        extras.keySet().firstNotNullOf { extras.get(it) as? IntentSender }.sendIntent(app, 0, picked, null, null)
        idle()
        // The picked package is logged as the share_app_chosen event.
        assertEquals("share_app_chosen {package=com.whatsapp}", events().last())
    }

    @Test
    fun ftueEventTrackedOnceAndRemembered() {
        val repo = FtueRepositoryImpl(app)
        assertFalse(repo.isEventTracked("onboarding"))
        repo.markEventAsTracked("onboarding")
        // A new repository instance sees the mark, so it is persisted rather than held in memory.
        assertTrue(FtueRepositoryImpl(app).isEventTracked("onboarding"))
    }
}
