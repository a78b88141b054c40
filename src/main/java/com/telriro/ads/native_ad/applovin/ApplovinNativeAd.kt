/*
 * A loaded AppLovin MAX native ad paired with its showing view.
 */
package com.telriro.ads.native_ad.applovin

import com.applovin.mediation.MaxAd
import com.telriro.ads.native_ad.PhNativeAd
import com.telriro.ads.native_ad.PhNativeAdView

class ApplovinNativeAd(adView: PhNativeAdView, val maxAd: MaxAd) : PhNativeAd(adView)
