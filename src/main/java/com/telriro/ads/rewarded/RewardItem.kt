/*
 * Reward handed to the caller: its type name and amount.
 */
package com.telriro.ads.rewarded

data class RewardItem(
    val rewardType: String,
    val amount: Int,
)
