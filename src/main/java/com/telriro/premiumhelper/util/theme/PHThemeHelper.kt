/*
 * Stores a light and a dark PHTheme as Gson JSON in private preferences and paints those colors
 * onto the splash, premium and contact support screens. saveTheme fills the unset splash and
 * premium colors from the activity's theme attributes, after optionally switching the activity to
 * the offering style, then writes one key per mode. getTheme or getCurrentTheme reads a theme
 * back, and each bind method parses its color strings with Color.parseColor and applies them to
 * views found by id.
 */
package com.telriro.premiumhelper.util.theme

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.google.gson.Gson
import com.telriro.premium.PremiumActivity
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.support.ContactSupportActivity
import com.telriro.premiumhelper.ui.splash.PHSplashActivity
import timber.log.Timber

class PHThemeHelper(private val context: Context) {

    /**
     * Both saved themes live in this file, under the keys "dark_theme" and "light_theme".
     */
    private val prefs = context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun saveTheme(appCompatActivity: AppCompatActivity, phTheme: PHTheme, isDark: Boolean) {
        val key = if (isDark) "dark_theme" else "light_theme"
        // Unset colors are filled from the activity's theme attributes before saving. The support
        // button colors are copied as given and may stay null.
        val updatedTheme = phTheme.withDefaultColors(appCompatActivity)
        val themeJson = gson.toJson(updatedTheme)
        // apply() updates the in-memory preferences at once, so a following getTheme sees the new
        // JSON, while the disk write happens in the background.
        prefs.edit().putString(key, themeJson).apply()
    }

    /**
     * Returns null when nothing was saved for that mode; a stored theme comes back with any nulls
     * it was saved with, such as the support colors.
     */
    fun getTheme(isDark: Boolean): PHTheme? {
        val key = if (isDark) "dark_theme" else "light_theme"
        val themeJson = prefs.getString(key, null)
        return themeJson?.let { gson.fromJson(it, PHTheme::class.java) }
    }

    fun getCurrentTheme(): PHTheme? {
        // Only the night bits of uiMode are compared, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED pick the light theme.
        val isDarkTheme = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        return getTheme(isDarkTheme)
    }

    /**
     * The theme switch must run first, because getThemeColorFromXML resolves attributes against
     * activity.theme, so the defaults come from the offering style whenever one is set. Colors
     * that are already non-null are kept as they are.
     */
    private fun PHTheme.withDefaultColors(activity: AppCompatActivity): PHTheme {
        setPhOfferingActivityTheme(activity)
        return copy(
            splashBackgroundColor = splashBackgroundColor ?: getThemeColorFromXML(
                activity,
                R.attr.ph_splash_background_color
            ),
            splashTitleColor = splashTitleColor ?: getThemeColorFromXML(
                activity,
                R.attr.ph_splash_title_color
            ),
            premiumBackgroundColor = premiumBackgroundColor ?: getThemeColorFromXML(
                activity,
                R.attr.premium_offer_background_color
            ),
            premiumIconsColor = premiumIconsColor ?: getThemeColorFromXML(
                activity,
                R.attr.premium_offer_feature_icon_color
            ),
            premiumCtaBackgroundColor = premiumCtaBackgroundColor ?: getThemeColorFromXML(
                activity,
                R.attr.premium_offer_cta_button_color
            ),
            premiumCtaTextColor = premiumCtaTextColor ?: getThemeColorFromXML(
                activity,
                R.attr.premium_offer_cta_button_text_color
            ),
            premiumPrimaryTextColor = premiumPrimaryTextColor ?: getThemeColorFromXML(
                activity,
                R.attr.premium_offer_primary_text_color
            ),
            premiumSecondaryTextColor = premiumSecondaryTextColor ?: getThemeColorFromXML(
                activity,
                R.attr.premium_offer_secondary_text_color
            ),
            supportSendBtnBgColor = this.supportSendBtnBgColor,
            supportSendBtnTextColor = this.supportSendBtnTextColor,
        )
    }

    private fun setPhOfferingActivityTheme(activity: Activity) {
        val r = activity.obtainStyledAttributes(
            R.style.PhPremiumOfferingTheme,
            intArrayOf(R.attr.premium_offering_style)
        )
        // getResourceId returns -1 when the attribute is missing. Only a positive id is applied;
        // otherwise the activity keeps its current theme.
        val overwriteTheme: Int = r.getResourceId(0, -1)
        if (overwriteTheme > 0) {
            activity.setTheme(overwriteTheme)
        }
        // The TypedArray must be recycled, and only after the last read from it.
        r.recycle()
    }


    private fun getThemeColorFromXML(activity: Activity, attrResId: Int): String {
        val typedValue = TypedValue()
        activity.theme.resolveAttribute(attrResId, typedValue, true)
        // The alpha byte is masked off and six hex digits are kept, e.g. data 0x801A2B3C gives
        // "#1A2B3C", so a translucent theme color is saved as opaque.
        return String.format("#%06X", (0xFFFFFF and typedValue.data))

    }

