/*
 * Drives the permission helper through a Robolectric activity: permissions already held, granted
 * at the prompt, granted after the screen is recreated, and denied with or without a rationale
 * due. request() and answer() play the app asking and the user answering; answer() reads the
 * prompt the shadow activity last recorded and feeds the chosen result back. Each outcome is
 * recorded by the shared callback as one string, so a test checks both what was reported and when
 * it arrived.
 */
package com.telriro.permissions

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.telriro.sampleapp.utils.PhUtilsKt
import oops.speedmeterandlantern2.setting
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AskPermissionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(setting::class.java).setup()
    private val activity = controller.get()
    private val results = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Records "granted [names] declined", with each permission cut after its last dot, so
     * android.permission.ACCESS_FINE_LOCATION becomes ACCESS_FINE_LOCATION.
     */
    private val callback = PermissionResultCallback { granted, list, declined ->
        results += "$granted ${list.map { it.substringAfterLast('.') }} $declined"
    }

    private fun request(vararg permissions: String) =
        PhUtilsKt.requestPermissions(activity, permissions.toList(), callback)

    /**
     * The result goes to `to`, which is a recreated activity in one test; the returned list is
     * what was actually prompted for, which can be fewer than what was requested.
     */
    private fun answer(grant: Boolean, to: setting = activity): List<String> {
        val asked = shadowOf(activity).lastRequestedPermission
        // Granting in the shadow app as well keeps later permission checks in line with the result
        // delivered below.
        if (grant) shadowOf(app).grantPermissions(*asked.requestedPermissions)
        val code = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        to.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { code })
        idle()
        return asked.requestedPermissions.toList()
    }

    private fun settingsDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun grantedAlreadyOrAtThePrompt() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        val helper = AskPermissions(activity)
        helper.requestPermissions(listOf(ACCESS_COARSE_LOCATION), callback)
        assertEquals(listOf("true [ACCESS_COARSE_LOCATION] false"), results)
        // A held permission is reported at once, with no system prompt.
        assertNull(shadowOf(activity).lastRequestedPermission)

        // The same helper asks again after its listener fragment was removed.
        helper.requestPermissions(listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), callback)
        assertEquals(1, results.size)
        // Only the missing fine permission is prompted for, yet the result lists both.
        assertEquals(listOf(ACCESS_FINE_LOCATION), answer(true))
        assertEquals("true [ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION] false", results.last())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun resultAfterTheScreenIsRecreatedStillReachesTheCallback() {
        request(ACCESS_FINE_LOCATION)
        val recreated = controller.recreate().get()
        answer(true, recreated)
        assertEquals(listOf("true [ACCESS_FINE_LOCATION] false"), results)
    }

    @Test
    fun deniedOffersTheAppSettingsUnlessARationaleIsDue() {
        request(ACCESS_FINE_LOCATION)
        // With no rationale due, a denial shows the app-settings dialog and the callback waits for
        // its answer.
        answer(false)
        assertTrue(results.isEmpty())
        settingsDialog().getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("false [ACCESS_FINE_LOCATION] true"), results)
        assertFalse(settingsDialog().isShowing)

        request(ACCESS_FINE_LOCATION)
        answer(false)
        settingsDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens this app's details screen in system settings.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals("package:${app.packageName}", opened.dataString)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Pausing and resuming plays the return from settings, where the permission is checked
        // again and reported as granted.
        controller.pause().resume()
        idle()
        assertEquals("true [ACCESS_FINE_LOCATION] false", results.last())

        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        // Clears the last dialog so the null check below sees only dialogs raised by this request.
        ShadowDialog.reset()
        request(ACCESS_FINE_LOCATION)
        answer(false)
        // With a rationale due the denial is reported at once, with declined false, and no
        // settings dialog appears.
        assertEquals("false [ACCESS_FINE_LOCATION] false", results.last())
        assertNull(ShadowDialog.getLatestDialog())
    }
}
