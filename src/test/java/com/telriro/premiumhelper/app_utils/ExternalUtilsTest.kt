/*
 * Checks the app utilities reached through PremiumHelper.getInstance(): the destination-activity
 * extra that the splash screen forwards, install facts, and the intents for URLs, settings, the
 * store and the chooser. opened() takes the next activity the application started and formats it
 * as action and data, so each call checks one launch in order.
 */
package com.telriro.premiumhelper.app_utils

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.splash.PHSplashActivity
import oops.speedmeterandlantern2.setting
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExternalUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val utils = PremiumHelper.getInstance().utils
    private fun opened() = shadowOf(app).nextStartedActivity.let { "${it.action} ${it.dataString}" }

    @Test
    fun destinationActivityRoundTripsOnce() {
        // The splash screen reads the destination extra, starts that activity and finishes itself.
        val start = utils.putDestActivityExtra(Intent(app, PHSplashActivity::class.java), setting::class.java)
        val splash = Robolectric.buildActivity(PHSplashActivity::class.java, start).create().get()
        assertEquals(setting::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        val intent = utils.putDestActivityExtra(Intent(), setting::class.java)
        assertEquals(setting::class.java, utils.getDestinationActivity(intent))
        // Reading the destination clears it, so a second read returns null.
        assertNull(utils.getDestinationActivity(intent))
        // A class that isn't an activity, an unknown class name and a null intent all yield null.
        assertNull(utils.getDestinationActivity(utils.putDestActivityExtra(Intent(), String::class.java)))
        assertNull(utils.getDestinationActivity(Intent().putExtra("dest_activity", "no.such.Activity")))
        assertNull(utils.getDestinationActivity(null))
    }

    @Test
    fun appFactsAndPackages() {
        val day = 24 * 60 * 60 * 1000L
        // Install time 3.5 days ago, that is 302,400,000 ms; only whole days are counted, so the
        // result is 3.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime =
            System.currentTimeMillis() - 3 * day - day / 2
        assertEquals(3, utils.getDaysSinceInstall(app))
        assertFalse(utils.isPackageInstalled(app, "com.whatsapp"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        // The list form is true when any listed package is installed.
        assertTrue(utils.isPackageInstalled(app, listOf("org.absent", "com.whatsapp")))
    }

    @Test
    fun opensUrlStoreSettingsAndChooser() {
        val activity = Robolectric.buildActivity(setting::class.java).setup().get()
        utils.openUrl(activity, "https://example.com/a")
        assertEquals("${Intent.ACTION_VIEW} https://example.com/a", opened())
        utils.openApplicationSettings(activity)
        assertEquals("${Settings.ACTION_APPLICATION_DETAILS_SETTINGS} package:${app.packageName}", opened())
        // Without activity checking, the store is opened through its market: URI.
        utils.openGooglePlay(app)
        assertEquals("${Intent.ACTION_VIEW} market://details?id=${app.packageName}", opened())

        val send = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hi")
        utils.createChooser(activity, send, "Pick")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Pick", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals("hi", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val web = "https://play.google.com/store/apps/details?id=${app.packageName}"
        // With checks on, an intent starts only if something resolves it; only the web store URL
        // is registered, so the market link can't open and the helper falls back to the https
        // address.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.browser"; name = "Web" } })
        utils.openGooglePlay(app)
        assertEquals("${Intent.ACTION_VIEW} $web", opened())
    }
}
