/*
 * Exercises shipping addresses and payment cards reached from checkout and from the account tab,
 * against a StubServer restarted before each test. A test reaches each screen by tapping in the
 * app and launching the recorded intent with follow. It then checks results both on screen and on
 * the server through the SeneClient API, so a change must be both shown and stored. payOnPage does
 * the browser's part on the hosted card page: it fetches the loaded URL, posts a card to the
 * page's form and hands the redirect back to the WebView client.
 */
package com.norralia.android.seneshop.checkout

import android.Manifest
import android.content.DialogInterface
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.TestSupport.follow
import com.norralia.android.seneshop.TestSupport.idleUntil
import com.norralia.android.seneshop.TestSupport.texts
import com.norralia.android.seneshop.login.FixedGeocoder
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.orderConfirmation.OrderConfirmationActivity
import com.norralia.android.seneshop.paymentOptions.PaymentOptionsActivity
import com.norralia.android.seneshop.paymentOptions.addPaymentOption.AddPaymentOptionActivity
import com.norralia.android.seneshop.paymentOptions.webConfirmation.WebConfirmationActivity
import com.norralia.android.seneshop.shippingAddress.ShippingAddressActivity
import com.norralia.android.seneshop.shippingAddress.addShippingAddress.AddShippingAddressActivity
import com.norralia.android.seneshop.shippingAddress.shippingAddressSuggestion.ShippingAddressSuggestionActivity
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import android.webkit.WebView
import com.norralia.android.seneshop.network.responseBody.OrderHistoryBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** Does what the hosted page does in a browser: posts the card into its form; returns where it sends the app. */
private fun payOnPage(web: WebConfirmationActivity, number: String): String {
    val webView = web.findViewById<WebView>(R.id.customWebView)
    // Robolectric's WebView renders nothing and only records the URL it was told to load, so that
    // page is fetched over plain HTTP.
    val url = shadowOf(webView).lastLoadedUrl
    val page = URL(url).readText()
    // Scrapes the page's hidden session value and form action with regexes; !! fails the test if
    // either is missing.
    val session = Regex("name=\"session\" value=\"([^\"]+)\"").find(page)!!.groupValues[1]
    // Ampersands in the page's action are HTML-escaped, so &amp; is turned back into & before the
    // action is used as a URL.
    val action = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&")
    // Resolving against the page's URL also handles a relative action.
    val post = URL(URL(url), action).openConnection() as HttpURLConnection
    // Redirects are not followed, so the 302 and its Location header stay readable.
    post.instanceFollowRedirects = false
    post.requestMethod = "POST"
    post.doOutput = true
    // The body is form-encoded, so the + in the holder name stands for a space. The expiry and the
    // holder are fixed values.
    post.outputStream.write("session=$session&cardNumber=$number&expiry=12/30&name=Card+Holder".toByteArray())
    assertEquals(302, post.responseCode)
    // The redirect target is returned and also passed to the WebView client's
    // shouldOverrideUrlLoading, as a browser navigation would be. The app picks up the result of
    // the payment there.
    return post.getHeaderField("Location").also { shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, it) }
}

/**
 * Asks the server's order history for distId, filtered by search, and returns how many orders came
 * back; k9 uses it to find the order paid with a card token.
 */
private fun ordersFound(distId: String, search: String) =
    server { SeneClient.seneApi.getOrderHistory(OrderHistoryBody(10, 1, "2100/1/1", "2010/1/1", search), distId).orders.size }

@RunWith(RobolectricTestRunner::class)
class AddressAndCardJobsTest {
    @Before
    fun start() {
        TestSupport.startServer()
    }

    /**
     * Opens the address list from checkout's shipping area and lets it settle before handing it
     * back.
     */
    private fun addresses(checkout: CheckoutActivity): ShippingAddressActivity {
        checkout.findViewById<View>(R.id.activity_checkout_shipping_address_clickable_area).performClick()
        return follow(checkout, ShippingAddressActivity::class.java).also { idle(it) }
    }

    /**
     * The laid-out rows of the address list.
     */
    private fun list(a: ShippingAddressActivity) = rows(a.findViewById(R.id.activity_shipping_address_recyclerView))

