package com.telriro.ads

/**
 * What happens to a full-screen ad request, in order: onStartShow, onImpression, onClick (if
 * clicked), onClosed; or onError when the ad is refused or fails.
 */
open class FullscreenAdRequestCallback @JvmOverloads constructor(val isRewarded: Boolean = false) {
    open fun onStartShow() {}
    open fun onImpression() {}
    open fun onClosed() {}
    open fun onError(error: PhAdError) {}
    open fun onClick() {}
}
