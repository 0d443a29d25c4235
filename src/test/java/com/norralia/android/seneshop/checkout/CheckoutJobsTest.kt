/*
 * Robolectric tests that drive checkout end to end through the app's real screens, against a test
 * server that each test starts first. The top-level helpers log a distributor in, add products
 * from their details screens, open the bag and follow Checkout to the summary, then choose cards,
 * enter SeneCash, hand child results back and lay lists out to count drawn rows. Each step to a
 * new screen goes through follow, and each wait for background work goes through idleUntil. A
 * child screen's result reaches checkout only once returnTo is called after the child finishes.
 * Tests share SeneCart.shoppingCart and the latest alert dialog, which clickDialog presses.
 */
package com.norralia.android.seneshop.checkout

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.TestSupport.follow
import com.norralia.android.seneshop.TestSupport.idleUntil
import com.norralia.android.seneshop.TestSupport.texts
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.renewal.RenewalActivity
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.orderConfirmation.OrderConfirmationActivity
import com.norralia.android.seneshop.orderHistory.OrderHistoryActivity
import com.norralia.android.seneshop.paymentOptions.PaymentOptionsActivity
import com.norralia.android.seneshop.products.productDetails.ProductDetailsFragment
import com.norralia.android.seneshop.shippingAddress.ShippingAddressActivity
import com.norralia.android.seneshop.shippingOptions.ShippingOptionsActivity
import com.norralia.android.seneshop.shoppingBag.ShoppingBagActivity
import com.norralia.android.seneshop.signatureRequired.SignatureRequiredActivity
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The cast throws ClassCastException when login lands anywhere but the main screen, so accounts
 * that open on renewal call TestSupport.logIn directly instead. The password is always "pass"
 * followed by the id.
 */
internal fun mainScreen(distId: String): MainActivity =
    (TestSupport.logIn(distId, "pass$distId") as MainActivity).also { idle(it) }

/**
 * Logs in fresh and checks out the given item numbers, in order, from the new main screen.
 */
internal fun checkout(distId: String, vararg items: String) = checkoutFrom(mainScreen(distId), *items)

/** Adds each item from its details screen, opens the bag and presses Checkout (signing when asked). */
internal fun checkoutFrom(main: MainActivity, vararg items: String): CheckoutActivity {
    // Looked up once and reused, because the wait after each Add to Cart uses its visibility to
    // tell when the add has finished.
    val spinner = main.findViewById<View>(R.id.loading_spinner_container)
    for (item in items) {
        // The Room DAO is queried on a separate thread, and get() blocks until it answers; !!
        // throws if the item number has no product in the local database.
        val product = Executors.newSingleThreadExecutor().submit<Product?> { SeneCart.database.productDao().getProductByItemNumber(item) }.get()!!
        main.onProductSelected(product)
        // The button below exists only once the details fragment is resumed, so the click must
        // wait for it.
        idleUntil("details of $item") { main.supportFragmentManager.fragments.any { it is ProductDetailsFragment && it.isResumed } }
        val details = main.supportFragmentManager.fragments.first { it is ProductDetailsFragment }
        details.requireView().findViewById<View>(R.id.fragment_product_details_btnAddToCart).performClick()
        idleUntil("$item in the bag") { spinner.visibility == View.GONE }
        // Pops the details fragment off the stack, so the next item is selected from the same
        // screen.
        main.supportFragmentManager.popBackStackImmediate()
    }
    main.findViewById<View>(R.id.activity_main_titleBar_shoppingBag).performClick()
    val bag = follow(main, ShoppingBagActivity::class.java)
    idle(bag)
    bag.findViewById<View>(R.id.activity_shopping_bag_btnCheckout).performClick()
    // peekNextStartedActivity looks without consuming the intent. When the bag started the
    // signature screen, Save on it starts checkout; otherwise the bag started checkout itself.
    val from: Activity = if (shadowOf(bag).peekNextStartedActivity()?.component?.className == SignatureRequiredActivity::class.java.name) {
        follow(bag, SignatureRequiredActivity::class.java).also { it.findViewById<View>(R.id.activity_signature_required_btnSave).performClick() }
    } else bag
    val checkout = follow(from, CheckoutActivity::class.java)
    // The shipping option label is filled only once the summary has loaded, so its text serves as
    // the sign that checkout is ready.
    idleUntil("the checkout summary") { checkout.findViewById<TextView>(R.id.activity_checkout_shipping_option_selection).text.isNotEmpty() }
    return checkout
}

