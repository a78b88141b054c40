/*
 * Requests runtime permissions for an AppCompatActivity and reports the outcome through a
 * PermissionResultCallback. The callback is kept in an activity-scoped view model, so a recreated
 * activity can still reach it. A headless listener fragment owns the activity-result launcher and
 * is removed after a result is handled. requestPermissions reports success at once when nothing is
 * missing; otherwise the fragment asks for the missing permissions and handlePermissionsResult
 * rechecks the whole list. A refusal with a rationale is reported directly, while a refusal
 * without one shows a dialog that can open app settings and retries the request when an activity
 * next resumes.
 */
package com.telriro.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telriro.ads.interstitial.NoAutoInterstitialFragment
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter
import java.lang.ref.WeakReference

/**
 * Building an instance commits a new listener fragment to the activity at once, with state loss
 * allowed, before any request is made.
 */
class AskPermissions(activity: AppCompatActivity) {

    /**
     * The launcher is registered in a property initializer, so registration happens when the
     * fragment is constructed, before it is created.
     */
    class PermissionListenerFragment : Fragment(), NoAutoInterstitialFragment {
        /**
         * Set only by requestPermissionsInFragment; a lambda is not saved with fragment state, so
         * it is null after the fragment is recreated.
         */
        private var permissionCallback: ((Map<String, Boolean>) -> Unit)? = null

        private lateinit var permissionViewModel: SharedPermissionViewModel

        private val requestPermissionsLauncher: ActivityResultLauncher<Array<String>> =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                // A fragment restored after recreation has no callback; the shared view model's
                // callback then gets the result through a helper for the new activity.
                permissionCallback?.invoke(permissions)
                    ?: AskPermissions(requireActivity() as AppCompatActivity).handlePermissionsResult(permissions.keys.toTypedArray())
            }

        /**
         * The callback is stored before launching so the launcher's result lambda can find it.
         */
        fun requestPermissionsInFragment(
            permissions: Array<String>,
            callback: (Map<String, Boolean>) -> Unit
        ) {
            permissionCallback = callback
            requestPermissionsLauncher.launch(permissions)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            val owner = requireActivity();
            // This is the activity-scoped instance, the same one the AskPermissions helper gets
            // for this activity.
            permissionViewModel =
                ViewModelProvider(owner).get(SharedPermissionViewModel::class.java)
        }

