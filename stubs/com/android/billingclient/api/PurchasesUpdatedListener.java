// Stand-in for the Google Play Billing Library (not rebuilt here): purchase flow listener
// (the purchase list may be null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
