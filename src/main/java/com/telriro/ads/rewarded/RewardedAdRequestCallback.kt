/*
 * Request callback for rewarded ads, which adds a reward event to the fullscreen ad events.
 */
package com.telriro.ads.rewarded

import com.telriro.ads.FullscreenAdRequestCallback

open class RewardedAdRequestCallback: FullscreenAdRequestCallback(true) {

    open fun onRewardGranted(rewardItem: RewardItem) {}

}
