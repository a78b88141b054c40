package com.telriro.premiumhelper.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PackageUtils {
    /** The app's versionName from its manifest, or "" when it has none. */
    fun getAppVersionName(context: Context): String =
        PremiumHelperUtils.getPackageInfo(context, context.packageName)?.versionName ?: ""
}

object PremiumHelperUtils {
    /** The package's info, or null when it is not installed. */
    fun getPackageInfo(context: Context, packageName: String): PackageInfo? = try {
        context.packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
