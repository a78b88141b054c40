/*
 * Robolectric tests that request interstitial and rewarded ads through PhUtilsKt under AdMob and
 * AppLovin. They check the callbacks a recording Rec receives and the Analytics lines captured by
 * ShadowLog. Each shared scenario runs once per ad type. The error scenario also completes a
 * purchase through PremiumActivity and checks that ads are then refused. A separate test checks
 * which AdSettings field each AdMode sets.
 */
package com.telriro.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.telriro.ads.rewarded.RewardItem
import com.telriro.ads.rewarded.RewardedAdRequestCallback
import com.telriro.premium.PremiumActivity
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.ui.phadsadapter.AdMode
import com.telriro.premiumhelper.ui.phadsadapter.AdSettings
import com.telriro.premiumhelper.ui.phadsadapter.PhAdsAdapter
import com.telriro.sampleapp.utils.PhUtilsKt
import oops.speedmeterandlantern2.setting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Records every callback as a string in arrival order, so a test can compare the whole
     * sequence with one assertEquals.
     */
    private class Rec : RewardedAdRequestCallback() {
        val log = mutableListOf<String>()
        override fun onStartShow() { log += "start" }
        override fun onImpression() { log += "impression" }
        override fun onClosed() { log += "closed" }
        override fun onError(error: PhAdError) { log += "$error" }
        override fun onRewardGranted(rewardItem: RewardItem) { log += "$rewardItem" }
    }

    /**
     * Passes null after every test to undo the purchase value that refusesAndReportsErrors sets.
     */
    @After fun tearDown() = BillingClient.setStandInPurchase(null)

    /**
     * Runs the tasks queued on the main looper, so callbacks posted there arrive before the
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun activity(): Activity = Robolectric.buildActivity(setting::class.java).setup().get()

    /**
     * Sends the request without idling; the returned Rec holds only the callbacks delivered
     * synchronously.
     */
    private fun show(rewarded: Boolean, a: Activity) = Rec().also {
        if (rewarded) PhUtilsKt.showRewardedAd(a, it) else PhUtilsKt.showInterstitial(a, it)
    }

    private fun run(rewarded: Boolean, a: Activity) = show(rewarded, a).also { idle() }.log

    private fun applovin() = RuntimeEnvironment.getApplication().let {
        PremiumHelper.initialize(it, PremiumHelperConfiguration.Builder(it, false)
            .setValue(BuildConfig.PH_ADS_PROVIDER, "APPLOVIN").build())
    }

    /**
     * Expects start, impression and closed, plus the reward item for rewarded ads. The first pass
     * uses the helper as already set up and expects the network text from com.google.android.gms.
     * The second pass reinitializes with APPLOVIN first. Each pass checks the latest
     * paid_ad_impression line for that network value.
     */
    private fun showsThroughConfiguredProvider(rewarded: Boolean) {
        val shown = listOf("start", "impression", "closed") +
            if (rewarded) listOf("${RewardItem("reward", 1)}") else listOf()
        for (network in listOf("network=com.google.android.gms", "network=StandIn")) {
            if (network.endsWith("StandIn")) applovin()
            assertEquals(shown, run(rewarded, activity()))
            val paid = ShadowLog.getLogsForTag("Analytics").map { it.msg }.last { it.startsWith("paid_ad_impression") }
            assertTrue(paid, paid.contains(network))
        }
    }

    private fun refusesAndReportsErrors(rewarded: Boolean) {
        var a = activity()
        val first = show(rewarded, a)
        // A second request made while the first is still pending fails at once with
        // FullscreenAdAlreadyInProgress. After idling, the first request still reaches closed.
        assertEquals(listOf("${PhAdError.FullscreenAdAlreadyInProgress}"), show(rewarded, a).log)
        idle()
        assertTrue(first.log.toString(), "closed" in first.log)
        // A destroyed screen gets an error at once, and the slot stays free for the next request.
        // Leaving the screen while the ad loads ends that request, and the next one still loads.
        if (rewarded) {
            assertEquals(listOf("${PhAdError.FullscreenAdNotReady}"),
                run(true, Robolectric.buildActivity(setting::class.java).setup().destroy().get()))
            val left = Robolectric.buildActivity(setting::class.java).setup()
            assertEquals(1, show(true, left.get()).also { left.destroy(); idle() }.log.size)
        }
        // After an AdMob load failure, the error reaches the callback as LoadAdError with its
        // message, and the next request starts normally.
        MobileAds.failNextLoad(3, "no fill")
        assertEquals(listOf("LoadAdError(no fill)"), run(rewarded, a))
        assertEquals("start", run(rewarded, a).first())
        // Repeats the load failure under AppLovin on a fresh activity. The ad_error line lists
        // message before type because sendEvent sorts the parameter keys.
        applovin()
        a = activity()
        AppLovinSdk.failNextLoad(204, "no fill")
        assertEquals(listOf("LoadAdError(no fill)"), run(rewarded, a))
        val type = if (rewarded) "rewarded" else "interstitial"
        assertEquals("ad_error {message=no fill, type=$type}", ShadowLog.getLogsForTag("Analytics").last().msg)

        // Opens the premium screen, follows the started intent into PremiumActivity, sets a
        // purchase and taps the call to action. After that, both ad types report UserIsPremium.
        PremiumHelper.getInstance().showPremiumOffering(a, "test")
        val premium = Robolectric.buildActivity(PremiumActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        idle()
        BillingClient.setStandInPurchase("")
        premium.findViewById<View>(R.id.btnCta).performClick()
        idle()
        assertEquals(listOf("${PhAdError.UserIsPremium}"), show(rewarded, a).log)
    }

    @Test fun rewardedAdShowsThroughConfiguredProvider() = showsThroughConfiguredProvider(true)

    @Test fun rewardedAdRefusesAndReportsErrors() = refusesAndReportsErrors(true)

    @Test fun interstitialShowsThroughConfiguredProvider() = showsThroughConfiguredProvider(false)

    @Test fun interstitialRefusesAndReportsErrors() = refusesAndReportsErrors(false)

    /**
     * Each mode sets only its own AdSettings field. Interval(0) and OneAdPerPage(false) leave all
     * three fields at their defaults.
     */
    @Test fun adSettingsSetsOnlyTheModesField() {
        fun fields(mode: AdMode) = AdSettings(PhAdsAdapter.AdType.NATIVE, mode)
            .run { Triple(fixedAdPositions, repeatInterval, oneAdPerScreen) }
        val defaults = Triple(setOf<Int>(), 0, false)
        assertEquals(Triple(setOf(2, 5), 0, false), fields(AdMode.FixedPositions(setOf(2, 5))))
        assertEquals(Triple(setOf<Int>(), 3, false), fields(AdMode.Interval(3)))
        assertEquals(Triple(setOf<Int>(), 0, true), fields(AdMode.OneAdPerPage()))
        for (mode in listOf(AdMode.Interval(0), AdMode.OneAdPerPage(false)))
            assertEquals(defaults, fields(mode))
    }
}
