package com.telriro.premiumhelper.app_utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

import java.lang.reflect.InvocationTargetException

/**
 * Shared app helpers. putDestActivityExtra and getDestinationActivity are a pair that use the same
 * extra key. getDaysSinceInstall is based on getInstalledDate. isOnMainProcess treats an unknown
 * process name as the main process, so main-process-only work still runs when the lookup fails.
 * Methods that open other screens start them from the given context.
 */
interface ExternalUtils {
    /**
     * get first install date
     * @param context context
     * @return long, time in UTC milliseconds from the epoch (midnight, January 1, 1970 UTC).
     */
    fun getInstalledDate(context: Context): Long

    /**
     * get app icon resId
     * @param context context
     * @return app icon resId
     */
    fun getApplicationIcon(context: Context): Int

    /**
     * get app name
     * @param context context
     * @return app name
     */
    fun getApplicationName(context: Context): String

    /**
     * get app version name
     * @param context context
     * @return short-string version name of the application,
     * this is the string shown to the user
     * (e.g., "1.2.3"), as supplied by the versionName
     * attribute in the manifest.
     */
    fun getVersionName(context: Context): String

    /**
     * check is application on main process
     * @param context context
     * @return true if
     *              process name is unknown or empty
     *              or equals the application package name
     */
    fun isOnMainProcess(context: Context): Boolean

    /**
     * get current process name
     * @param context context
     * @return process name or null
     */
    fun getProcessName(context: Context): String?

    /**
     * get days since installing the app
     * @param context context
     * @return days since installed
     */
    fun getDaysSinceInstall(context: Context): Int

    /**
     * open url
     * @param context context
     * @param url target url
     */
    fun openUrl(context: Context, url: String)

    /**
     * open google play listing, if google service is not available, will open browser
     * @param context context
     */
    fun openGooglePlay(context: Context)

    /**
     * open google play listing after a delay or immediately, see [openGooglePlay]
     * @param activity current activity
     * @param delay enable delay before opening google play listing,
     * will call [openGooglePlay] after 500ms
     */
    fun openGooglePlay(activity: Activity, delay: Boolean)

    /**
     * open application settings
     * @param context context
     */
    fun openApplicationSettings(context: Context)

    /**
     * check if packages is installed in device
     * @param context context
     * @param packageNames list of package names
     */
    fun isPackageInstalled(context: Context, packageNames: List<String>): Boolean

    /**
     * check if packages is installed in device
     * @param context context
     * @param packageName package name
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean

    /**
     * force set day mode
     */
    fun setDayMode()

    /**
     * force set night mode
     */
    fun setNightMode()

    /**
     * create action send chooser
     * @param context context
     * @param intent action send intent
     * @param titleId chooser title string resource
     */
    fun createChooser(context: Context, intent: Intent, @StringRes titleId: Int)

    /**
     * create action send chooser
     * @param context context
     * @param intent action send intent
     * @param title chooser title
     */
    fun createChooser(context: Context, intent: Intent, title: String)

    /**
     * a function that shares the media file using Android's default share functionality.
     * It internally uses ChooserReceiver and also awards a Happy Moment for sharing the media content.
     *
     * @param appCompatActivity - The reference activity needed to get the intent result.
     * @param intent - Intent Must be action send intent or action send multiple.
     * @param title - The title for the chooser activity.
     * @param happyMomentDelay - The delay after which Awarding HappyMoment should be called.
     */
    fun createChooserWithHappyMoment(
        appCompatActivity: AppCompatActivity,
        intent: Intent,
        title: String,
        happyMomentDelay: Int = 0
    )

    /**
     * put next activity class into intent
     * @param intent start intent
     * @param destActivity next destination activity class
     */
    fun putDestActivityExtra(intent: Intent, destActivity: Class<*>) : Intent

    /**
     * get next activity class from intent
     * @param intent current intent
     * @return destination activity
     */
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Returns null when the intent is null, has no destination extra, names a class that cannot be
     * found, or names a class that is not an Activity. On success the extra is removed, so a
     * second call on the same intent returns null. The declared reflection exceptions are not
     * caught by callers here. Of them, the shown implementation handles only
     * ClassNotFoundException itself.
     */
    fun getDestinationActivity(intent: Intent?): Class<*>?
}