    /** Fills the add/edit form (state through the region picker) and presses Save. */
    private fun fill(form: AddShippingAddressActivity, name: String?, line1: String?, city: String?, state: String?, zip: String?) {
        // A null argument leaves that field untouched, so a second call can change only the fields
        // it names.
        name?.let { form.findViewById<EditText>(R.id.activity_add_shipping_address_nameField).setText(it) }
        line1?.let { form.findViewById<EditText>(R.id.activity_add_shipping_address_address1Field).setText(it) }
        city?.let { form.findViewById<EditText>(R.id.activity_add_shipping_address_cityField).setText(it) }
        zip?.let { form.findViewById<EditText>(R.id.activity_add_shipping_address_zipField).setText(it) }
        // The state is not typed. It is chosen in a picker dialog whose items begin with the code
        // and " - ", and afterwards the field shows only the code.
        state?.let { code ->
            idleUntil("the region list") { runCatching { form.findViewById<View>(R.id.activity_add_shipping_address_stateField).performClick() }.isSuccess }
            val picker = ShadowAlertDialog.getLatestAlertDialog()
            shadowOf(picker).clickOnItem(shadowOf(picker).items.indexOfFirst { it.startsWith("$code - ") })
            assertEquals(code, text(form, R.id.activity_add_shipping_address_stateField))
        }
        // Save is pressed even when required fields are empty, so the validation errors can be
        // checked.
        form.findViewById<View>(R.id.activity_add_shipping_address_btnSave).performClick()
        // This runs a single idle pass; callers wait for the save's outcome themselves.
        idleUntil("the save") { true }
    }

    private fun add(list: ShippingAddressActivity): AddShippingAddressActivity {
        list.findViewById<View>(R.id.activity_shipping_address_btnAddAddress).performClick()
        return follow(list, AddShippingAddressActivity::class.java)
    }

    private fun edit(list: ShippingAddressActivity, row: Int): AddShippingAddressActivity {
        // Opens the edit form for the given row through that row's own edit link.
        list(list)[row].findViewById<View>(R.id.cell_shipping_address_txtEditShippingAddress).performClick()
        return follow(list, AddShippingAddressActivity::class.java)
    }

    /**
     * The addresses the server has stored for distId, read from the API rather than from the
     * screen.
     */
    private fun saved(distId: String) = server { SeneClient.seneApi.getShippingAddresses(distId) }

    @Test
    fun k3_anotherAddressRevalidatesTheCart() {
        val checkout = checkout("1001", "SK101")
        // The tax is recorded before the change, so a recalculation can be detected.
        val taxBefore = text(checkout, R.id.activity_checkout_order_summary_sales_tax_amt)
        val list = addresses(checkout)
        val rows = list(list)
        // Distributor 1001 starts with three rows on the list.
        assertEquals(3, rows.size)
        // Choosing the third address moves the selection mark to it.
        rows[2].performClick()
        idle(list)
        assertEquals(View.VISIBLE, list(list)[2].findViewById<View>(R.id.cell_shipping_address_imgSelectedOption).visibility)
        // Back returns to checkout, which must now show the chosen address. A different tax means
        // the cart was validated again with the new address.
        list.findViewById<View>(R.id.activity_shipping_address_btnBack).performClick()
        returnTo(checkout, list)
        assertEquals("Jordan Johnson", text(checkout, R.id.activity_checkout_shipping_address_name))
        assertEquals("San Diego, CA 92109", text(checkout, R.id.activity_checkout_shipping_address_name_line_two))
        // Only a change in tax is asserted, not a particular amount.
        assertTrue(taxBefore != text(checkout, R.id.activity_checkout_order_summary_sales_tax_amt))

        // Editing a card shows its own billing address, not the shipping address.
        checkout.findViewById<View>(R.id.activity_checkout_payment_methods_clickable_area).performClick()
        // Tapping the payment area shows a dialog first; clickDialog answers it before the card
        // list opens.
        clickDialog()
        val cards = follow(checkout, PaymentOptionsActivity::class.java)
        idle(cards)
        // Edits the first card on the list.
        rows(cards.findViewById(R.id.activity_payment_options_recyclerView))[0].findViewById<View>(R.id.cell_payment_option_txtEditPaymentOption).performClick()
        val form = follow(cards, AddPaymentOptionActivity::class.java)
        // The card form shows the card's own billing address, which differs from the shipping
        // address just chosen.
        assertEquals("455 East 400 South", text(form, R.id.activity_add_payment_option_address1Field))
        assertEquals("84111", text(form, R.id.activity_add_payment_option_zipField))
    }

