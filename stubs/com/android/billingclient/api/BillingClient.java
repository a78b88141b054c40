// Stand-in for the Google Play Billing Library (not rebuilt here): knows every product but gives
// no price; purchase flows end USER_CANCELED unless a test set a purchase with setStandInPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static volatile String standInPurchase;
    private static volatile int standInPurchaseState;

    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Test hook: purchase flows for this product id succeed until cleared with null.
    public static void setStandInPurchase(String productId) {
        setStandInPurchase(productId, Purchase.PurchaseState.PURCHASED);
    }

    // Test hook: as above, with a purchase in the given state (PENDING: not yet paid).
    public static void setStandInPurchase(String productId, int purchaseState) {
        standInPurchase = productId;
        standInPurchaseState = purchaseState;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = null;
        if (!params.productDetailsParamsList.isEmpty()) {
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            if (details != null) productId = details.getProductId();
        }
        boolean bought = productId != null && productId.equals(standInPurchase);
        int state = standInPurchaseState;
        post(() -> {
            if (listener == null) return;
            if (bought) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(new Purchase(state)));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Stand-in: no purchase"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }
}
