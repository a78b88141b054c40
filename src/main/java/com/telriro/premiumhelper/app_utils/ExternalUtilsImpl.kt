package com.telriro.premiumhelper.app_utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.app.PendingIntent
import android.provider.Settings

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter
import com.telriro.premiumhelper.util.ActivityLifecycleListener
import com.telriro.premiumhelper.util.ChooserReceiver
import com.telriro.premiumhelper.util.PackageUtils
import com.telriro.premiumhelper.util.PremiumHelperUtils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

import java.lang.reflect.InvocationTargetException

/**
 * external manager
 */
internal class ExternalUtilsImpl : ExternalUtils {
    /**
     * get first install date
     * @param context context
     * @return long, time in UTC milliseconds from the epoch (midnight, January 1, 1970 UTC).
     */
    override fun getInstalledDate(context: Context): Long {
        return try {
            context.packageManager
                .getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: Throwable) {
            // Any failure reports "installed now", so days since install becomes 0.
            System.currentTimeMillis()
        }
    }

    /**
     * get app icon resId
     * @param context context
     * @return app icon resId
     */
    override fun getApplicationIcon(context: Context): Int {
        return context.applicationInfo.icon
    }

    /**
     * get app name
     * @param context context
     * @return app name
     */
    override fun getApplicationName(context: Context): String {
        return try {
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            // labelRes 0 means the manifest label is a literal string rather than a resource.
            if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
                stringId
            )
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * get app version name
     * @param context context
     * @return short-string version name of the application,
     * this is the string shown to the user
     * (e.g., "1.2.3"), as supplied by the versionName
     * attribute in the manifest.
     */
    override fun getVersionName(context: Context): String {
        return PackageUtils.getAppVersionName(context)
    }

    /**
     * check is application on main process
     * @param context context
     * @return true if
     *              process name is unknown or empty
     *              or equals the application package name
     */
    override fun isOnMainProcess(context: Context): Boolean {
        // A null name counts as the main process.
        val processName = getProcessName(context) ?: return true

        return processName.isEmpty() || processName == context.packageName
    }

    /**
     * get current process name
     * @param context context
     * @return process name or null
     */
    override fun getProcessName(context: Context): String? {
        try {
            val pid = android.os.Process.myPid()
            val am =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Can be null. Any exception in the lookup is swallowed, and null is returned.
            val runningAppProcesses: List<ActivityManager.RunningAppProcessInfo>? =
                am.runningAppProcesses
            if (runningAppProcesses != null) {
                for (processInfo in runningAppProcesses) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName
                    }
                }
            }
        } catch (e: Throwable) {
        }

