// Stand-in for the Google Mobile Ads SDK (not rebuilt here): response info of a loaded ad.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String adapterClassName;

    // Stand-in only: built by the stand-in ad classes with their own class name.
    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
