/*
 * Pairs an inflated native ad view with the binder that describes its layout. PhNativeAdViewBinder
 * is built only through its Builder, which starts every id at 0 and lets setters be chained. build
 * copies the builder's current values into the binder, so later builder changes leave a binder
 * already built untouched.
 */
package com.telriro.ads.native_ad

import android.content.Context
import android.view.View

/** A native ad's view and the binder that names its parts. */
class PhNativeAdView(val sourceView: View, private val viewBinder: PhNativeAdViewBinder) {
    fun getView(): View = sourceView
    fun getViewBinder(): PhNativeAdViewBinder = viewBinder
}

/**
 * A native ad layout and the ids of its parts; an id of 0 is not set.
 */
class PhNativeAdViewBinder private constructor(builder: Builder) {
    val layoutResourceId = builder.layoutResourceId
    val titleTextViewId = builder.titleTextViewId
    val bodyTextViewId = builder.bodyTextViewId
    val advertiserId = builder.advertiserId
    val iconImageViewId = builder.iconImageViewId
    val mediaViewId = builder.mediaViewId
    val optionsContainerId = builder.optionsContainerId
    val ratingBarId = builder.ratingBarId
    val callToActionButtonId = builder.callToActionButtonId

    class Builder(private val context: Context) {
        internal var layoutResourceId = 0
        internal var titleTextViewId = 0
        internal var bodyTextViewId = 0
        internal var advertiserId = 0
        internal var iconImageViewId = 0
        internal var mediaViewId = 0
        internal var optionsContainerId = 0
        internal var ratingBarId = 0
        internal var callToActionButtonId = 0

        /**
         * Each setter returns the builder through apply, e.g.
         * Builder(context).setLayoutResourceId(layout).setTitleTextViewId(title).build(), leaving
         * every id not set at 0.
         */
        fun setLayoutResourceId(id: Int) = apply { layoutResourceId = id }
        fun setTitleTextViewId(id: Int) = apply { titleTextViewId = id }
        fun setBodyTextViewId(id: Int) = apply { bodyTextViewId = id }
        fun setAdvertiserId(id: Int) = apply { advertiserId = id }
        fun setIconImageViewId(id: Int) = apply { iconImageViewId = id }
        fun setMediaViewId(id: Int) = apply { mediaViewId = id }
        fun setOptionsContainerId(id: Int) = apply { optionsContainerId = id }
        fun setRatingBarViewId(id: Int) = apply { ratingBarId = id }
        fun setCallToActionButtonId(id: Int) = apply { callToActionButtonId = id }
        fun build() = PhNativeAdViewBinder(this)
    }
}
