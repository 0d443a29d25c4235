/*
 * Exercises the shopping bag under Robolectric against TestSupport's server. It covers adding
 * products from product details, reached through the featured list or search, and the bag's lines
 * and totals. It also covers quantity changes and removal, promotions, lines the server adjusts,
 * and the signature step that checkout asks for above 1000. Each test logs in, calls add() to put
 * products in the cart through the quantity picker and Add to bag, and calls openBag() to reach
 * ShoppingBagActivity. It then reads results from the views, from SeneCart.shoppingCart and from
 * alert dialogs. rows() has to lay a RecyclerView out by hand before row() can find the first row
 * whose texts contain a given string.
 */
package com.norralia.android.seneshop.shoppingBag

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.TestSupport.idleUntil
import com.norralia.android.seneshop.TestSupport.texts
import com.norralia.android.seneshop.checkout.CheckoutActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.products.productDetails.ProductDetailsFragment
import com.norralia.android.seneshop.signatureRequired.SignatureRequiredActivity
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BagJobsTest {
    @Before
    fun startServer() {
        TestSupport.startServer()
    }

    private fun logIn(distId: String): MainActivity {
        val main = TestSupport.logIn(distId, "pass$distId") as MainActivity
        // Waits for the spinner to go and for at least one featured product, since add() with no
        // query clicks a row of that list; a missing list counts as 0 items.
        idleUntil("the main screen's setup") {
            main.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE &&
                (main.findViewById<RecyclerView>(R.id.fragment_products_rvFeaturedProducts)?.adapter?.itemCount ?: 0) > 0
        }
        return main
    }

    private fun rows(list: RecyclerView): List<View> {
        // A height limit of 20000 pixels lets long lists lay out in full, so rows deep in the bag
        // are still bound and returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * first throws NoSuchElementException when no row's texts contain the string, so a missing row
     * fails the test right there.
     */
    private fun row(list: RecyclerView, text: String) = rows(list).first { v -> texts(v).any { it.contains(text) } }

    /**
     * Runs the main looper's queued work, so dialogs and callbacks from a click have run before
     * the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the alert dialog that was made last, whether or not it is still showing.
     */
    private fun lastMessage(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Opens a featured product (no query) or searches from the title bar, then picks a quantity and presses Add to bag. */
    private fun add(main: MainActivity, query: String?, name: String, quantity: Int): ProductDetailsFragment {
        // A null query clicks a featured row; otherwise the query is set without submitting, and
        // the results list is polled until a row holds the product name.
        if (query == null) {
            row(main.findViewById(R.id.fragment_products_rvFeaturedProducts), name).performClick()
        } else {
            main.findViewById<View>(R.id.activity_main_titleBar_searchButton).performClick()
            idleUntil("the search screen") { main.findViewById<SearchView>(R.id.fragment_product_search_searchView) != null }
            main.findViewById<SearchView>(R.id.fragment_product_search_searchView).setQuery(query, false)
            idleUntil("$name in the results") { rows(main.findViewById(R.id.fragment_product_search_rvProducts)).any { v -> texts(v).any { it.contains(name) } } }
            row(main.findViewById(R.id.fragment_product_search_rvProducts), name).performClick()
        }
        var details: ProductDetailsFragment? = null
        idleUntil("$name's details") {
            // Takes the first ProductDetailsFragment among the fragments and waits until its view
            // exists, so the buttons below can be found.
            details = main.supportFragmentManager.fragments.filterIsInstance<ProductDetailsFragment>().firstOrNull()
            details?.view != null
        }
        // The quantity container opens the picker, so the quantity is chosen before Add to bag is
        // pressed.
        details!!.requireView().findViewById<View>(R.id.fragment_product_details_quantityContainer).performClick()
        pickQuantity(main, quantity)
        details!!.requireView().findViewById<View>(R.id.fragment_product_details_btnAddToCart).performClick()
        idleUntil("the add to finish") { main.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE }
        return details!!
    }

    private fun pickQuantity(activity: FragmentActivity, quantity: Int) {
        var dialog: AlertDialog? = null
        idleUntil("the quantity picker") {
            // The picker is found as a DialogFragment by the tag "QuantityPickerDialog"; the wait
            // ends once its AlertDialog is showing.
            dialog = (activity.supportFragmentManager.findFragmentByTag("QuantityPickerDialog") as? DialogFragment)?.dialog as? AlertDialog
            dialog?.isShowing == true
        }
        // The value is set on the NumberPicker directly and then confirmed with the positive
        // button.
        dialog!!.findViewById<NumberPicker>(R.id.picker_quantity).value = quantity
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun openBag(main: MainActivity): ShoppingBagActivity {
        main.findViewById<View>(R.id.activity_main_titleBar_shoppingBag).performClick()
        val bag = TestSupport.follow(main, ShoppingBagActivity::class.java)
        // The bag counts as open only once the spinner is gone and at least one row can be laid
        // out.
        idleUntil("the bag") { bag.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE && rows(bagList(bag)).isNotEmpty() }
        return bag
    }

    private fun bagList(bag: Activity) = bag.findViewById<RecyclerView>(R.id.activity_shopping_bag_recycler_view_cart_products)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun subtotal(bag: Activity) = text(bag, R.id.activity_shopping_bag_text_subtotal_amt)

    @Test
    fun addToBagFromProductDetails() {
        val main = logIn("1001")
        add(main, "cream", "Daily Moisture Cream", 3)
        val badge = main.findViewById<TextView>(R.id.activity_main_titleBar_shoppingBagBadge)
        idleUntil("the badge") { badge.text == "3" && badge.visibility == View.VISIBLE }
        // A quantity of 3 shows as the badge text "3", and the cart has one SK201 line of 3.
        assertEquals(listOf("SK201" to 3), SeneCart.shoppingCart.products.map { it.itemNumber to it.quantity })
        assertTrue(SeneCart.shoppingCart.products[0].isAvailableForCustomer)
    }

    @Test
    fun addToBagRefusesOutOfStockAndOverTheLimitWithCartLines() {
        val main = logIn("1001")
        // The balm is picked from the featured list with no search and is refused as unavailable.
        add(main, null, "Overnight Repair Balm", 1)
        assertEquals("This product is not available.", lastMessage())
        pressOk()
        // Two adds of 2 would make 4 against a limit of 3, so the second add is refused and the
        // cart keeps one SK301 line of 2.
        add(main, "serum", "Vitamin C Brightening Serum", 2)
        add(main, "serum", "Vitamin C Brightening Serum", 2)
        assertEquals("You have exceeded the quantity limit of 3 for this product.", lastMessage())
        assertEquals(listOf("SK301" to 2), SeneCart.shoppingCart.products.map { it.itemNumber to it.quantity })
    }

    @Test
    fun bagListsValidatedLinesAndTotals() {
        val main = logIn("1001")
        add(main, "cleanser", "Gentle Foaming Cleanser", 2)
        add(main, "rose", "Long-Wear Lip Color - Rose", 1)
        val bag = openBag(main)
        // Worked totals: 2 × $32.00 = $64.00 for the cleanser, plus $24.00 for the lip color,
        // gives the retail total of $88.00. The 25% discount level takes $22.00, which leaves a
        // subtotal of $66.00.
        assertTrue(texts(row(bagList(bag), "Gentle Foaming Cleanser")).containsAll(listOf("#SK101 | $32.00 | PV 24.00", "2", "$64.00")))
        assertTrue(texts(row(bagList(bag), "Long-Wear Lip Color")).contains("$24.00"))
        assertTrue(text(bag, R.id.activity_shopping_bag_text_retail_total_amt).endsWith("88.00"))
        assertEquals("Discount level (25%)", text(bag, R.id.activity_shopping_bag_text_discount_level))
        assertTrue(text(bag, R.id.activity_shopping_bag_text_discount_level_amt).endsWith("22.00"))
        assertTrue(subtotal(bag).endsWith("66.00"))
    }

    @Test
    fun leavingTheBagBeforeTheServerAnswersShowsNothing() {
        val main = logIn("1001")
        assertFalse(TestSupport.alertAfterLeavingBeforeTheAnswer(main, R.id.activity_main_titleBar_shoppingBag, ShoppingBagActivity::class.java) {
            // The lambda gets a Context, sends the local broadcast "update_success" with it, and
            // idles; no alert may follow.
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("update_success"))
            idle() // the validation is sent again
        })
    }

    @Test
    fun quantityPickerChangesALineAndTheTotals() {
        val main = logIn("1001")
        add(main, "serum", "Vitamin C Brightening Serum", 1)
        val bag = openBag(main)
        // The row is looked up again on each call, since the list is rebound after a change.
        val quantity = { row(bagList(bag), "Vitamin C").findViewById<View>(R.id.cell_shoppingBagProduct_quantityContainer) }
        quantity().performClick()
        // 4 is over the limit of 3 and is refused with a message; 3 is then accepted.
        pickQuantity(bag, 4)
        assertEquals("You have exceeded the quantity limit of 3 for this product.", lastMessage())
        pressOk()
        quantity().performClick()
        pickQuantity(bag, 3)
        // 3 × $65.00 gives the $195.00 line total. The 151.25 subtotal is 5.00 above 195.00 less
        // 25% (146.25), and promotionChosenThroughRedeemRewardThenRemoved reaches 146.25 once its
        // gift is removed.
        idleUntil("the new totals") { subtotal(bag).endsWith("151.25") }
        assertTrue(texts(row(bagList(bag), "Vitamin C")).containsAll(listOf("3", "$195.00")))
    }

    @Test
    fun removeALineAfterTheConfirmation() {
        val main = logIn("1001")
        add(main, "cleanser", "Gentle Foaming Cleanser", 2)
        add(main, "rose", "Long-Wear Lip Color - Rose", 1)
        val bag = openBag(main)
        // The lip color line goes only after the positive button of the confirmation; 48.00 is the
        // remaining 2 × $32.00 = $64.00 less 25%.
        row(bagList(bag), "Long-Wear").findViewById<View>(R.id.cell_shoppingBagProduct_btnDeleteProductFromCart).performClick()
        assertEquals("This product will be removed from your bag.", lastMessage())
        pressOk()
        idleUntil("the new totals") { subtotal(bag).endsWith("48.00") }
        assertEquals(listOf("SK101"), SeneCart.shoppingCart.products.map { it.itemNumber })
        assertFalse(rows(bagList(bag)).any { v -> texts(v).any { it.contains("Long-Wear") } })
    }

    @Test
    fun promotionChosenThroughRedeemRewardThenRemoved() {
        val main = logIn("1001")
        // With three serums in the bag, the bag's promotions list shows "Spring Gift".
        add(main, "serum", "Vitamin C Brightening Serum", 3)
        val bag = openBag(main)
        assertTrue(texts(bag.findViewById(R.id.activity_shopping_bag_order_promotions_list)).contains("Spring Gift"))
        row(bagList(bag), "Mini Lip Balm").findViewById<View>(R.id.cell_shopping_bag_promotion_promoChange).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        row(dialog.findViewById(R.id.dialog_redeem_reward_promotionList), "Travel Size Cleanser").performClick()
        dialog.findViewById<View>(R.id.dialog_redeem_reward_btnClaim).performClick()
        // rows() lays the list out again before its texts are read, so a newly bound "#GF102" row
        // can be found.
        idleUntil("the chosen gift") { texts(bagList(bag).also { rows(it) }).any { it.startsWith("#GF102") } }
        assertTrue(texts(row(bagList(bag), "#GF102")).contains("Travel Size Cleanser"))
        // The toggle asks for confirmation. After that the gift row stays listed with "Qty 0", and
        // the subtotal falls to 146.25, which is 3 × $65.00 = $195.00 less 25%.
        row(bagList(bag), "#GF102").findViewById<View>(R.id.cell_shopping_bag_promotion_promoToggle).performClick()
        assertEquals("Remove this promotion from your order?", lastMessage())
        pressOk()
        idleUntil("the gift removed") { subtotal(bag).endsWith("146.25") }
        assertTrue(texts(row(bagList(bag), "#GF102")).contains("Qty 0"))
    }

    @Test
    fun serverAdjustedLineIsRemovedAndItsLimitReachesTheLocalProduct() {
        val main = logIn("1001")
        add(main, "cleanser", "Gentle Foaming Cleanser", 1)
        val dao = { SeneCart.database.productDao() }
        // A catalog refresh has dropped SK101 from the local products, and LP102's local limit is out of date.
        Executors.newSingleThreadExecutor().submit {
            dao().delete(dao().getProductByItemNumber("SK101"))
            dao().update(dao().getProductByItemNumber("LP102")!!.apply { quantityLimit = 0 })
        }.get()
        // Asks for 11 glosses while the local limit is 0. The message names LP102, the cart keeps
        // only SK101 even though that product is gone locally, and the local limit is written back
        // as 10.
        add(main, "gloss", "Hydrating Lip Gloss", 11)
        idleUntil("the removed-items message") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("The following items have been removed or their quantity has changed:\n\nLP102 - Hydrating Lip Gloss\n", lastMessage())
        assertEquals(listOf("SK101"), SeneCart.shoppingCart.products.map { it.itemNumber })
        assertEquals(10, Executors.newSingleThreadExecutor().submit<Int> { dao().getProductByItemNumber("LP102")!!.quantityLimit }.get())
    }

    @Test
    fun checkoutOverOneThousandAsksWhetherASignatureIsRequired() {
        // The signature screen's checks are met in order: no choice made, then "not required" with
        // no id, then a wrong id (1002), then the logged-in id 1001.
        val signature = TestSupport.follow(checkoutOverOneThousand("1001"), SignatureRequiredActivity::class.java)
        val save = signature.findViewById<View>(R.id.activity_signature_required_btnSave)
        save.performClick()
        assertEquals("Please make a selection.", lastMessage())
        signature.findViewById<View>(R.id.activity_signature_required_notRequiredContainer).performClick()
        save.performClick()
        assertEquals("Please enter your distributor ID.", lastMessage())
        val id = signature.findViewById<EditText>(R.id.activity_signature_required_notRequired_liability_field)
        id.setText("1002")
        save.performClick()
        assertEquals("The distributor ID you entered is incorrect.", lastMessage())
        id.setText("1001")
        save.performClick()
        val checkout = next(signature)
        assertEquals(CheckoutActivity::class.java.name, checkout.component!!.className)
        // The default of true makes a missing extra fail this check too, so the extra must be
        // present and false, and the cart's flag must stay false.
        assertFalse(checkout.getBooleanExtra("is_signature_required", true))
        assertFalse(SeneCart.shoppingCart.signatureRequired)
    }

    @Test
    fun requiredSignatureGoesToCheckoutWithTheSignatureFee() {
        val signature = TestSupport.follow(checkoutOverOneThousand("1001"), SignatureRequiredActivity::class.java)
        signature.findViewById<View>(R.id.activity_signature_required_requiredContainer).performClick()
        signature.findViewById<View>(R.id.activity_signature_required_btnSave).performClick()
        // Here the default is false, so a missing extra fails; a required signature also sets the
        // cart's handling to 4.95.
        assertTrue(next(signature).getBooleanExtra("is_signature_required", false))
        assertTrue(SeneCart.shoppingCart.signatureRequired)
        assertEquals("4.95", SeneCart.shoppingCart.handling.toPlainString())
    }

    @Test
    fun newAccountOverOneThousandGoesStraightToCheckout() {
        // 1003 goes from Checkout straight to CheckoutActivity with no signature screen, even
        // though its subtotal is over 1000.
        val bag = checkoutOverOneThousand("1003")
        assertTrue(SeneCart.shoppingCart.adjustedSubTotal > java.math.BigDecimal(1000))
        assertEquals(CheckoutActivity::class.java.name, next(bag).component!!.className)
    }

    /** Fills the bag past 1000 after the discount and presses Checkout. */
    private fun checkoutOverOneThousand(distId: String): ShoppingBagActivity {
        val main = logIn(distId)
        add(main, "retinol", "Retinol Night Treatment", 20)
        val bag = openBag(main)
        bag.findViewById<View>(R.id.activity_shopping_bag_btnCheckout).performClick()
        return bag
    }

    @Test
    fun recycledRowsGetBackWhatAnEarlierRowHid() {
        val main = logIn("1001")
        add(main, "serum", "Vitamin C Brightening Serum", 3)
        val bag = openBag(main)
        val cart = SeneCart.shoppingCart
        // The fee line is copied from the serum line but renamed as in the renewal tests, so its
        // row hides the quantity dropdown and the delete button, as r4TheRenewalFeeIsInTheBagOnce
        // shows for the real fee.
        val fee = cart.products[0].copy(itemNumber = "RENEWAL", productName = "Renewal Fee")
        bag.setCartProducts(listOf(fee), listOf(cart.promotions[0].copy(promotionId = 999)), -1)
        // Laying out binds the rows once with the fee list before the real lines are set on the
        // same row views.
        rows(bagList(bag))
        bag.setCartProducts(cart.products, cart.promotions, -1)
        // Destructuring takes the first two rows, the serum line and its promotion; all three
        // controls must be VISIBLE again after rebinding.
        val (product, promo) = rows(bagList(bag))
        assertEquals(View.VISIBLE, product.findViewById<View>(R.id.cell_shoppingBagProduct_btnDeleteProductFromCart).visibility)
        assertEquals(View.VISIBLE, product.findViewById<View>(R.id.cell_shoppingBagProduct_quantityDropdown).visibility)
        assertEquals(View.VISIBLE, promo.findViewById<View>(R.id.cell_shopping_bag_promotion_promoChange).visibility)
    }

    private fun next(from: Activity): android.content.Intent {
        var started: android.content.Intent? = null
        idleUntil("the next screen") {
            // nextStartedActivity removes the intent it returns, so the first one found is kept
            // and later polls can't replace it with null.
            started = started ?: shadowOf(from).nextStartedActivity
            started != null
        }
        return started!!
    }
}
