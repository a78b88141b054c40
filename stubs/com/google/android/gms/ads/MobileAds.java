// Stand-in for the Google Mobile Ads SDK (not rebuilt here): initialization, plus one-shot
// test hooks that make the next load or show fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static final String DOMAIN = "com.google.android.gms.ads";
    private static LoadAdError nextLoadError;
    private static AdError nextShowError;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static synchronized void failNextLoad(int code, String message) {
        nextLoadError = new LoadAdError(code, message, DOMAIN);
    }

    public static synchronized void failNextShow(int code, String message) {
        nextShowError = new AdError(code, message, DOMAIN);
    }

    // Stand-in only: read and clear the armed load failure (null when none). Public because
    // the stand-in ad classes live in subpackages.
    public static synchronized LoadAdError takeLoadFailure() {
        LoadAdError error = nextLoadError;
        nextLoadError = null;
        return error;
    }

    // Stand-in only: read and clear the armed show failure (null when none).
    public static synchronized AdError takeShowFailure() {
        AdError error = nextShowError;
        nextShowError = null;
        return error;
    }
}
