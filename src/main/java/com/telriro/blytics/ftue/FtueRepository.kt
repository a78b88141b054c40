/*
 * Remembers, by event name, whether an event has already been marked as tracked.
 */
package com.telriro.blytics.ftue

interface FtueRepository {
    fun isEventTracked(eventName: String): Boolean
    fun markEventAsTracked(eventName: String)
}
