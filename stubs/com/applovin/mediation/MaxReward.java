// Stand-in for the AppLovin MAX SDK (not rebuilt here): a reward.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
