/*
 * Wraps the PremiumHelper library and AskPermissions in one Kotlin object whose methods can be
 * called from Kotlin, and mostly also as static methods from Java. It covers ads, premium offers,
 * rating prompts, settings, consent, analytics, support email, sharing and permission requests.
 * All methods except requestPermissions and buildDefaultSettingsConfig reach the library through
 * PremiumHelper.getInstance(). Only initialize calls PremiumHelper.initialize before using that
 * instance, so it is meant to run first, from the Application. Nothing is stored here; each call
 * forwards its arguments and returns the library's result.
 */
package com.telriro.sampleapp.utils

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.rewarded.RewardedAdRequestCallback
import com.telriro.permissions.AskPermissions
import com.telriro.permissions.PermissionResultCallback
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.ui.settings.PhSettingsFragment
import com.telriro.premiumhelper.ui.settings.Settings

import timber.log.Timber

object PhUtilsKt {

    /**
     * Builds a configuration from the application context with isDebug and useTestAds both false.
     * setNightMode runs only after PremiumHelper.initialize, because it reaches the library
     * through getInstance().
     */
    @JvmStatic
    fun initialize(application: Application) {
        PremiumHelper.initialize(
            application,
            PremiumHelperConfiguration.Builder(
                context = application,
                isDebug = false,
            ).useTestAds(false).build()
        )
        PremiumHelper.getInstance().utils.setNightMode()
    }

    @JvmStatic
    fun hasActivePurchase(): Boolean {
        return PremiumHelper.getInstance().hasActivePurchase()
    }

    @JvmStatic
    fun showInterstitial(
        activity: Activity,
        requestCallback: FullscreenAdRequestCallback = FullscreenAdRequestCallback()
    ) {
        PremiumHelper.getInstance().adsApi.interstitialsApi.showInterstitialAd(activity, requestCallback)
    }

    @JvmStatic
    fun showRewardedAd(
        activity: Activity,
        requestCallback: RewardedAdRequestCallback = RewardedAdRequestCallback()
    ) {
        PremiumHelper.getInstance().adsApi.rewardedApi.showRewardedAd(activity, requestCallback)
    }

    @JvmStatic
    @JvmOverloads
    fun showPremiumOffering(
        activity: Activity,
        source: String? = null,
    ) {
        PremiumHelper.getInstance().showPremiumOffering(
            activity = activity,
            source = source,
        )
    }

    @JvmStatic
    @JvmOverloads
    fun onHappyMoment(appCompatActivity: AppCompatActivity, delay: Int = 500) {
        Timber.d("onHappyMoment: Activity=%s", appCompatActivity::class.java.simpleName)
        // -1 keeps the library's own rate dialog layout choice
        PremiumHelper.getInstance().onHappyMoment(appCompatActivity, -1, delay)
    }

    @JvmStatic
    @JvmOverloads
    fun showHappyMomentOnNextActivity(appCompatActivity: AppCompatActivity, delay: Int = 500) {
        PremiumHelper.getInstance().showHappyMomentOnNextActivity(
            appCompatActivity = appCompatActivity,
            delay = delay
        )
    }

    @JvmStatic
    fun showTermsAndConditions(appCompatActivity: AppCompatActivity) {
        PremiumHelper.getInstance().showTermsAndConditions(appCompatActivity)
    }

    //rate action with default fragment
    @JvmStatic
    fun showRateDialog(fm: FragmentManager) {
        PremiumHelper.getInstance().showRateDialog(fm)
    }

    /**
     * Creates a new AskPermissions around the activity on each call instead of going through
     * PremiumHelper, and hands callback on as onPermissionResult.
     */
    @JvmStatic
    fun requestPermissions(
        activity: AppCompatActivity,
        permissions: List<String>,
        callback: PermissionResultCallback
    ) {
        AskPermissions(activity).requestPermissions(
            permissions = permissions,
            onPermissionResult = callback
        )
    }

    /**
     * Kotlin evaluates the default argument on every call, so each call that omits config gets a
     * freshly built default.
     */
    @JvmStatic
    @JvmOverloads
    fun openPhSettings(context: Context, config: Settings.Config = buildDefaultSettingsConfig()) {
        PremiumHelper.getInstance().settingsApi.openSettingActivity(context, config)
    }

    fun getPhSettingsFragment(config: Settings.Config = buildDefaultSettingsConfig()): PhSettingsFragment {
        return PremiumHelper.getInstance().settingsApi.buildSettingsFragment(config)
    }

    fun buildDefaultSettingsConfig(): Settings.Config {
        return Settings.Config.Builder().build()
    }

    @JvmStatic
    fun isConsentAvailable(): Boolean {
        return PremiumHelper.getInstance().isConsentAvailable
    }

    @JvmStatic
    fun showConsent(context: Context) {
        PremiumHelper.getInstance().settingsApi.openCMPDialog(context)
    }

    //sample of how the custom event can be sent
    @JvmStatic
    fun sendAnalyticsEvent(eventName: String) {
        // Passes only the event name, with no extra parameters.
        PremiumHelper.getInstance().analytics.sendEvent(eventName)
    }

    @JvmStatic
    fun sendEmail(activity: Activity) {
        PremiumHelper.getInstance().contactSupportApi.sendEmail(activity)
    }

    @JvmStatic
    fun shareMyApp(context: Context) {
        PremiumHelper.getInstance().shareApi.shareApp(context)
    }

    @JvmStatic
    fun ignoreNextAppStart() {
        PremiumHelper.getInstance().ignoreNextAppStart()
    }

    @JvmStatic
    fun showPrivacyPolicy(activity: Activity) {
        PremiumHelper.getInstance().showPrivacyPolicy(activity)
    }
}
