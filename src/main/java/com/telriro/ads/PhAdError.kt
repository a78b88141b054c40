/*
 * Fixed objects cover premium users and overlapping or unready full-screen ads; LoadAdError
 * carries a provider's message.
 */
package com.telriro.ads

/**
 * Why an ad was not shown.
 */
sealed class PhAdError(val message: String?) {
    object UserIsPremium : PhAdError("User is premium")
    object FullscreenAdAlreadyInProgress : PhAdError("A full-screen ad is already in progress")
    object FullscreenAdNotReady : PhAdError("The full-screen ad is not ready")
    class LoadAdError(message: String?) : PhAdError(message)

    /**
     * Prints, e.g., UserIsPremium(User is premium).
     */
    override fun toString() = "${javaClass.simpleName}($message)"

    companion object {
        fun fromThrowable(e: Throwable): PhAdError = LoadAdError(e.message)
    }
}
