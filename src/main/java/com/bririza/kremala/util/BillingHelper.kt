/*
 * Checks through Play Billing whether the "noads" in-app product is owned and reports the answer
 * through a BooleanCallback. queryPurchases builds a client with this object as its purchase
 * listener and starts a connection. After a successful setup, BillingSetupListener queries the
 * product's details and, if any come back, reads the cached in-app purchases. A failed setup or
 * details query never calls the callback, while a dropped connection or no owned purchases gives
 * false.
 */
package com.bririza.kremala.util

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.bririza.kremala.callback.BooleanCallback

class BillingHelper : PurchasesUpdatedListener {


    /**
     * This only logs; purchase updates do not reach adsCallback.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        Log.d("MYBILLING", "cancel")
    }

    fun queryPurchases(context: Context, adsCallback: BooleanCallback) {
        // A new client is built on every call and is referenced only by the setup listener that
        // owns it.
        val billingClient = BillingClient.newBuilder(context).setListener(this).build()

        billingClient.startConnection(BillingSetupListener(billingClient, adsCallback))
    }

    class BillingSetupListener(private val billingClient: BillingClient, private val adsCallback : BooleanCallback) : BillingClientStateListener {

        override fun onBillingSetupFinished(responseCode: Int) {

            if (responseCode == BillingClient.BillingResponse.OK) {
                val itemIds = arrayListOf("noads")
                val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
                skuDetailsParamsBuilder.setSkusList(itemIds).setType(BillingClient.SkuType.INAPP)

                billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build()
                ) { responseCode, skuList ->
                    if (responseCode == BillingClient.BillingResponse.OK && skuList.size > 0) {
                        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

                        if (purchasesResult != null && purchasesResult.purchasesList != null && purchasesResult.purchasesList.size > 0) {
                            val purchases = purchasesResult.purchasesList
                            // The callback fires once per owned purchase, with true only for a
                            // purchase whose sku is "noads".
                            for (purchase in purchases) {
                                if (purchase.sku == "noads")
                                    adsCallback.onResult(true)
                                else
                                    adsCallback.onResult(false)
                            }
                        } else {
                            adsCallback.onResult(false)
                        }
                    }
                }
            }
        }

        override fun onBillingServiceDisconnected() {
            Log.d("MYBILLING", "Service DC")
            // A lost connection is treated as not owning the product.
            adsCallback.onResult(false)
        }
    }

}
