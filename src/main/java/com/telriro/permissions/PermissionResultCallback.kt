package com.telriro.permissions

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 * The outcome of a permission request: granted, the permissions it concerns (the denied ones when
 * not granted), and whether the user declined to open the app settings.
 */
fun interface PermissionResultCallback {
    fun onResult(granted: Boolean, permissions: List<String>, settingsDeclined: Boolean)
}

object PermissionUtils {
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
