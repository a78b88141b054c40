/*
 * show stores the layout in the fragment's arguments, and onCreateDialog reads it back, so a
 * dialog that FragmentManager recreates after a configuration change keeps its layout. Rate
 * records the rating in Preferences, then opens the store listing.
 */
package com.telriro.premiumhelper.ui.rate

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R

/**
 * Asks the user to rate the app. Rate opens the store listing and is remembered; Later closes.
 */
class RateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // -1 means the helper's own ph_rate_dialog layout; any other value is used as a layout
        // resource.
        val layout = requireArguments().getInt(ARG_LAYOUT)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.ph_rate_title)
            .setView(if (layout == -1) R.layout.ph_rate_dialog else layout)
            .setPositiveButton(R.string.ph_rate) { _, _ ->
                PremiumHelper.getInstance().preferences.onRated()
                // onRated has already run at this point, so the rating is stored even if the store
                // listing cannot be opened.
                PremiumHelper.getInstance().utils.openGooglePlay(requireContext())
            }
            .setNegativeButton(R.string.ph_later, null)
            .create()
    }

    companion object {
        private const val ARG_LAYOUT = "rate_dialog_layout"

        fun show(fm: FragmentManager, layout: Int) {
            RateDialog().apply { arguments = Bundle().apply { putInt(ARG_LAYOUT, layout) } }
                .show(fm, "rate_dialog")
        }
    }
}