    @Test
    fun k4_addAndEditAddressesAndTheMailingAddress() {
        val list = addresses(checkout("1001", "SK101"))
        val form = add(list)
        // Only the first address line is filled in. Every other required field must show its
        // error, the address line's own error stays hidden and the form stays open.
        fill(form, null, "77 Canyon Road", null, null, null)
        for (error in listOf(R.id.activity_add_shipping_address_nameError, R.id.activity_add_shipping_address_cityError,
                R.id.activity_add_shipping_address_stateError, R.id.activity_add_shipping_address_zipError))
            assertEquals(View.VISIBLE, form.findViewById<View>(error).visibility)
        assertEquals(View.GONE, form.findViewById<View>(R.id.activity_add_shipping_address_addressError).visibility)
        assertTrue(!form.isFinishing)
        // The second pass fills the remaining fields; the form finishes once the save succeeds.
        fill(form, "Sam Lee", null, "Provo", "UT", "84604")
        idleUntil("the address to save") { form.isFinishing }
        returnTo(list, form)
        assertEquals(4, list(list).size)
        // The new address is appended as the fourth row, with its city line formatted as "City, ST
        // zip".
        assertTrue(texts(list(list)[3]).containsAll(listOf("Sam Lee", "77 Canyon Road", "Provo, UT 84604")))

        val office = edit(list, 1)
        // Editing row 1 loads that address's stored values into the form.
        assertEquals("Avery Johnson (office)", text(office, R.id.activity_add_shipping_address_nameField))
        fill(office, null, "1250 Research Park Way", null, null, null)
        idleUntil("the edit to save") { office.isFinishing }
        returnTo(list, office)
        // Row 0 can be edited like the others.
        val mailing = edit(list, 0)
        assertEquals("455 East 400 South", text(mailing, R.id.activity_add_shipping_address_address1Field))
        fill(mailing, null, "457 East 400 South", null, null, null)
        idleUntil("the mailing address to save") { mailing.isFinishing }
        returnTo(list, mailing)
        // The second text of a row is its first address line.
        assertEquals("457 East 400 South", texts(list(list)[0])[1])
        assertEquals("1250 Research Park Way", texts(list(list)[1])[1])
        // The server's shipping list holds the three addresses other than row 0, in order and with
        // the edit applied. Row 0's change shows on screen but is not part of that list.
        assertEquals(listOf("1250 Research Park Way", "88 Ocean View Drive", "77 Canyon Road"), saved("1001").map { it.addressLine1 })
    }

