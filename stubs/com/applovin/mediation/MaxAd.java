// Stand-in for the AppLovin MAX SDK (not rebuilt here): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    MaxAdFormat getFormat();
}
