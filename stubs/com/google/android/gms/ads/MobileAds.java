// Stand-in for the Google Mobile Ads SDK (not rebuilt here): initialization, plus a one-shot
// test hook that makes the next load fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static LoadAdError nextLoadError;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static synchronized void failNextLoad(int code, String message) {
        nextLoadError = new LoadAdError(code, message);
    }

    // Stand-in only: read and clear the armed load failure (null when none). Public because
    // the stand-in ad classes live in subpackages.
    public static synchronized LoadAdError takeLoadFailure() {
        LoadAdError error = nextLoadError;
        nextLoadError = null;
        return error;
    }
}