/** A phone's screen, taller than Robolectric's default, so a list has room below the sections above it. */
internal const val PHONE = "w360dp-h640dp"

/**
 * Reads a TextView's text as a String; throws if the id is not a TextView on that screen.
 */
internal fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

/**
 * Waits, with the longer limit passed to idleUntil, until the shared loading spinner of the screen
 * is hidden.
 */
internal fun idle(a: Activity) = idleUntil("${a.javaClass.simpleName} to settle", 60000) { a.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE }

/**
 * Presses a button (positive by default) on the most recent alert dialog and returns its message.
 * The message is read before the click, since the click dismisses the dialog.
 */
internal fun clickDialog(which: Int = DialogInterface.BUTTON_POSITIVE): String {
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    val message = shadowOf(dialog).message.toString()
    dialog.getButton(which).performClick()
    // The condition is always true, so this call waits on nothing in particular; it only gives
    // idleUntil its pass after the click.
    idleUntil("the dialog to close") { true }
    return message
}

/** Hands [child]'s result back to [parent], as Android does when the child finishes. */
internal fun returnTo(parent: Activity, child: Activity) {
    // A child that has not finished has no final result to hand back.
    assertTrue(child.isFinishing)
    // Robolectric matches the child's intent to the parent's start-for-result request and delivers
    // the child's result code and data to the parent's onActivityResult.
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    idleUntil("the result") { true }
}

/** The rows [list] draws when its screen is laid out in its window (a phone's, with the tests' qualifiers). */
internal fun drawnRows(a: Activity, list: Int): List<View> {
    // Measures and lays out the whole window at its current size, so the RecyclerView creates only
    // the rows that fit below what is above it. The height check fails when the window has no
    // size.
    val root = a.window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, root.width, root.height)
    assertTrue(root.height > 0)
    val rv = a.findViewById<RecyclerView>(list)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

internal fun rows(rv: RecyclerView): List<View> {
    // Measures the list alone in a fixed 1080 by 10000 pixel box, so the rows returned depend on
    // that box and not on the screen's qualifiers.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 10000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** From checkout's payment area to the saved card at [position]; back on checkout with it chosen. */
internal fun chooseCard(checkout: CheckoutActivity, position: Int) {
    // Taps the payment area, which opens the saved cards screen.
    checkout.findViewById<View>(R.id.activity_checkout_payment_methods_clickable_area).performClick()
    // When checkout has not yet shown its pop-up, a dialog appears first and is accepted.
    if (!checkout.isPopUpShowed) clickDialog()
    val cards = follow(checkout, PaymentOptionsActivity::class.java)
    idle(cards)
    // The position indexes the laid-out rows, so a position past the last row throws.
    rows(cards.findViewById(R.id.activity_payment_options_recyclerView))[position].performClick()
    idle(cards)
    // Back finishes the cards screen, and returnTo brings the chosen card back to checkout.
    cards.findViewById<View>(R.id.activity_payment_options_btnBack).performClick()
    returnTo(checkout, cards)
}

/** Types [amount] into the SeneCash field and moves on, which applies it. */
internal fun enterSeneCash(checkout: CheckoutActivity, amount: String) =
    checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_senecash_editTxt).run { requestFocus(); setText(amount); clearFocus(); idle(checkout) }

/** Server state, read through the app's own API client off the main thread. */
internal fun <T> server(call: suspend () -> T): T = Executors.newSingleThreadExecutor().submit<T> { runBlocking { call() } }.get()

