package com.telriro.ads.interstitial

/**
 * Marks a fragment on which no interstitial is shown automatically.
 */
interface NoAutoInterstitialFragment
