/*
 * Holds a single PremiumHelper that initialize builds and getInstance returns. getInstance throws
 * until initialize has run. The constructor wires the configuration, preferences, analytics and ad
 * managers. start then registers a foreground watcher and initializes whichever ads SDK the
 * configuration names. When the app returns to the foreground after a real stop, onAppStart opens
 * the premium screen for a user without a purchase, unless ignoreNextAppStart was called just
 * before. Happy-moment calls show RateDialog only while Preferences.isRated is false.
 */
package com.telriro.premiumhelper

import android.app.Activity
import android.app.Application
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed

import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.telriro.ads.AdsApi
import com.telriro.ads.interstitial.InterstitialManager
import com.telriro.ads.rewarded.RewardedManager
import com.telriro.premium.PremiumActivity
import com.telriro.premiumhelper.app_utils.ExternalUtils
import com.telriro.premiumhelper.app_utils.ExternalUtilsImpl
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.support.ContactSupportApi
import com.telriro.premiumhelper.ui.rate.RateDialog
import com.telriro.premiumhelper.ui.settings.SettingsApi
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter
import com.telriro.premiumhelper.util.ShareApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The helper library's entry point: initialize once from Application.onCreate, then reach every
 * part through getInstance().
 */
class PremiumHelper private constructor(
    private val application: Application,
    appConfiguration: PremiumHelperConfiguration,
) {
    /**
     * Main-thread scope shared with RewardedManager; the SupervisorJob keeps one failed child
     * coroutine from cancelling its siblings.
     */
    private val phScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val configuration = Configuration(appConfiguration)
    val preferences = Preferences(application)
    val analytics = Analytics()
    val utils: ExternalUtils = ExternalUtilsImpl()

    /**
     * Kept as its own field, not only inside adsApi, because start must tell it when the ads SDK
     * reports its initialization done.
     */
    private val rewardedManager = RewardedManager(phScope, application, configuration, preferences, analytics)
    val adsApi = AdsApi(InterstitialManager(configuration, preferences, analytics), rewardedManager)

    val settingsApi = SettingsApi()
    val contactSupportApi = ContactSupportApi()
    val shareApi = ShareApi()

    /** True when the consent SDK says that privacy options must be offered. */
    val isConsentAvailable: Boolean
        get() = UserMessagingPlatform.getConsentInformation(application).privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Set by ignoreNextAppStart and cleared by the next onAppStart, so it skips exactly one
     * foreground return, whether or not the user has a purchase.
     */
    private var ignoreNextAppStart = false

    private fun start() {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
            // Number of activities between onStart and onStop; only a change from 0 to 1 is acted
            // on.
            private var startedActivities = 0
            // False until the first activity start, so the cold launch itself is never treated as
            // an app start.
            private var launched = false
            // Whether the last stopped activity was stopping for a configuration change; read by
            // the next start.
            private var changingConfigurations = false

            // The app comes back to the foreground when its first activity starts again after
            // all of them had stopped, not when one is recreated for a rotation.
            override fun onActivityStarted(activity: Activity) {
                // The post-increment compares the old count. With one activity already started, 1
                // > 0 returns. On a rotation, the stop takes the count from 1 to 0 and sets the
                // flag; the recreated activity then sees 0 > 0 as false, but the flag is true, so
                // it returns.
                if (startedActivities++ > 0 || changingConfigurations) return
                // Only the very first start in the process sets launched; every later 0-to-1 start
                // that is not a rotation calls onAppStart.
                if (launched) onAppStart(activity) else launched = true
            }

            override fun onActivityStopped(activity: Activity) {
                // Decremented on every stop, and the stopping activity's isChangingConfigurations
                // is kept for the start check above.
                startedActivities--
                changingConfigurations = activity.isChangingConfigurations
            }
        })

        // The when covers both enum values, and each SDK's completion callback calls
        // rewardedManager.onAdsProviderInitCompleted.
        when (configuration.getAdsProvider()) {
            Configuration.AdsProvider.ADMOB -> MobileAds.initialize(application) {
                rewardedManager.onAdsProviderInitCompleted()
            }
            Configuration.AdsProvider.APPLOVIN -> AppLovinSdk.getInstance(application).initializeSdk {
                rewardedManager.onAdsProviderInitCompleted()
            }
        }
    }

    /**
     * A pending skip is consumed first, so the purchase check and the premium screen wait for the
     * following foreground return.
     */
    private fun onAppStart(activity: Activity) {
        if (ignoreNextAppStart) {
            ignoreNextAppStart = false
        } else if (!hasActivePurchase()) {
            showPremiumOffering(activity, "relaunch")
        }
    }

    /** The next return of the app to the foreground is not taken as an app start. */
    fun ignoreNextAppStart() {
        ignoreNextAppStart = true
    }

    fun hasActivePurchase(): Boolean = preferences.hasActivePurchase()

    /**
     * source travels as an intent extra, such as "relaunch" from onAppStart or "settings" from the
     * settings screen.
     */
    fun showPremiumOffering(activity: Activity, source: String?) {
        activity.startActivity(
            Intent(activity, PremiumActivity::class.java).putExtra(PremiumActivity.EXTRA_SOURCE, source)
        )
    }

    /**
     * After delay ms, once the activity is resumed, shows the rate dialog, unless the user has
     * already rated. rateDialogLayout -1 takes the helper's own layout.
     */
    fun onHappyMoment(activity: AppCompatActivity, rateDialogLayout: Int, delay: Int) {
        // The activity's lifecycleScope cancels this coroutine when the activity is destroyed, and
        // whenResumed suspends until the activity is resumed, so the dialog is only shown on a
        // live, resumed activity.
        activity.lifecycleScope.launch {
            delay(delay.toLong())
            activity.whenResumed {
                // isRated is read after the wait, so a rating given during the delay still
                // suppresses the dialog.
                if (!preferences.isRated()) RateDialog.show(activity.supportFragmentManager, rateDialogLayout)
            }
        }
    }

    /** Calls onHappyMoment on the next activity that resumes. */
    fun showHappyMomentOnNextActivity(appCompatActivity: AppCompatActivity, delay: Int) {
        val application = appCompatActivity.application
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
            override fun onActivityResumed(activity: Activity) {
                // Unregisters before anything else, so only the first resume after this call acts;
                // if that activity is not an AppCompatActivity, the request is dropped.
                application.unregisterActivityLifecycleCallbacks(this)
                if (activity is AppCompatActivity) onHappyMoment(activity, -1, delay)
            }
        })
    }

    fun showRateDialog(fm: FragmentManager) = RateDialog.show(fm, -1)

    /**
     * configuration.get returns the app's URL for the entry when set, else the BuildConfig
     * default.
     */
    fun showPrivacyPolicy(activity: Activity) =
        utils.openUrl(activity, configuration.get(BuildConfig.PH_PRIVACY_URL))

    fun showTermsAndConditions(activity: Activity) =
        utils.openUrl(activity, configuration.get(BuildConfig.PH_TERMS_URL))

    companion object {
        // Null until initialize. A second initialize replaces it with a new instance whose start
        // registers its own lifecycle callback and initializes the SDK again.
        private var instance: PremiumHelper? = null

        @JvmStatic
        fun getInstance(): PremiumHelper = instance
            ?: throw IllegalStateException("PremiumHelper is not initialized: call PremiumHelper.initialize first")

        @JvmStatic
        fun initialize(application: Application, configuration: PremiumHelperConfiguration) {
            // also runs start before the assignment, so code that calls getInstance synchronously
            // inside start would still throw.
            instance = PremiumHelper(application, configuration).also { it.start() }
        }
    }
}