        companion object {
            const val TAG = "PermissionListenerFragment"
        }
    }

    /**
     * Held in the activity's view-model store, so the stored callback survives activity
     * recreation.
     */
    class SharedPermissionViewModel : ViewModel() {
        var permissionCallback: PermissionResultCallback? = null
    }

    /**
     * This is the same instance the fragment gets, so a helper built for a recreated activity
     * finds the callback stored by an earlier helper.
     */
    internal val permissionViewModel =
        ViewModelProvider(activity).get(SharedPermissionViewModel::class.java)

    /**
     * A weak reference does not keep the activity alive; each method that reads it returns early
     * once it is cleared.
     */
    private val activityReference: WeakReference<AppCompatActivity> = WeakReference(activity)

    init {
        activity.supportFragmentManager.beginTransaction()
            .add(PermissionListenerFragment(), PermissionListenerFragment.TAG)
            .commitNowAllowingStateLoss()
    }

    /**
     * This overwrites any earlier callback, so only the latest request is reported to. Only
     * missing permissions are launched, but the result check covers the full list. For example,
     * asking for CAMERA and RECORD_AUDIO with CAMERA already granted launches only RECORD_AUDIO,
     * then rechecks both.
     */
    fun requestPermissions(
        permissions: List<String>,
        onPermissionResult: PermissionResultCallback
    ) {
        // If the activity is gone, nothing is reported.
        val activity = activityReference.get() ?: return

        permissionViewModel.permissionCallback = onPermissionResult

        val deniedPermissions = permissions.filter { permission ->
            ContextCompat.checkSelfPermission(
                activity,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        }

        // When all permissions are already granted, or the list is empty, this reports true with
        // the full list and false as the third argument, then removes the fragment without any
        // system dialog.
        if (deniedPermissions.isEmpty()) {
            permissionViewModel.permissionCallback?.onResult(true, permissions, false)
            destroy()
            return
        }

        // A fragment removed by an earlier request is added again.
        val fragment =
            activity.supportFragmentManager.findFragmentByTag(PermissionListenerFragment.TAG) as? PermissionListenerFragment
                ?: PermissionListenerFragment().also {
                    activity.supportFragmentManager.beginTransaction()
                        .add(it, PermissionListenerFragment.TAG).commitNowAllowingStateLoss()
                }

        // The per-permission map is ignored; handlePermissionsResult rechecks the grant state of
        // every requested permission instead.
        fragment.requestPermissionsInFragment(deniedPermissions.toTypedArray(), { results ->
            handlePermissionsResult(permissions.toTypedArray())
        })
    }

    /**
     * Removes the listener fragment if it is still attached; a later request adds a fresh one.
     */
    private fun destroy() {
        val activity = activityReference.get() ?: return

        val fragment = activity.supportFragmentManager.findFragmentByTag(
            PermissionListenerFragment.TAG
        ) as? PermissionListenerFragment

        if (fragment != null) {
            activity.supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commitNowAllowingStateLoss()
        }
    }

    /**
     * Example: for CAMERA and LOCATION with only LOCATION refused, deniedPermissions is
     * [LOCATION]. If a rationale is due, onResult(false, [LOCATION], false) is sent; otherwise the
     * settings dialog is shown.
     */
    private fun handlePermissionsResult(permissions: Array<String>) {
        val activity = activityReference.get() ?: return

        val deniedPermissions = permissions.filter { permission ->
            !PermissionUtils.hasPermission(activity, permission)
        }

        if (deniedPermissions.isNotEmpty()) {
            // Check if we should show rationale for any permission
            val showRationale = deniedPermissions.any { permission ->
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            }


            if (showRationale) {
                permissionViewModel.permissionCallback?.onResult(
                    false, deniedPermissions, false
                )
            } else {
                handlePermissionDenied(permissions, deniedPermissions)
            }
            // This runs right after the dialog is shown, so the fragment is removed before the
            // user answers; a retry adds a new one.
            destroy()
        } else {
            permissionViewModel.permissionCallback?.onResult(
                true, permissions.toList(), false
            )
            destroy()
        }
    }

    /**
     * The full list is kept for a retry and the denied subset for reporting a decline.
     */
    private fun handlePermissionDenied(
        permissions: Array<String>,
        deniedPermissions: List<String>
    ) {
        val activity = activityReference.get() ?: return

        showOpenSettingsDialog(
            activity,
            activity.getString(R.string.ph_permission_dialog_title),
            activity.getString(R.string.ph_permission_dialog_message),
            activity.getString(R.string.ph_permission_dialog_positive),
            activity.getString(R.string.ph_permission_dialog_negative)
        ) { userAccepted ->
            if (userAccepted) {
                val application = activity.application
                // The listener is registered on acceptance, before settings opens, and fires on
                // the next resume of any activity in the app.
                application.registerActivityLifecycleCallbacks(object :
                    ActivityLifecycleCallbacksAdapter() {
                    override fun onActivityResumed(activity: Activity) {
                        // Unregistering first makes the retry run only once, even if more
                        // activities resume.
                        application.unregisterActivityLifecycleCallbacks(this)

                        // The retry runs through this same helper with the full original list; if
                        // its activity reference has been cleared, the retry returns without
                        // reporting.
                        permissionViewModel.permissionCallback?.let { callback ->
                            requestPermissions(permissions.toList(), callback)
                        }
                    }

                })

            } else {
                // Declining the settings dialog is the only path that passes true as the third
                // argument.
                permissionViewModel.permissionCallback?.onResult(
                    false, deniedPermissions, true
                )
            }
        }
    }

    private fun showOpenSettingsDialog(
        context: Context,
        title: String,
        message: String,
        positiveButtonText: String,
        negativeButtonText: String,
        actionDialogCallback: (aggressAction: Boolean) -> Unit
    ) {
        AlertDialog.Builder(context).apply {
            // Back presses and outside taps do not close the dialog, so the user must pick one of
            // the two buttons.
            setCancelable(false)
            setTitle(title)
            setMessage(message)
            setPositiveButton(positiveButtonText) { dialog, which ->
                dialog.dismiss()
                // The callback runs before settings is opened, so the resume listener is already
                // registered when the settings screen appears.
                actionDialogCallback(true)
                PremiumHelper.getInstance().utils.openApplicationSettings(context)
            }
            setNegativeButton(negativeButtonText) { dialog, which ->
                actionDialogCallback(false)
                dialog.dismiss()
            }
        }.show()
    }
}
