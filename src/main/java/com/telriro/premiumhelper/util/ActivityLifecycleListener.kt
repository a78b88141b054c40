/*
 * Wraps another callbacks object. Each of the seven methods forwards the event only when the
 * activity's runtime class equals activityClass, and otherwise drops it. It is registered with the
 * Application like any other lifecycle callback.
 */
package com.telriro.premiumhelper.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Passes on to callbacks only the lifecycle events of activities of activityClass.
 */
class ActivityLifecycleListener(
    private val activityClass: Class<*>,
    private val callbacks: Application.ActivityLifecycleCallbacks,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Exact class equality, not an instanceof test. For example, with activityClass set to
     * AppCompatActivity, a concrete subclass of it never matches.
     */
    private fun Activity.matches() = javaClass == activityClass

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.matches()) callbacks.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity.matches()) callbacks.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity.matches()) callbacks.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity.matches()) callbacks.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity.matches()) callbacks.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (activity.matches()) callbacks.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity.matches()) callbacks.onActivityDestroyed(activity)
    }
}