    @Test
    fun k5_deleteAnAddressAfterConfirmingAndRowsShowTheirOwnDelete() {
        val list = addresses(checkout("1001", "SK101"))
        val rv = list.findViewById<RecyclerView>(R.id.activity_shipping_address_recyclerView)
        val adapter = rv.adapter!!
        // A single holder is bound first to row 0 and then to row 2. Its delete link must follow
        // the row it was bound to last, not the earlier one.
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 2)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.cell_shipping_address_txtDeleteShippingAddress).visibility)

        list(list)[2].findViewById<View>(R.id.cell_shipping_address_txtDeleteShippingAddress).performClick()
        // Cancelling deletes nothing: the server still holds two addresses, the rows other than
        // row 0.
        assertEquals(list.getString(R.string.address_will_be_removed), clickDialog(DialogInterface.BUTTON_NEGATIVE))
        assertEquals(2, saved("1001").size)
        list(list)[2].findViewById<View>(R.id.cell_shipping_address_txtDeleteShippingAddress).performClick()
        // After confirming, the row goes from the screen and the server keeps only ADDR-1001-1.
        clickDialog()
        idle(list)
        assertEquals(2, list(list).size)
        assertEquals(listOf("ADDR-1001-1"), saved("1001").map { it.id })
    }

    @Test
    fun k6_addressWithSuggestionUsesTheChosenOneAndAnInvalidOneIsQuestioned() {
        val list = addresses(checkout("1001", "SK101"))
        val form = add(list)
        // A four-digit zip, 8460, makes the address check end in the invalid-address question.
        fill(form, "Sam Lee", "12 Canyon Road", "Provo", "UT", "8460")
        idleUntil("the address check") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == list.getString(R.string.address_entered_invalid) }
        // Declining that question keeps the form open for correction.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(!form.isFinishing)
        // Lower-case entries with a full zip lead to a suggestion screen, which shows both the
        // entered form and the corrected one.
        fill(form, null, "12 canyon road", "provo", null, "84604")
        val suggestion = follow(form, ShippingAddressSuggestionActivity::class.java)
        val shown = texts(suggestion.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("12 canyon road", "provo", "12 Canyon Road", "Provo")))
        suggestion.findViewById<View>(R.id.activity_shipping_address_suggestion_btnSave).performClick()
        // Saving before choosing a version asks for a selection.
        assertEquals(list.getString(R.string.make_a_selection), clickDialog())
        // Picking the suggested version and saving stores its capitalised form, both on the list
        // and on the server.
        suggestion.findViewById<View>(R.id.activity_shipping_address_suggestion_suggested_address_clickable_area).performClick()
        suggestion.findViewById<View>(R.id.activity_shipping_address_suggestion_btnSave).performClick()
        idleUntil("the suggestion to save") { suggestion.isFinishing }
        // Each finished screen hands control back to its caller in turn.
        returnTo(form, suggestion)
        returnTo(list, form)
        assertTrue(texts(list(list)[3]).containsAll(listOf("12 Canyon Road", "Provo, UT 84604")))
        assertEquals("12 Canyon Road", saved("1001")[2].addressLine1)
    }

    @Test
    fun k3_failedAddressChangeKeepsTheCartsAddress() {
        // This test keeps its own handle so it can stop the server once checkout is open.
        val server = TestSupport.startServer()
        val list = addresses(checkout("1001", "SK101"))
        // With the server down, choosing another address must not be applied.
        server.stop()
        try {
            list(list)[2].performClick()
            idle(list)
            // The cart, the selected address and the list's check mark all stay on the first
            // address.
            assertEquals("455 East 400 South", SeneCart.shoppingCart.shippingAddress.addressLine1)
            assertEquals("455 East 400 South", SeneCart.selectedAddress.addressLine1)
            assertEquals(View.VISIBLE, list(list)[0].findViewById<View>(R.id.cell_shipping_address_imgSelectedOption).visibility)
        } finally {
            // Restarting in finally leaves a server for later tests even if an assertion fails.
            TestSupport.startServer()
        }
    }

    @Test
    @Config(shadows = [FixedGeocoder::class])
    fun k4_newAddressTakesTheCountryShoppedIn() {
        val app = RuntimeEnvironment.getApplication()
        // Location permission is granted and location is switched on, so the app's location
        // request can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        FixedGeocoder.addresses = listOf(Address(Locale.CANADA).apply { countryCode = "CA" })
        val login = TestSupport.launchLogin()
        // launchLogin runs the login check, which asks for the location permission, before logIn
        // reuses that same login screen.
        val list = addresses(checkoutFrom((TestSupport.logIn("1001", "pass1001", login) as MainActivity).also { idle(it) }, "SK101"))
        // The location fix arrives after the login: the US distributor shops in Canada.
        shadowOf(login.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER))
        // A new address form takes its country from the geocoded fix, CA.
        assertEquals("CA", text(add(list), R.id.activity_add_shipping_address_countryField))
    }

    @Test
    fun k8_accountCardsAreListedChosenAndDeleted() {
        val main = mainScreen("1001")
        main.findViewById<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav).selectedItemId = R.id.tabBar_account
        idleUntil("the account tab") { main.findViewById<View?>(R.id.fragment_account_payment_information_container) != null }
        main.findViewById<View>(R.id.fragment_account_payment_information_container).performClick()
        val cards = follow(main, PaymentOptionsActivity::class.java)
        idle(cards)
        // Opened from the account tab, the card list has no button container at the bottom.
        assertEquals(View.GONE, cards.findViewById<View>(R.id.activity_payment_options_btn_container).visibility)
        val rv = cards.findViewById<RecyclerView>(R.id.activity_payment_options_recyclerView)
        // The first text of each row is its card label.
        assertEquals(listOf("Visa ending in 1111", "MasterCard ending in 4444"), rows(rv).map { texts(it)[0] })
        rows(rv)[1].performClick()
        idle(cards)
        // Tapping the second card marks it on screen and puts it first among the cart's card
        // payments.
        assertEquals(View.VISIBLE, rows(rv)[1].findViewById<View>(R.id.cell_payment_option_imgSelectedOption).visibility)
        assertEquals("MasterCard", SeneCart.shoppingCart.creditCardPayments[0].cardType)
        rows(rv)[0].findViewById<View>(R.id.cell_payment_option_txtDeletePaymentOption).performClick()
        // Deleting a card needs confirmation, and the dialog's text is checked.
        assertEquals(cards.getString(R.string.card_will_be_removed), clickDialog())
        idle(cards)
        assertEquals(listOf("MasterCard ending in 4444"), rows(rv).map { texts(it)[0] })
        // The server keeps only the card that was not deleted.
        assertEquals(listOf("PM-1001-B"), server { SeneClient.seneApi.getPaymentCards("1001") }.creditCardViewModels.map { it.paymentId })
        // A card tapped while the connection is down stays out of the cart, as the list shows.
        TestSupport.startServer().stop()
        rows(rv)[0].performClick()
        idle(cards)
        assertEquals(0, SeneCart.shoppingCart.creditCardPayments.size)
    }

    @Test
    fun k9_newCardOnTheHostedPagePaysTheOrderWithItsTokenAndTheSeneCashEntered() {
        val checkout = checkout("1001", "SK101")
        val cash = checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_senecash_editTxt)
        // Focus is given and then taken away around the entry, as a user leaving the field would
        // do.
        cash.requestFocus()
        cash.setText("10")
        cash.clearFocus()
        idle(checkout)
        // The amount due on the card is the cart's remaining balance less the 10 entered; for
        // example, 45.50 becomes 35.50.
        val due = SeneCart.shoppingCart.remainingBalance.subtract(BigDecimal.TEN)
        checkout.findViewById<View>(R.id.activity_checkout_payment_methods_clickable_area).performClick()
        clickDialog()
        val cards = follow(checkout, PaymentOptionsActivity::class.java)
        idle(cards)
        cards.findViewById<View>(R.id.activity_payment_options_btnAddPaymentOption).performClick()
        val add = follow(cards, AddPaymentOptionActivity::class.java)
        // The new-card form starts filled with the first address.
        assertEquals("455 East 400 South", text(add, R.id.activity_add_payment_option_address1Field))
        add.findViewById<View>(R.id.activity_add_payment_option_btnSave).performClick()
        val web = follow(add, WebConfirmationActivity::class.java)
        val frame = web.findViewById<View>(R.id.cardWebView)
        val lp = web.findViewById<View>(R.id.customWebView).layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        // The web view must be constrained on all four sides to the cardWebView frame.
        assertEquals(listOf(frame.id, frame.id, frame.id, frame.id), listOf(lp.topToTop, lp.bottomToBottom, lp.startToStart, lp.endToEnd))
        // The hosted page shows the amount due in bold with two decimals, so 35.5 must appear as
        // 35.50.
        assertTrue(URL(shadowOf(web.findViewById<WebView>(R.id.customWebView)).lastLoadedUrl).readText().contains("<b>${due.setScale(2)}</b>"))
        val back = payOnPage(web, "4111111111111111")
        val confirmation = follow(web, OrderConfirmationActivity::class.java)
        // The payment token is everything after "token=" in the redirect URL.
        val token = back.substringAfter("token=")
        assertTrue(text(confirmation, R.id.activity_order_confirmation_txtOrderId).isNotEmpty())
        // Confirmation shows $10.00 of SeneCash used. The balance reads 30 afterwards, since
        // compareTo ignores scale. Searching by the token finds exactly one order.
        assertEquals("$10.00", text(confirmation, R.id.activity_order_confirmation_seneCash_amt))
        assertEquals(0, BigDecimal(30).compareTo(server { SeneClient.seneApi.getSeneCashBalance("1001") }))
        assertEquals(1, ordersFound("1001", token))
    }
}