        return null
    }

    /**
     * get days since installing the app
     * @param context context
     * @return days since installed
     */
    override fun getDaysSinceInstall(context: Context): Int {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms per day. Integer division truncates, so 36 hours
        // gives 1. When the install date falls back to now, the result is 0.
        return ((System.currentTimeMillis() - getInstalledDate(context)) / (24 * 60 * 60 * 1000)).toInt()
    }

    /**
     * open url
     * @param context context
     * @param url target url
     */
    override fun openUrl(context: Context, url: String) {
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            // Starting from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws. That is
            // caught and logged here, not rethrown.
            context.startActivity(i)
            PremiumHelper.getInstance().ignoreNextAppStart()
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    /**
     * open google play listing after a delay or immediately, see [openGooglePlay]
     * @param activity current activity
     * @param delay enable delay before opening google play listing,
     * will call [openGooglePlay] after 500ms
     */
    override fun openGooglePlay(activity: Activity, delay: Boolean) {
        // Only a LifecycleOwner gets the coroutine. Other activities open the store at once and
        // ignore the delay. If the activity is destroyed during the 500 ms wait, the coroutine is
        // cancelled and the store never opens.
        if (activity is LifecycleOwner) {
            activity.lifecycleScope.launch {
                if (delay) {
                    delay(500)
                }
                openGooglePlay(activity)
            }
        } else {
            openGooglePlay(activity)
        }
    }

    /**
     * open google play listing, if google service is not available, will open browser
     * @param context context
     */
    override fun openGooglePlay(context: Context) {
        try {
            context.startActivity(
                rateIntentForUrl(
                    "market://details",
                    context.packageName
                )
            )
            // Reached only if startActivity did not throw, so a failed launch never calls
            // ignoreNextAppStart.
            PremiumHelper.getInstance().ignoreNextAppStart()
        } catch (e: ActivityNotFoundException) {
            // Falls back to the web listing when nothing handles the market: scheme.
            try {
                context.startActivity(
                    rateIntentForUrl(
                        "https://play.google.com/store/apps/details",
                        context.packageName
                    )
                )
                PremiumHelper.getInstance().ignoreNextAppStart()
            } catch (o_O: Throwable) {
                Timber.tag("PremiumHelper").e(o_O, "Failed to open google play")
            }
        }
    }

    private fun rateIntentForUrl(url: String, packageName: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, packageName)))
        // NO_HISTORY keeps the store page out of the back stack. NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in its own task. NEW_TASK is needed when the context is not an Activity.
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(flags)
        return intent
    }

    /**
     * open application settings
     * @param context context
     */
    override fun openApplicationSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = "package:" + context.packageName
            intent.data = Uri.parse(uri)
            // Failures are ignored silently, and ignoreNextAppStart is skipped.
            context.startActivity(intent)
            PremiumHelper.getInstance().ignoreNextAppStart()
        } catch (ignore: Throwable) {
        }
    }

    /**
     * check if packages is installed in device
     * @param context context
     * @param packageNames list of package names
     */
    override fun isPackageInstalled(context: Context, packageNames: List<String>): Boolean {
        // An empty list returns false.
        return packageNames.any { isPackageInstalled(context, it) }
    }

    /**
     * check if package is installed in device
     * @param context context
     * @param packageName package name
     */
    override fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return PremiumHelperUtils.getPackageInfo(context, packageName) != null
    }

    /**
     * force set night mode
     */
    override fun setNightMode() {
        // Applies process-wide, and started AppCompat activities are recreated to match.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    /**
     * force set day mode
     */
    override fun setDayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    override fun createChooser(context: Context, intent: Intent, @StringRes titleId: Int) {
        // getString throws Resources.NotFoundException for an invalid id.
        createChooser(context, intent, context.getString(titleId))
    }

    override fun createChooser(context: Context, intent: Intent, title: String) {
        val targetIntent = Intent(context, ChooserReceiver::class.java)

        // Request code 0 and FLAG_UPDATE_CURRENT make every chooser reuse one PendingIntent. On
        // API 31+ a mutability flag is mandatory, and it must be mutable so the system can add the
        // chosen component to the broadcast.
        val sender =
            PendingIntent.getBroadcast(
                context,
                0,
                targetIntent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            )

        // The IntentSender is fired to ChooserReceiver when the user picks a share target.
        val createChooser = Intent.createChooser(intent, title, sender.intentSender)
        context.startActivity(createChooser)
    }

    /**
     * a function that shares the media file using Android's default share functionality.
     * It internally uses ChooserReceiver and also awards a Happy Moment for sharing the media content.
     *
     * @param appCompatActivity - The reference activity needed to get the intent result.
     * @param intent - Intent Must be action send intent or action send multiple.
     * @param title - The title for the chooser activity.
     * @param happyMomentDelay - The delay after which Awarding HappyMoment should be called.
     */
    override fun createChooserWithHappyMoment(
        appCompatActivity: AppCompatActivity,
        intent: Intent,
        title: String,
        happyMomentDelay: Int
    ) {

        val targetIntent = Intent(appCompatActivity, ChooserReceiver::class.java)

        val sender =
            PendingIntent.getBroadcast(
                appCompatActivity,
                0,
                targetIntent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            )

        val createChooser = Intent.createChooser(intent, title, sender.intentSender)
        appCompatActivity.startActivity(createChooser)

        var relaunchLifecycleListener: ActivityLifecycleListener? = null
        // Declared first and then assigned so the callback can refer to its own listener and
        // unregister it.
        relaunchLifecycleListener = ActivityLifecycleListener(
            appCompatActivity.javaClass,
            object : ActivityLifecycleCallbacksAdapter() {
                override fun onActivityResumed(activity: Activity) {
                    super.onActivityResumed(activity)
                    // Unregisters on the first resume, so one share awards at most one happy
                    // moment.
                    appCompatActivity.application.unregisterActivityLifecycleCallbacks(
                        relaunchLifecycleListener
                    )
                    PremiumHelper.getInstance().onHappyMoment(
                        appCompatActivity,
                        -1,
                        happyMomentDelay
                    )
                }
            }
        )

        // Registered after the chooser starts. The award is triggered by the first resume
        // delivered after this point.
        appCompatActivity.application
            .registerActivityLifecycleCallbacks(relaunchLifecycleListener)
    }

    /**
     * put next activity class into intent
     * @param intent start intent
     * @param destActivity next destination activity class
     */
    override fun putDestActivityExtra(intent: Intent, destActivity: Class<*>): Intent {
        // Stores the class name, not the Class, under the key that getDestinationActivity reads.
        return intent.putExtra("dest_activity", destActivity.name)
    }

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
    override fun getDestinationActivity(intent: Intent?): Class<*>? {
        intent?.run {

            getStringExtra("dest_activity")?.let { destinationActivity ->

                Timber.tag("PremiumHelper").d("dest_activity key identified in the intent. Value: $destinationActivity")

                return try {
                    // initialize=false loads the class without running its static initializers
                    // before the Activity check.
                    val destinationClass = Class.forName(destinationActivity, false, this@ExternalUtilsImpl.javaClass.classLoader)
                    if (Activity::class.java.isAssignableFrom(destinationClass)) {
                        Timber.tag("PremiumHelper").d("dest_activity from intent is a valid activity. Returned to the caller.")
                        // Removing the extra makes the redirect one-shot for this intent.
                        removeExtra("dest_activity")
                        destinationClass
                    } else {
                        // If the destination class is not an Activity, log an error
                        Timber.tag("PremiumHelper").e("dest_activity Destination activity ($destinationActivity) sent in the intent is not an instance of [Activity]")
                        null
                    }
                } catch (e: ClassNotFoundException) {
                    // If the destination activity class is not found, log an error
                    Timber.tag("PremiumHelper").e("dest_activity Destination activity ($destinationActivity) not found.")
                    null
                }
            }
        }

        return null
    }
}
