/*
 * Builds the settings list in code as a vertical column of buttons, each calling one PremiumHelper
 * API. onResume refreshes three of the buttons from the purchase and consent state. A purchase
 * made on the premium screen, or a consent change, is therefore reflected when the user returns
 * here.
 */
package com.telriro.premiumhelper.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.fragment.app.Fragment

import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R

/**
 * The helper's settings: Remove ads, Personalized ads, Customer support, Rate us, Share this app,
 * Privacy policy and Terms, each doing what the helper's API does.
 */
class PhSettingsFragment : Fragment() {

    /**
     * lateinit fields set in onCreateView and read in onResume; the Fragment lifecycle creates the
     * view before resuming.
     */
    private lateinit var removeAds: Button
    private lateinit var personalizedAds: Button
    private lateinit var customerSupport: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val helper = PremiumHelper.getInstance()
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Local builder that makes a button, wires its action, adds it to the list and returns it,
        // so a caller can keep the buttons that onResume changes.
        fun item(text: Int, action: () -> Unit) = Button(requireContext()).apply {
            setText(text)
            setOnClickListener { action() }
            list.addView(this)
        }
        removeAds = item(R.string.ph_remove_ads) { helper.showPremiumOffering(requireActivity(), "settings") }
        personalizedAds = item(R.string.ph_personalized_ads) { helper.settingsApi.openCMPDialog(requireActivity()) }
        customerSupport = item(R.string.ph_customer_support) { helper.contactSupportApi.sendEmail(requireActivity()) }
        // The rate dialog is shown through parentFragmentManager, the manager that holds this
        // fragment.
        item(R.string.ph_rate_us) { helper.showRateDialog(parentFragmentManager) }
        item(R.string.ph_share_app) { helper.shareApi.shareApp(requireActivity()) }
        item(R.string.ph_privacy_policy) { helper.showPrivacyPolicy(requireActivity()) }
        item(R.string.ph_terms) { helper.showTermsAndConditions(requireActivity()) }
        return ScrollView(requireContext()).apply { addView(list) }
    }

    override fun onResume() {
        super.onResume()
        val helper = PremiumHelper.getInstance()
        val premium = helper.hasActivePurchase()
        // A user with a purchase does not see Remove ads, and customer support switches to the VIP
        // label.
        removeAds.visibility = if (premium) View.GONE else View.VISIBLE
        customerSupport.setText(if (premium) R.string.ph_vip_customer_support else R.string.ph_customer_support)
        // Personalized ads appears only while the consent SDK reports that privacy options are
        // required.
        personalizedAds.visibility = if (helper.isConsentAvailable) View.VISIBLE else View.GONE
    }
}
