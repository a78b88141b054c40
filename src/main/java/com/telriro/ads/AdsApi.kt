/*
 * Bundles the interstitial and rewarded ad entry points for callers.
 */
package com.telriro.ads

import com.telriro.ads.interstitial.InterstitialsApi
import com.telriro.ads.rewarded.RewardedApi

class AdsApi(val interstitialsApi: InterstitialsApi, val rewardedApi: RewardedApi)
