/*
 * Stores each event's tracked flag as a boolean, keyed by the event name, in a private preferences
 * file.
 */
package com.telriro.blytics.ftue

import android.content.Context
import android.content.SharedPreferences

class FtueRepositoryImpl(context: Context) : FtueRepository {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("ftue_analytics", Context.MODE_PRIVATE)

    override fun isEventTracked(eventName: String): Boolean {
        // A name that was never marked reads as false.
        return prefs.getBoolean(eventName, false)
    }

    override fun markEventAsTracked(eventName: String) {
        // apply() updates the in-memory copy at once and writes to disk in the background.
        prefs.edit().putBoolean(eventName, true).apply()
    }
}
