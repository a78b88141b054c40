/*
 * A loaded AdMob native ad paired with the view that shows it.
 */
package com.telriro.ads.native_ad.admob

import com.google.android.gms.ads.nativead.NativeAd
import com.telriro.ads.native_ad.PhNativeAd
import com.telriro.ads.native_ad.PhNativeAdView

class AdMobNativeAd(adView: PhNativeAdView, val nativeAd: NativeAd) : PhNativeAd(adView)