    fun bindSplashPhTheme(activity: PHSplashActivity, phTheme: PHTheme) {
        // Color.parseColor throws on a null or malformed string, and the cast throws if the
        // title's parent is not a RelativeLayout. Either error is logged, and any step after it is
        // skipped, leaving the splash partly unstyled.
        try {
            activity.findViewById<TextView>(R.id.ph_splash_title_text).apply {
                setTextColor(Color.parseColor(phTheme.splashTitleColor))
                (parent as RelativeLayout).setBackgroundColor(Color.parseColor(phTheme.splashBackgroundColor))
            }

        }catch (e: Exception){
            Timber.e(e)
        }
    }

    /**
     * Unlike the splash binder, nothing here is caught, so a null or malformed premium color
     * throws. Themes saved through saveTheme have all eight premium colors filled.
     */
    fun bindPremiumPhTheme(activity: PremiumActivity<*>, phTheme: PHTheme) {
        activity.findViewById<TextView>(R.id.btnCta)?.apply {
            setTextColor(Color.parseColor(phTheme.premiumCtaTextColor))
            ViewCompat.setBackgroundTintList(
                this,
                ColorStateList.valueOf(Color.parseColor(phTheme.premiumCtaBackgroundColor))
            )
        }
        (activity.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0).apply {
            // Here this is the first child of the content frame, which is the layout the activity
            // set as its content view.
            setBackgroundColor(Color.parseColor(phTheme.premiumBackgroundColor))
            val mainColor = Color.parseColor(phTheme.premiumIconsColor!!)
            activity.findViewById<ImageView>(R.id.imvCrown)?.setColorFilter(mainColor)
            // This recolors every ImageView and AppCompatTextView below the root, the crown
            // included. The title and price colors are therefore set after this call, so they
            // override the main color.
            applyMainColorToRelaunchIconsAndFeatures(this, mainColor)
        }

        activity.findViewById<TextView>(R.id.tvTitle)
            ?.setTextColor(Color.parseColor(phTheme.premiumPrimaryTextColor))
        activity.findViewById<TextView>(R.id.tvTitle)
            ?.setTextColor(Color.parseColor(phTheme.premiumPrimaryTextColor))
        // listOfNotNull skips any of these views that the layout lacks.
        listOfNotNull(
            activity.findViewById<TextView>(R.id.tvSubTitle),
            activity.findViewById<TextView>(R.id.tvPriceOld),
            activity.findViewById<TextView>(R.id.tvPriceCurrent),
        )
            .forEach {
                it.setTextColor(Color.parseColor(phTheme.premiumSecondaryTextColor))
            }

        val progressBar = activity.findViewById<ProgressBar>(R.id.progress)
        // The spinner takes the secondary text color. A progress bar without an indeterminate
        // drawable is left alone.
        progressBar.indeterminateDrawable?.let { drawable ->
            DrawableCompat.setTint(
                DrawableCompat.wrap(drawable),
                Color.parseColor(phTheme.premiumSecondaryTextColor)
            )
        }
    }

    fun bindContactSupportPhTheme(activity: ContactSupportActivity, phTheme: PHTheme) {
        activity.findViewById<Button>(R.id.button_send)?.apply {
            // A null color leaves the button's own background tint or text color unchanged.
            phTheme.supportSendBtnBgColor?.let { colorCode ->
                ViewCompat.setBackgroundTintList(
                    this,
                    ColorStateList.valueOf(Color.parseColor(colorCode))
                )
            }

            phTheme.supportSendBtnTextColor?.let { textColor ->
                setTextColor(Color.parseColor(textColor))
            }
        }
    }

    /**
     * Walks the tree depth first. A ViewGroup is matched before the leaf cases, so a container
     * itself is never tinted. Views that are neither an ImageView nor an AppCompatTextView are
     * skipped.
     */
    private fun applyMainColorToRelaunchIconsAndFeatures(rootView: View, mainColor: Int) {
        when (rootView) {
            is ViewGroup -> {
                for (i in 0 until rootView.childCount) {
                    applyMainColorToRelaunchIconsAndFeatures(rootView.getChildAt(i), mainColor)
                }
            }

            is ImageView -> {
                rootView.setColorFilter(mainColor)
            }

            is AppCompatTextView -> {
                rootView.setTextColor(mainColor)
                rootView.setTextViewDrawableTint(mainColor)
            }
        }
    }

    /**
     * compoundDrawables holds the left, top, right and bottom drawables in that order, with null
     * for an unset side, and null entries are skipped.
     */
    private fun TextView.setTextViewDrawableTint(mainColor: Int) {
        val drawables = arrayOf(
            compoundDrawables[0], // Left
            compoundDrawables[1], // Top
            compoundDrawables[2], // Right
            compoundDrawables[3], // Bottom
        )
        drawables.forEach { drawable ->
            drawable?.let {
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // views that use the same drawable resource.
                it.mutate()
                DrawableCompat.setTint(DrawableCompat.wrap(it), mainColor)
            }
        }
    }
}
