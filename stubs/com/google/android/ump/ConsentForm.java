// Stand-in for the Google User Messaging Platform SDK (not rebuilt here): consent form types.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
