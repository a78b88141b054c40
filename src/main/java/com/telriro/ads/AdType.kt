/*
 * Ad kinds passed to analytics, e.g. INTERSTITIAL from InterstitialManager.
 */
package com.telriro.ads

enum class AdType { REWARDED, INTERSTITIAL, NATIVE }
