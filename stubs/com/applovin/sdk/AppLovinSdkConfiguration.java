// Stand-in for the AppLovin MAX SDK (not rebuilt here): SDK configuration (empty).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
