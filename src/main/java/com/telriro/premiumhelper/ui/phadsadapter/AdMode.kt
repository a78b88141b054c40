/*
 * Describes three ways of placing ads as subclasses of one sealed type, and each variant reports a
 * fixed integer type code from the companion.
 */
package com.telriro.premiumhelper.ui.phadsadapter

sealed class AdMode {

    abstract val type: Int

    data class Interval(val interval: Int) : AdMode() {
        override val type: Int
            get() = TYPE_INTERVAL
    }

    data class OneAdPerPage(val enabled: Boolean = true) : AdMode() {
        override val type: Int
            get() = TYPE_ONE_AD_PER_PAGE
    }

    data class FixedPositions(val listOfAdPositions: Set<Int>) : AdMode() {
        override val type: Int
            get() = TYPE_FIXED_POSITIONS
    }
    companion object {

        /**
         * Codes 0, 1 and 2 belong to Interval, OneAdPerPage and FixedPositions, one code per
         * variant.
         */
        const val TYPE_INTERVAL = 0
        const val TYPE_ONE_AD_PER_PAGE = 1
        const val TYPE_FIXED_POSITIONS = 2

    }
}
