// Stand-in for the Google User Messaging Platform SDK (not rebuilt here): privacy options are
// always required; the privacy options form is a plain dialog that records the choice.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the real SDK, whose requirement status stays unknown until a consent info update, this
 * stub always reports a fixed status, and its dialog writes one of two fixed consent strings
 * before posting a null error to the listener.
 */
public class UserMessagingPlatform {
    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    private UserMessagingPlatform() {
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return () -> ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Personalized ads")
                .setMessage("Allow personalized ads?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> record(activity, "1111111111", listener))
                .setNegativeButton("Do not consent", (dialog, which) -> record(activity, "0000000000", listener))
                .show();
    }

    private static void record(Activity activity, String purposeConsents, ConsentForm.OnConsentFormDismissedListener listener) {
        preferences(activity).edit().putString(PURPOSE_CONSENTS, purposeConsents).commit();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onConsentFormDismissed(null);
        });
    }
}
