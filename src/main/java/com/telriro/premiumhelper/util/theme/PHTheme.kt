/*
 * Holds the ten color strings of one theme, each null until set; PHThemeHelper fills the unset
 * splash and premium ones and stores the whole object as JSON.
 */
package com.telriro.premiumhelper.util.theme

data class PHTheme(
    var splashBackgroundColor: String? = null,
    var splashTitleColor: String? = null,
    var premiumBackgroundColor: String? = null,
    var premiumIconsColor: String? = null,
    var premiumCtaBackgroundColor: String? = null,
    var premiumCtaTextColor: String? = null,
    var premiumPrimaryTextColor: String? = null,
    var premiumSecondaryTextColor: String? = null,
    var supportSendBtnBgColor: String? = null,
    var supportSendBtnTextColor: String? = null
)
