// Stand-in only (no such class in the AppLovin MAX SDK): the plain ad, error and reward the
// stand-in hands out, and the one-shot load failure hook armed through AppLovinSdk.
package com.applovin.mediation;

public final class StandInMaxAd implements MaxAd {
    private static MaxError nextLoadError;

    private final String adUnitId;
    private final MaxAdFormat format;

    public StandInMaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "StandIn";
    }

    @Override
    public double getRevenue() {
        return 0.0;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    public static synchronized void armLoadFailure(int code, String message) {
        nextLoadError = new Failure(code, message);
    }

    // Reads and clears the armed load failure (null when none).
    public static synchronized MaxError takeLoadFailure() {
        MaxError error = nextLoadError;
        nextLoadError = null;
        return error;
    }

    private static final class Failure implements MaxError {
        private final int code;
        private final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    public static final class Reward implements MaxReward {
        public static final Reward DEFAULT = new Reward();

        private Reward() {
        }

        @Override
        public String getLabel() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    }
}
