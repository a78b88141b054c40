/*
 * Exercises the app's helper layer under Robolectric in one test, calling each helper against the
 * settings activity and recording what it observed. Each step calls helpers, lets the paused main
 * looper run through idle, and hands a summary to say. say files the summary under an item number
 * and empties the shared seen list that the callbacks fill. Steps run in a fixed order because
 * they share state: the PremiumHelper singleton is reset and reinitialized, and later steps reuse
 * the first activity. The numbered lines are printed by item number at the end, not in recording
 * order (item 8 is recorded first).
 */
package com.telriro.sampleapp.example

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.*
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.telriro.ads.PhAdError
import com.telriro.ads.native_ad.*
import com.telriro.ads.native_ad.admob.*
import com.telriro.ads.native_ad.applovin.*
import com.telriro.ads.rewarded.*
import com.telriro.blytics.ftue.FtueRepositoryImpl
import com.telriro.premiumhelper.*
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.ui.phadsadapter.*
import com.telriro.premiumhelper.ui.settings.*
import com.telriro.premiumhelper.ui.splash.*
import com.telriro.premiumhelper.util.theme.*
import com.telriro.sampleapp.utils.PhUtilsKt
import kotlinx.coroutines.*
import oops.speedmeterandlantern2.setting
import org.junit.Test
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration
import kotlin.system.exitProcess

/** Runs each helper call once from the app's settings screen and prints what it saw. */
@RunWith(RobolectricTestRunner::class)
class HelperExample {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Callback and listener names collected since the last say; say empties it, so each item
     * reports only the events of its own step.
     */
    private val seen = mutableListOf<String>()
    /**
     * Maps item number to text, kept sorted so the final print follows item numbers whatever order
     * the steps record them in.
     */
    private val lines = sortedMapOf<Int, String>()

    /**
     * Advances the main looper's clock by ms and runs what comes due; with the default 0 it runs
     * only tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun screen() = Robolectric.buildActivity(setting::class.java).setup()
    /**
     * Takes the next activity intent the application recorded as started, or null when there is
     * none; each call consumes one.
     */
    private fun started() = shadowOf(app).nextStartedActivity
    /**
     * Joining with "; " lets one item collect several texts, so items 2 and 3 each get one entry
     * per provider.
     */
    private fun say(item: Int, text: String) { lines[item] = (lines[item]?.let { "$it; " } ?: "") + text; seen.clear() }

    /**
     * A fresh callback per request that records each event, with its error or reward, into seen.
     */
    private fun cb() = object : RewardedAdRequestCallback() {
        override fun onStartShow() { seen += "onStartShow" }
        override fun onImpression() { seen += "onImpression" }
        override fun onClosed() { seen += "onClosed" }
        override fun onError(error: PhAdError) { seen += "onError($error)" }
        override fun onRewardGranted(rewardItem: RewardItem) { seen += "onRewardGranted($rewardItem)" }
    }

