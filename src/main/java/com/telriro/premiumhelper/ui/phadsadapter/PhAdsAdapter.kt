package com.telriro.premiumhelper.ui.phadsadapter

object PhAdsAdapter {
    /** The kind of ad placed in a list. */
    enum class AdType { NATIVE, BANNER }
}
