/*
 * Checks that the AdMob and AppLovin native ad providers build small, medium and binder-based ad
 * views and fill them with loaded ads, and that a load failure reaches both kinds of caller. Each
 * load goes through load(), which runs the callback API and then the suspending API on the same
 * view and collects what each reports into one list. loadsInto() turns that list into the success
 * checks, while the failure test compares it directly. Both calls run on the Robolectric main
 * looper, so each is followed by idle() to run the queued work before the results are read.
 */
package com.telriro.ads.native_ad

import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.telriro.ads.PhAdError
import com.telriro.ads.native_ad.NativeAdViewType.MEDIUM
import com.telriro.ads.native_ad.NativeAdViewType.SMALL
import com.telriro.ads.native_ad.admob.AdMobNativeAd
import com.telriro.ads.native_ad.admob.AdMobNativeAdProvider
import com.telriro.ads.native_ad.applovin.ApplovinNativeAd
import com.telriro.ads.native_ad.applovin.ApplovinNativeAdProvider
import com.telriro.premiumhelper.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdsTest {
    /**
     * Work launched in this scope is queued on the main looper and runs only when idle() drains
     * it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(v: PhNativeAdView, id: Int) = v.getView().findViewById<TextView>(id).text.toString()
    /**
     * Names only a layout, a title and an icon; the tests below show that the layout's other views
     * are left unfilled by such a binder.
     */
    private fun binder(layout: Int, title: Int, icon: Int) = PhNativeAdViewBinder.Builder(app)
        .setLayoutResourceId(layout).setTitleTextViewId(title).setIconImageViewId(icon).build()

    /** Loads through the callbacks, then through the suspending call; arm runs before each. */
    private fun load(p: NativeAdProvider, v: PhNativeAdView, arm: () -> Unit = {}): List<Any?> {
        // On success the callbacks add the view and then the ad; on failure they add the view and
        // then the error text, so the callback pass adds two entries either way.
        val got = mutableListOf<Any?>()
        arm()
        p.loadNativeAd("unit", v, object : NativeAdCallbacks {
            override fun onLoadingStarted(adView: PhNativeAdView) { got += adView }
            override fun onLoadingCompleted(nativeAd: PhNativeAd) { got += nativeAd }
            override fun onLoadingFailed(adView: PhNativeAdView, error: PhAdError.LoadAdError) { got += error.message }
        })
        idle()
        arm()
        // runCatching turns a thrown error into its message, so this entry is the ad on success
        // and the error text on failure; a null result with no exception would add null.
        scope.launch { got += runCatching { p.loadNativeAdSuspend("unit", v, null) }.run { getOrNull() ?: exceptionOrNull()?.message } }
        idle()
        return got
    }

    private fun loadsInto(p: NativeAdProvider, views: List<PhNativeAdView>, type: Class<*>) {
        for (v in views) {
            val got = load(p, v)
            // Three entries: the view from onLoadingStarted, the callback's ad and the suspending
            // call's ad.
            assertEquals(3, got.size)
            assertSame(v, got[0])
            for (ad in got.drop(1)) {
                // ad!! fails the test if an entry is null, for example when the suspending call
                // returned nothing.
                assertEquals(type, ad!!.javaClass)
                assertSame(v, (ad as PhNativeAd).adView)
            }
        }
    }

    @Test fun adMobBuildsViewsAndLoadsAdsIntoThem() {
        val p = AdMobNativeAdProvider(scope, app)
        // Three views: the two built-in types and one from a binder over the medium layout.
        val views = listOf(SMALL, MEDIUM).map(p::createNativeAdView) +
            p.createNativeAdView(binder(R.layout.ph_medium_native_ad_layout, R.id.primary, R.id.icon))
        loadsInto(p, views, AdMobNativeAd::class.java)
        assertEquals(List(3) { "Stand-in ad" }, views.map { text(it, R.id.primary) })
        // In the small layout the title and secondary text share a parent; in the medium layout
        // they sit in different containers.
        assertEquals(listOf(true, false), views.take(2).map {
            it.getView().findViewById<View>(R.id.primary).parent === it.getView().findViewById<View>(R.id.secondary).parent
        })
        // The binder view names only title and icon, so its secondary text, call-to-action and
        // rating stay at their empty defaults.
        assertEquals(listOf("Ad unit unit", "Ad unit unit", ""), views.map { text(it, R.id.secondary) })
        assertEquals(listOf("Open", "Open", ""), views.map { text(it, R.id.cta) })
        assertEquals(listOf(4f, 4f, 0f), views.map { it.getView().findViewById<RatingBar>(R.id.rating_bar).rating })
        // A custom layout without the binder's icon view still takes an ad that has an icon.
        loadsInto(p, listOf(p.createNativeAdView(binder(R.layout.ph_medium_native_ad_layout, R.id.primary, R.id.native_ad_icon))), AdMobNativeAd::class.java)
    }

    @Test fun applovinBuildsViewsAndLoadsAdsIntoThem() {
        val p = ApplovinNativeAdProvider(scope, app)
        val views = listOf(SMALL, MEDIUM).map(p::createNativeAdView) +
            p.createNativeAdView(binder(R.layout.ph_applovin_native_medium_ad_view, R.id.native_ad_title, R.id.native_ad_icon))
        loadsInto(p, views, ApplovinNativeAd::class.java)
        // The small AppLovin view has no media container; the medium and binder-based views do.
        assertEquals(listOf(false, true, true), views.map { it.getView().findViewById<View>(R.id.media_view_container) != null })
    }

    @Test fun loadFailureReachesCallbackAndSuspendingCaller() {
        // The view comes from one provider instance and is loaded by another, so a view isn't tied
        // to the provider that made it.
        val admob = AdMobNativeAdProvider(scope, app).createNativeAdView(SMALL)
        assertEquals(listOf(admob, "no fill", "no fill"),
            load(AdMobNativeAdProvider(scope, app), admob) { MobileAds.failNextLoad(3, "no fill") })
        val max = ApplovinNativeAdProvider(scope, app).createNativeAdView(SMALL)
        assertEquals(listOf(max, "no fill", "no fill"),
            load(ApplovinNativeAdProvider(scope, app), max) { AppLovinSdk.failNextLoad(204, "no fill") })
    }
}