    @Test
    fun run() {
        val c = screen()
        val a = c.get()
        // Backgrounds and restarts the screen, then started() captures whatever activity intent
        // that cycle launched.
        c.pause().stop().restart().resume()
        val offer = started()
        // The same cycle is repeated after ignoreNextAppStart, and started() reports what, if
        // anything, it launched this time.
        PhUtilsKt.ignoreNextAppStart()
        c.pause().stop().restart().resume()
        say(8, "app start: ${offer.component?.shortClassName} source=${offer.getStringExtra("source")}; after ignoreNextAppStart: ${started()}")

        // Clears PremiumHelper's private static field named instance by reflection, so getInstance
        // can be observed before initialization.
        PremiumHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Holds the throwable getInstance raises, or null when it returns normally.
        val before = runCatching { PremiumHelper.getInstance() }.exceptionOrNull()
        PhUtilsKt.initialize(app)
        say(1, "getInstance before initialize: $before; after: ${PremiumHelper.getInstance().javaClass.simpleName}")

        for (provider in listOf("ADMOB", "APPLOVIN")) {
            // Each pass reinitializes with a configuration that sets only the ads-provider key,
            // then runs both full-screen helpers with fresh callbacks.
            PremiumHelper.initialize(app, PremiumHelperConfiguration.Builder(app, false).setValue(BuildConfig.PH_ADS_PROVIDER, provider).build())
            PhUtilsKt.showRewardedAd(a, cb())
            idle()
            say(2, "rewarded ad via $provider: $seen")
            PhUtilsKt.showInterstitial(a, cb())
            idle()
            say(3, "interstitial via $provider: $seen")
        }
        // Restores the app's own initialization after the per-provider configurations.
        PhUtilsKt.initialize(app)

        PhUtilsKt.showHappyMomentOnNextActivity(a)
        val next = screen().get()
        // Advancing 600 ms lets delayed work posted while the next screen starts run before the
        // dialog is looked up by its tag.
        idle(600)
        say(4, "rate dialog on the next activity: ${next.supportFragmentManager.findFragmentByTag("rate_dialog") != null}")

        PhUtilsKt.requestPermissions(a, listOf(ACCESS_FINE_LOCATION)) { g, p, d -> seen += "onResult($g, $p, $d)" }
        // The request Robolectric recorded is answered as denied, passing its own code and
        // permissions back to the activity.
        val asked = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val shown = dialog.isShowing
        // Declines through the negative button; whatever the result callback reports lands in
        // seen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        say(5, "requestPermissions ${asked.requestedPermissions.toList()}, denied: settings dialog shown $shown, declined: $seen")

        PhUtilsKt.openPhSettings(a)
        val ph = Robolectric.buildActivity(PhSettingsActivity::class.java, started()).setup().get()
        // Expects the fragment's root to be a ScrollView over a LinearLayout whose children are
        // all Buttons; any other layout makes these casts throw.
        val list = (ph.supportFragmentManager.fragments[0].view as ScrollView).getChildAt(0) as LinearLayout
        val items = List(list.childCount) { list.getChildAt(it) as Button }
        items[0].performClick()
        say(6, "openPhSettings: ${ph.javaClass.simpleName} ${items.map { it.text }}; Remove ads opens ${started().extras}")

        PhUtilsKt.shareMyApp(a)
        val chooser = started()
        val extras = chooser.extras!!
        // Fires the first IntentSender found among the chooser's extras with a chosen component,
        // as the system does when a target is picked; firstNotNullOf throws if there is none.
        extras.keySet().firstNotNullOf { extras.get(it) as? IntentSender }.sendIntent(app, 0,
            Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.whatsapp", "Share")), null, null)
        idle()
        // Reports the newest log entry under the Analytics tag, read after the pick was delivered.
        say(7, "shareMyApp: ${chooser.action} of \"${chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)}\"; " +
            "picked -> ${ShadowLog.getLogsForTag("Analytics").last().msg}")

        val ftue = FtueRepositoryImpl(a)
        // Reads the flag before marking it, so first shows the earlier state; a second repository
        // built on app checks that the mark outlives the first instance.
        val first = ftue.isEventTracked("intro").also { ftue.markEventAsTracked("intro") }
        say(9, "FTUE event tracked before $first, after ${FtueRepositoryImpl(app).isEventTracked("intro")}")

        // Saves a theme with only the splash title colour set, then builds the splash activity to
        // read back the colour it applied.
        PHThemeHelper(a).saveTheme(a, PHTheme(splashTitleColor = "#FF8800"), true)
        val splash = Robolectric.buildActivity(PHSplashActivity::class.java).create().get()
        val color = splash.findViewById<TextView>(R.id.ph_splash_title_text).currentTextColor
        // toHexString prints the full ARGB int, so an opaque #FF8800 shows as #ffff8800.
        say(10, "PHThemeHelper: current theme ${PHThemeHelper(a).getCurrentTheme()}; splash title #${Integer.toHexString(color)}")

        // One case per AdMode, a positive interval, a zero interval, one ad per page and fixed
        // positions, to show the fields AdSettings derives for each.
        val modes = arrayOf(AdMode.Interval(3), AdMode.Interval(0), AdMode.OneAdPerPage(false), AdMode.FixedPositions(setOf(2, 5)))
        say(11, "AdSettings (interval/one/fixed): " + modes.joinToString { m -> AdSettings(PhAdsAdapter.AdType.NATIVE, m).let { "${it.adMode} -> ${it.repeatInterval}/${it.oneAdPerScreen}/${it.fixedAdPositions}" } })

        val admob = AdMobNativeAdProvider(MainScope(), app)
        // The AdMob load uses the callback form with an empty ad unit id; the AppLovin load below
        // uses the suspending form.
        admob.loadNativeAd("", admob.createNativeAdView(NativeAdViewType.SMALL), object : NativeAdCallbacks {
            override fun onLoadingCompleted(nativeAd: PhNativeAd) { seen += "AdMob SMALL" }
        })
        val applovin = ApplovinNativeAdProvider(MainScope(), app)
        // Launched in the activity's lifecycle scope, so the single idle below can run both loads
        // before seen is reported.
        a.lifecycleScope.launch {
            val ad = applovin.loadNativeAdSuspend("", applovin.createNativeAdView(NativeAdViewType.MEDIUM), null)
            seen += "AppLovin MEDIUM (suspending) ${ad.adView.getView().javaClass.simpleName}"
        }
        idle()
        say(12, "native ads: $seen")

        val u = PremiumHelper.getInstance().utils
        val d = u.putDestActivityExtra(Intent(), setting::class.java)
        // Reads the destination of the same intent twice, so the report shows both results side by
        // side.
        val once = listOf(u.getDestinationActivity(d)?.simpleName, u.getDestinationActivity(d))
        u.openGooglePlay(app)
        say(13, "ExternalUtils: destination $once, String -> ${u.getDestinationActivity(u.putDestActivityExtra(Intent(), String::class.java))}, " +
            "${u.getApplicationName(app)} ${u.getVersionName(app)}, ${u.getDaysSinceInstall(app)} days installed, " +
            "com.whatsapp installed ${u.isPackageInstalled(app, "com.whatsapp")}, Play: ${started().data}")
        lines.forEach { (n, text) -> println("$n. $text") }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the test outside a build tool; failure traces are printed and exitProcess ends
            // the JVM with 1 when any test failed.
            val result = JUnitCore.runClasses(HelperExample::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
