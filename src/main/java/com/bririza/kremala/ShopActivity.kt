/*
 * Sells a single in-app product, the "noads" SKU, through the Play Billing client. onCreate gives
 * the buy button a handler that only shows an error snackbar, then starts the billing connection.
 * Once setup reports OK, the SKU details fill in the title and price, and the cached purchases
 * decide whether the button is marked as already bought or starts the purchase flow. The purchase
 * result comes back to onPurchasesUpdated, which checks the cached purchases again and updates the
 * same button. billingClient is built inside setupBillingClient, so nothing may use it before
 * onCreate has run.
 */
package com.bririza.kremala

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.material.snackbar.Snackbar

class ShopActivity: AppCompatActivity(), PurchasesUpdatedListener {
    private lateinit var billingClient: BillingClient
    private lateinit var adsBuyButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)

        adsBuyButton = findViewById(R.id.shop_ads_buy_button)
        adsBuyButton.setOnClickListener {
            // Placeholder handler that stays in place if billing setup, the SKU query or the
            // purchase query does not succeed.
            Snackbar.make(findViewById(R.id.shop_main_layout), getString(R.string.Oops), Snackbar.LENGTH_LONG).show()
        }

        setupBillingClient()
    }

    /**
     * Billing calls this after launchBillingFlow; responseCode is compared with the local OK and
     * user-canceled values, and any other code is ignored.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        val responseOK = 0
        val responseUserCanceled = 1

        when {
            responseCode == responseOK && purchases != null -> {
                var ads = false

                // The passed purchases list is only checked for null; the decision comes from the
                // client's cached INAPP purchases, where a "noads" entry marks it as owned.
                val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

                if (purchasesResult != null &&
                        purchasesResult.purchasesList != null &&
                        purchasesResult.purchasesList.size > 0) {
                    for (purchase in purchasesResult.purchasesList) {
                        if (purchase.sku == "noads") {
                            ads = true
                        }
                    }
                    if (ads) {
                        adsBuyButton.text = getString(R.string.shop_ads_buy_button_already_purchased)
                        // Clearing the listener keeps a bought item from starting another purchase
                        // flow.
                        adsBuyButton.setOnClickListener(null)
                    }
                }
            }
            // On cancel the activity finishes and starts itself again with the same intent, which
            // rebuilds the screen and a new billing connection.
            responseCode == responseUserCanceled -> {
                val intent = intent
                finish()
                startActivity(intent)
            }
        }
    }

    private fun setupBillingClient() {
        // Define builder
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(this)
                .build()

        // The connection is asynchronous; every step after it runs from these callbacks.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                val responseOK = 0

                // When setup is not OK the title and price are not filled and the button keeps its
                // error handler.
                if (responseCode == responseOK) {
                    val skuList = ArrayList<String>()
                    skuList.add("noads")
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
                        // Only the first entry is used; the request asked for just the one SKU.
                        override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?) {
                            val responseOK = 0
                            if (responseCode == responseOK &&
                                    skuDetailsList != null &&
                                    skuDetailsList.size > 0) {

                                findViewById<TextView>(R.id.shop_ads_title).text = skuDetailsList[0].title
                                findViewById<TextView>(R.id.shop_ads_price).text = skuDetailsList[0].price

                                val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

                                // A null result shows the error snackbar, and the button keeps its
                                // error handler.
                                if (purchasesResult != null) {
                                    var ads = false

                                    if (purchasesResult.purchasesList != null &&
                                            purchasesResult.purchasesList.size > 0) {
                                        for (sku in purchasesResult.purchasesList) {
                                            if (sku.sku == "noads") {
                                                ads = true
                                            }
                                        }
                                    }

                                    if (ads) {
                                        adsBuyButton.text = getString(R.string.shop_ads_buy_button_already_purchased)
                                        adsBuyButton.setOnClickListener(null)
                                    } else {
                                        // Wired only when "noads" is not owned; the result of the
                                        // flow arrives at onPurchasesUpdated.
                                        adsBuyButton.setOnClickListener {
                                            val flowParams = BillingFlowParams.newBuilder().setSku("noads").setType(BillingClient.SkuType.INAPP).build()
                                            billingClient.launchBillingFlow(this@ShopActivity, flowParams)
                                        }
                                    }
                                } else {
                                    Snackbar.make(findViewById(R.id.shop_main_layout), getString(R.string.Oops), Snackbar.LENGTH_LONG).show()
                                }
                            }
                        }
                    })
                }

            }

            // Only logs and shows a fixed message; the client is not rebuilt or reconnected here.
            override fun onBillingServiceDisconnected() {
                Log.d("MYBILLING", "Service DC")
                Snackbar.make(findViewById(R.id.shop_main_layout), "Oops... Something went wrong...", Snackbar.LENGTH_LONG).show()
            }
        })
    }
}
