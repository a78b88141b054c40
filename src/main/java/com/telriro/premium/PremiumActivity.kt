/*
 * Offers the one-time premium product at its store price and lets the user buy it through Google
 * Play Billing. onCreate applies the saved theme, logs the offering with its source extra and
 * connects a BillingClient. Only a successful connection queries the product, whose details fill
 * in the price and hide the progress view. Tapping the CTA launches the purchase flow once details
 * have arrived. The billing listener records the purchase in preferences, logs it and finishes
 * when any returned purchase is in the purchased state, and onDestroy ends the connection.
 */
package com.telriro.premium

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.util.theme.PHThemeHelper

import timber.log.Timber

/**
 * The premium offering: the main product's price from the billing service, and a CTA that starts
 * its purchase flow. A completed purchase is recorded and closes the screen.
 */
class PremiumActivity<T> : AppCompatActivity() {

    /**
     * Read when the activity is constructed, so PremiumHelper must be initialized before this
     * activity is created.
     */
    private val helper = PremiumHelper.getInstance()
    private lateinit var billingClient: BillingClient
    /**
     * Null until the product query returns; purchase does nothing while it is null.
     */
    private var product: ProductDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ph_activity_premium)
        // The theme is bound only when one has been saved.
        PHThemeHelper(this).run { getCurrentTheme()?.let { bindPremiumPhTheme(this@PremiumActivity, it) } }
        helper.analytics.sendEvent(
            "premium_offering_shown",
            Analytics.params("source" to intent.getStringExtra(EXTRA_SOURCE))
        )

        // The billing library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this)
            .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Only an OK setup queries the product; any other result leaves the price empty
                // and the progress view showing.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) queryProduct()
            }

            override fun onBillingServiceDisconnected() = Unit
        })
        findViewById<View>(R.id.btnCta).setOnClickListener { purchase() }
    }

    private fun queryProduct() {
        val productParams = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(helper.configuration.get(BuildConfig.PH_MAIN_SKU))
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(productParams)).build()
        billingClient.queryProductDetailsAsync(params) { _, details ->
            product = details.firstOrNull()
            findViewById<TextView>(R.id.tvPriceCurrent).text = product?.oneTimePurchaseOfferDetails?.formattedPrice
            findViewById<View>(R.id.progress).visibility = View.GONE
        }
    }

    private fun purchase() {
        val details = product ?: return
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        billingClient.launchBillingFlow(
            this,
            BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        )
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // The response must be OK and at least one purchase must be PURCHASED; a pending purchase
        // or a cancelled flow is only logged.
        if (result.responseCode == BillingClient.BillingResponseCode.OK &&
            purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        ) {
            helper.preferences.onPurchaseCompleted()
            helper.analytics.sendEvent("purchase_completed")
            finish()
        } else {
            Timber.d("Purchase not completed: ${result.responseCode} ${result.debugMessage}")
        }
    }

    override fun onDestroy() {
        // Ends the billing connection before the activity is destroyed.
        billingClient.endConnection()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SOURCE = "source"
    }
}
