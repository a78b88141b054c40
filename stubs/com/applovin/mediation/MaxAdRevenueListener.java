// Stand-in for the AppLovin MAX SDK (not rebuilt here): revenue listener.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
