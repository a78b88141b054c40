// Stand-in for the AppLovin MAX SDK (not rebuilt here): an ad error.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