/**
 * The tests are named by job numbers. Each test builds its cart on a freshly started server, and a
 * k7 test edits that server's state before logging in.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutJobsTest {
    @Before
    fun start() {
        TestSupport.startServer()
    }

    @Test
    @Config(qualifiers = PHONE)
    fun k1_summaryShowsLinesPromotionBalancesAddressOptionAndTotals() {
        // Distributor 1001 with two products; the figures below fit each other, since 25% of
        // $137.00 is $34.25.
        val checkout = checkout("1001", "SK301", "SK302")
        val shown = texts(checkout.window.decorView)
        for (t in listOf("Avery Johnson", "455 East 400 South", "Salt Lake City, UT 84111", "Standard Ground (3-5 business days)",
                "$137.00", "Discount level (25%)", "-$34.25", "$5.00", "USD $107.75", "$8.95", "$1.95", "Balance: $25.00", "Balance: $40.00"))
            assertTrue("$t in $shown", shown.contains(t))
        val drawn = drawnRows(checkout, R.id.activity_checkout_order_details_recyclerView)
        // Two products give three order lines. The drawn count must equal the adapter's count, so
        // every line fits on the phone-sized screen under the sections above it.
        assertEquals(listOf(3, 3), listOf(checkout.findViewById<RecyclerView>(R.id.activity_checkout_order_details_recyclerView).adapter!!.itemCount, drawn.size))
        val lines = drawn.flatMap { texts(it) }
        assertTrue(lines.toString(), lines.containsAll(listOf("Qty: 1", "$5.00 each")))
        // The order total carries a currency code before the amount.
        assertTrue(text(checkout, R.id.activity_checkout_order_summary_order_total_amt).startsWith("USD $"))
    }

    @Test
    fun k2_seneBucksClampedAndSeneCashTakenOnceFromTheCard() {
        val checkout = checkout("1001", "SK301", "SK302")
        // The order total, read before any payment is applied, so the remaining balance can later
        // be checked against it.
        val total = SeneCart.shoppingCart.orderTotal
        chooseCard(checkout, 0)
        val bucks = checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_senebucks_editTxt)
        bucks.requestFocus()
        // Focusing the SeneBucks field brings up a dialog with the using_senebucks text, which has
        // to be dismissed before typing.
        assertEquals(checkout.getString(R.string.using_senebucks), clickDialog())
        // 500 is far above the $25.00 balance, so the applied amount must come out clamped.
        bucks.setText("500")
        bucks.clearFocus()
        idle(checkout)
        val applied = SeneCart.shoppingCart.seneBucksApplied
        // The applied amount must be above zero and within both the $25.00 balance and the cart's
        // maxSeneBucksAllowed.
        assertTrue(applied.signum() > 0 && applied <= java.math.BigDecimal(25) && applied <= SeneCart.shoppingCart.maxSeneBucksAllowed)
        // The field is rewritten with the clamped amount at two decimals; for example, a clamp to
        // 25 shows "25.00".
        assertEquals(applied.setScale(2).toPlainString(), bucks.text.toString())
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.activity_checkout_payment_methods_senebucks_applied_container).visibility)
        assertEquals(3, checkout.findViewById<RecyclerView>(R.id.activity_checkout_order_details_recyclerView).adapter!!.itemCount)
        val remaining = SeneCart.shoppingCart.remainingBalance
        assertTrue(remaining < total)

        val cash = checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_senecash_editTxt)
        cash.requestFocus()
        cash.setText("10")
        cash.clearFocus()
        idle(checkout)
        // The remaining balance is read before SeneCash is entered, so the card should show it
        // less 10.00 exactly once; a remaining balance of 82.75 gives "$72.75".
        val card = "$" + remaining.subtract(java.math.BigDecimal("10.00")).toPlainString()
        assertEquals(card, text(checkout, R.id.activity_checkout_payment_methods_card_details_total))
        assertEquals(card, text(checkout, R.id.activity_checkout_remaining_balance_amt))
        // Coming back from another screen redraws the card block with the same amount.
        checkout.findViewById<View>(R.id.activity_checkout_shipping_address_clickable_area).performClick()
        // Opening the address screen and coming back makes checkout redraw, and the card total
        // must stay the same, with the SeneCash taken off no second time.
        val addresses = follow(checkout, ShippingAddressActivity::class.java)
        idle(addresses)
        addresses.findViewById<View>(R.id.activity_shipping_address_btnBack).performClick()
        returnTo(checkout, addresses)
        assertEquals(card, text(checkout, R.id.activity_checkout_payment_methods_card_details_total))

        // Submit while the SeneCash field holds the amount already entered goes on to the card check.
        cash.requestFocus()
        checkout.findViewById<View>(R.id.activity_checkout_btnSubmitOrder).performClick()
        // Submit must reach the CVV check rather than stop on the SeneCash still held in the
        // focused field.
        idleUntil("the card check") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == checkout.getString(R.string.please_enter_cvv) }

        // SeneBucks changed after the SeneCash: the remaining balance leaves the SeneCash out, as the card does.
        bucks.requestFocus()
        bucks.setText("5")
        bucks.clearFocus()
        idle(checkout)
        // The cart's remaining balance does not include the SeneCash, so the 10.00 is subtracted
        // here as well; both labels must match.
        val left = "$" + SeneCart.shoppingCart.remainingBalance.subtract(java.math.BigDecimal("10.00")).toPlainString()
        assertEquals(listOf(left, left), listOf(text(checkout, R.id.activity_checkout_remaining_balance_amt), text(checkout, R.id.activity_checkout_payment_methods_card_details_total)))
    }

    @Test
    fun k2_textThatIsNotANumberCountsAsZero() {
        // A single product is enough for checking how the two fields read their text.
        val checkout = checkout("1001", "SK101")
        // A lone decimal point in the SeneCash field, then Submit; a comma in the SeneBucks field, then on to another.
        checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_senecash_editTxt).run { requestFocus(); setText(".") }
        // The SeneCash field is left through Submit rather than by clearing focus, so Submit's
        // path must also read "." as zero.
        checkout.findViewById<View>(R.id.activity_checkout_btnSubmitOrder).performClick()
        idle(checkout)
        checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_senebucks_editTxt).run { requestFocus(); setText(","); clearFocus() }
        idle(checkout)
        // Both fields must be rewritten as "0.00".
        assertEquals(listOf("0.00", "0.00"), listOf(R.id.activity_checkout_payment_methods_senecash_editTxt, R.id.activity_checkout_payment_methods_senebucks_editTxt).map { text(checkout, it) })
    }

    @Test
    fun k7_noPickupAddressStillLoadsTheCart() {
        // Empties the US pickup addresses in the server's countries data before login, so the cart
        // loads with no pickup address to offer.
        TestSupport.serverState<JsonObject>("countries").getAsJsonObject("US").add("pickupAddresses", com.google.gson.JsonArray())
        checkout("1001", "SK101")
        // The exact failure toast must not have appeared.
        assertTrue(!ShadowToast.showedToast("Unable to pull shopping cart data"))
    }

    @Test
    fun k7_customerPickupUsesThePickupAddressAndLocksTheAddress() {
        val checkout = checkout("1001", "SK101")
        checkout.findViewById<View>(R.id.activity_checkout_shipping_options_clickable_area).performClick()
        val options = follow(checkout, ShippingOptionsActivity::class.java)
        val list = rows(options.findViewById(R.id.activity_shipping_options_recyclerView))
        // Four shipping options; the fourth is Customer Pickup, and its row shows the pickup
        // address.
        assertEquals(4, list.size)
        assertTrue(texts(list[3]).containsAll(listOf("SeneShop Distribution Center", "2150 South 1300 West", "Phone: 801-555-0100")))
        val rv = options.findViewById<RecyclerView>(R.id.activity_shipping_options_recyclerView)
        // Binds one new holder to the pickup row and then to the first row, as when a row is
        // recycled. The pickup block must be hidden again after the second bind.
        val recycled = rv.adapter!!.createViewHolder(rv, 0).also { rv.adapter!!.bindViewHolder(it, 3); rv.adapter!!.bindViewHolder(it, 0) }
        assertEquals(View.GONE, recycled.itemView.findViewById<View>(R.id.cell_shipping_option_pickup_container).visibility)
        list[3].performClick()
        options.findViewById<View>(R.id.activity_shipping_options_btnApply).performClick()
        // Apply finishes the options screen only after its work is done, so the test waits for
        // that before handing the result back.
        idleUntil("the option to apply") { options.isFinishing }
        returnTo(checkout, options)
        // Checkout confirms the change with a dialog.
        assertEquals(checkout.getString(R.string.shipping_option_updated), clickDialog())
        assertTrue(text(checkout, R.id.activity_checkout_shipping_option_selection).startsWith("Customer Pickup"))
        // With pickup, the shipping address becomes the pickup location and shipping costs
        // nothing.
        assertEquals("SeneShop Distribution Center", text(checkout, R.id.activity_checkout_shipping_address_name))
        assertEquals("$0.00", text(checkout, R.id.activity_checkout_order_summary_shipping_amt))
        checkout.findViewById<View>(R.id.activity_checkout_shipping_address_clickable_area).performClick()
        // The address area no longer opens the address screen, so nothing is started.
        assertEquals(null, shadowOf(checkout).peekNextStartedActivity())

        checkout.findViewById<View>(R.id.activity_checkout_shipping_options_clickable_area).performClick()
        val again = follow(checkout, ShippingOptionsActivity::class.java)
        // Row 1 is Two Day; choosing it brings back the customer's own address and a shipping
        // charge.
        rows(again.findViewById(R.id.activity_shipping_options_recyclerView))[1].performClick()
        again.findViewById<View>(R.id.activity_shipping_options_btnApply).performClick()
        idleUntil("the option to apply") { again.isFinishing }
        returnTo(checkout, again)
        clickDialog()
        assertTrue(text(checkout, R.id.activity_checkout_shipping_option_selection).startsWith("Two Day"))
        assertEquals("455 East 400 South", text(checkout, R.id.activity_checkout_shipping_address_line_one))
        assertEquals("$18.95", text(checkout, R.id.activity_checkout_order_summary_shipping_amt))
    }

    /** Continue on the confirmation; returns the new main screen. */
    private fun continueShopping(confirmation: Activity): MainActivity {
        // Continue Shopping starts a new main screen, which follow returns.
        confirmation.findViewById<View>(R.id.activity_order_confirmation_btnContinueShopping).performClick()
        return follow(confirmation, MainActivity::class.java)
    }

    @Test
    @Config(qualifiers = PHONE)
    fun k10_submitWithSeneCashAndSavedCardConfirmsEveryLineTheChargeAndHistory() {
        // Distributor 2001 with BD101 twice. The test asks for at least five lines, not an exact
        // count, since the duplicate and any added lines are up to the cart.
        val checkout = checkout("2001", "FR101", "FC101", "BD101", "BD101", "EY102")
        val lines = checkout.findViewById<RecyclerView>(R.id.activity_checkout_order_details_recyclerView).adapter!!.itemCount
        assertTrue("$lines lines", lines >= 5)
        // Every line must fit on the phone-sized screen, and later on the confirmation screen as
        // well.
        assertEquals(lines, drawnRows(checkout, R.id.activity_checkout_order_details_recyclerView).size)
        val cash = checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_senecash_editTxt)
        cash.requestFocus()
        cash.setText("15")
        cash.clearFocus()
        idle(checkout)
        // Here SeneCash is entered before the card is chosen, the reverse of k2's order.
        chooseCard(checkout, 0)
        assertEquals("Visa ending in 1881", text(checkout, R.id.activity_checkout_payment_methods_card_details_name))
        checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_card_details_cvv).setText("123")
        checkout.findViewById<View>(R.id.activity_checkout_btnSubmitOrder).performClick()
        // With a CVV on a valid card, Submit goes straight to the confirmation.
        val confirmation = follow(checkout, OrderConfirmationActivity::class.java)
        val orderId = text(confirmation, R.id.activity_order_confirmation_txtOrderId)
        assertEquals(lines, drawnRows(confirmation, R.id.activity_order_confirmation_recyclerView_products).size)
        // The server's orders map is keyed by distributor id. The last order booked for 2001 holds
        // the submitted cart under "_cart".
        val booked = TestSupport.serverState<Map<String, List<JsonObject>>>("orders").getValue("2001").last().getAsJsonObject("_cart")
        assertEquals("15.00", booked.get("seneCashApplied").asString)
        val charged = booked.getAsJsonArray("creditCardPayments")[0].asJsonObject.get("amount").asBigDecimal
        // The confirmation shows the card's charge, as booked on the server, in this account's
        // CAD.
        assertEquals("CAD $" + charged.setScale(2).toPlainString(), text(confirmation, R.id.activity_order_confirmation_paymentTotal))
        val main = continueShopping(confirmation)
        idle(main)
        main.findViewById<View>(R.id.activity_main_titleBar_shoppingBag).performClick()
        val bag = follow(main, ShoppingBagActivity::class.java)
        idle(bag)
        // After the order the bag must show its empty state.
        assertEquals(View.VISIBLE, bag.findViewById<View>(R.id.activity_shopping_bag_emptyCartContainer).visibility)
        // Switching the bottom tab to Account adds the account fragment, so the test waits for its
        // order history entry to exist.
        main.findViewById<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav).selectedItemId = R.id.tabBar_account
        idleUntil("the account tab") { main.findViewById<View?>(R.id.fragment_account_order_history_container) != null }
        main.findViewById<View>(R.id.fragment_account_order_history_container).performClick()
        val history = follow(main, OrderHistoryActivity::class.java)
        idle(history)
        val orders = rows(history.findViewById(R.id.activity_order_history_rvHistory)).flatMap { texts(it) }
        // Only the part of the order id label after its last space is matched against the history
        // rows; the empty check keeps an empty label from matching every row.
        assertTrue("$orderId in $orders", orders.any { orderId.isNotEmpty() && it.contains(orderId.substringAfterLast(" ")) })
    }

    @Test
    fun k10_submitRefusesMissingCvvAndAnExpiredCard() {
        val checkout = checkout("1001", "SK101")
        enterSeneCash(checkout, "10")
        val submit = checkout.findViewById<View>(R.id.activity_checkout_btnSubmitOrder)
        submit.performClick() // no card yet: the card screen is offered
        idleUntil("the card check") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // With no card chosen, Submit asks with confirmation_text, and the negative button
        // declines it.
        assertEquals(checkout.getString(R.string.confirmation_text), clickDialog(DialogInterface.BUTTON_NEGATIVE))
        chooseCard(checkout, 0)
        submit.performClick()
        // With a card but no CVV, Submit stops at the CVV prompt.
        idleUntil("the CVV check") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == checkout.getString(R.string.please_enter_cvv) }
        clickDialog()
        // The second saved card is refused by the server as expired.
        chooseCard(checkout, 1)
        assertEquals("MasterCard ending in 4444", text(checkout, R.id.activity_checkout_payment_methods_card_details_name))
        checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_card_details_cvv).setText("123")
        submit.performClick()
        idleUntil("the refusal") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.contains("expired") == true }
        // After the refusal no new screen is started.
        assertEquals(null, shadowOf(checkout).peekNextStartedActivity())
        // Back on a good card after the refusal, the SeneCash is taken once from what the card shows.
        chooseCard(checkout, 0)
        // The card total after the refusal is the remaining balance less the 10.00 of SeneCash,
        // taken off once.
        val due = "$" + SeneCart.shoppingCart.remainingBalance.subtract(java.math.BigDecimal("10.00"))
        assertEquals(due, text(checkout, R.id.activity_checkout_payment_methods_card_details_total))
    }

    @Test
    fun k11_submitRefusedForRenewalOpensTheRenewalScreen() {
        // Distributor 1002 lands on the renewal screen instead of the main screen, so it logs in
        // without mainScreen.
        val renewal = TestSupport.logIn("1002", "pass1002") as RenewalActivity
        val agreements = renewal.findViewById<RecyclerView>(R.id.activity_renewal_agreement_list)
        idleUntil("the agreements") { rows(agreements).size == 3 }
        for (i in 0 until 3) {
            rows(agreements)[i].findViewById<View>(R.id.cell_agreement_text).performClick()
            idleUntil("agreement ${i + 1}") { renewal.findViewById<View?>(R.id.fragment_agreement_btnBack) != null }
            // An agreement is acknowledged in one of two ways: with the checkbox and then Back, or
            // with the acknowledgement button and then a dialog.
            if (renewal.findViewById<View>(R.id.fragment_agreement_acknowledgementCheckboxContainer).visibility == View.VISIBLE) {
                renewal.findViewById<View>(R.id.fragment_agreement_acknowledgementCheckboxContainer).performClick()
                renewal.findViewById<View>(R.id.fragment_agreement_btnBack).performClick()
            } else {
                renewal.findViewById<View>(R.id.fragment_agreement_acknowledgementButton).performClick()
                clickDialog()
            }
            // The wait ends when the agreement screen closes, or when renewal finishes after the
            // last agreement.
            idleUntil("the agreement list") { renewal.findViewById<View?>(R.id.fragment_agreement_btnBack) == null || renewal.isFinishing }
        }
        val main = follow(renewal, MainActivity::class.java)
        idle(main)
        // The renewal line leaves the cart through the bag's own delete call, as from another device.
        server { CartInteractor.deleteProduct(SeneCart.shoppingCart.products.first { it.itemNumber == "RENEWAL" }) }
        // Already logged in, so checkout starts from this main screen.
        val checkout = checkoutFrom(main, "SK101")
        chooseCard(checkout, 0)
        checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_card_details_cvv).setText("123")
        checkout.findViewById<View>(R.id.activity_checkout_btnSubmitOrder).performClick()
        // Submit is refused, and the app opens the renewal screen with a dialog that mentions
        // renewing.
        val again = follow(checkout, RenewalActivity::class.java)
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString().contains("renew"))
        // The new renewal flow must show all three agreements to sign again.
        idleUntil("the agreements to sign again") {
            again.findViewById<View>(R.id.activity_renewal_new_renewal_flow).visibility == View.VISIBLE &&
                rows(again.findViewById(R.id.activity_renewal_agreement_list)).size == 3
        }
    }
}
