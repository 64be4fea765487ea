/*
 * Tests ShopActivity against the billing library's in-test BillingClient. That client sells only
 * "noads" for 0.99 €, answers every purchase flow with USER_CANCELED, and treats items as owned
 * only through setItemOwned. Buying therefore never completes here, and the buy test checks that
 * the shop finishes and starts itself again. BillingHelper.queryPurchases is checked before and
 * after marking "noads" owned.
 */
package com.bririza.kremala

import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.bririza.kremala.callback.BooleanCallback
import com.bririza.kremala.util.BillingHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShopActivityTest {
    @Before
    fun setUp() = resetApp()

    private fun startShop() = Robolectric.buildActivity(ShopActivity::class.java).setup().get()

    @Test
    fun shopFromHomeShowsNoAdsAndBuyingEndsUnpaidWithTheShopReopened() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.home_shop_button).performClick()
        // The shop is built from the intent that the home screen's shop button recorded.
        val shop = Robolectric.buildActivity(ShopActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor("product details") { shop.text(R.id.shop_ads_title) == "Remove ads" }
        assertEquals("0.99 €", shop.text(R.id.shop_ads_price))

        shop.findViewById<Button>(R.id.shop_ads_buy_button).performClick()
        waitFor("shop closed") { shop.isFinishing }
        // After the canceled purchase the shop closes and starts a new ShopActivity.
        assertEquals(ShopActivity::class.java.name, shadowOf(shop).nextStartedActivity.component!!.className)
    }

    @Test
    fun ownedNoAdsReadsAlreadyPurchased() {
        // Marked owned before the shop starts, so its button reads already purchased and a click
        // starts no flow.
        BillingClient.setItemOwned("noads", true)
        val shop = startShop()
        val buy = shop.findViewById<Button>(R.id.shop_ads_buy_button)
        waitFor("already purchased") { buy.text == app.getString(R.string.shop_ads_buy_button_already_purchased) }
        buy.performClick()
        waitFor("nothing") { true }
        assertFalse(shop.isFinishing)
        assertNull(shadowOf(shop).nextStartedActivity)
    }

    @Test
    fun billingHelperReportsWhetherNoAdsIsOwned() {
        val answers = mutableListOf<Boolean>()
        val callback = object : BooleanCallback {
            override fun onResult(result: Boolean) { answers.add(result) }
        }
        // A fresh BillingHelper each time; the first answer comes while nothing is owned, so
        // answers hold false then true in call order.
        BillingHelper().queryPurchases(app, callback)
        waitFor("first answer") { answers.size == 1 }
        BillingClient.setItemOwned("noads", true)
        BillingHelper().queryPurchases(app, callback)
        waitFor("second answer") { answers.size == 2 }
        assertEquals(listOf(false, true), answers)
    }
}
