/*
 * Drives the app's renewal screens under Robolectric against the server that TestSupport starts
 * before each test. After login, a distributor who must renew lands on RenewalActivity. Ids 2002
 * and 3002 get the old flow, where an entered number is checked: the last 4 of the tax id, or in
 * Australia the distributor id. Id 1002 gets the agreements flow, where three agreements are
 * opened one by one in a fragment and accepted. Tests reach the screen with renewal(), act on it
 * with agree(), or with open() and confirm(), and wait for the hand-over with mainScreen(). They
 * then check the views, SeneCart, and the server's state through acceptances() and serverCart().
 */
package com.norralia.android.seneshop.renewal

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.checkout.checkoutFrom
import com.norralia.android.seneshop.checkout.chooseCard
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.orderConfirmation.OrderConfirmationActivity
import com.norralia.android.seneshop.shoppingBag.ShoppingBagActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RenewalJobsTest {

    @Before
    fun startServer() {
        TestSupport.startServer()
    }

    /** The server's record of renewals accepted by [distId]. */
    private fun acceptances(distId: String): List<*> = TestSupport.serverState<Map<*, *>>("renewalAcceptances")[distId] as List<*>

    /** Logs in once the login screen's own login check has ended (it then asks for the location). */
    private fun renewal(distId: String, login: LoginActivity = TestSupport.launchLogin()): RenewalActivity {
        TestSupport.idleUntil("the login check") { shadowOf(login).lastRequestedPermission != null }
        // The cast throws ClassCastException when the login leads to any other screen, so every
        // caller must pass a distributor whom the server sends to renewal.
        val renewal = TestSupport.logIn(distId, "pass$distId", login) as RenewalActivity
        // Waiting for a non-empty agreement text keeps tests from typing or clicking before the
        // screen has shown its content; both flows are made ready this way.
        TestSupport.idleUntil("the renewal screen") {
            renewal.findViewById<TextView>(R.id.activity_renewal_agreement_text).text.isNotEmpty()
        }
        return renewal
    }

    private fun agree(renewal: RenewalActivity, input: String) {
        // The field is set before the click because the agree button is what reads it; an empty
        // string is passed as is, which r1InAustraliaTheDistributorIdRenews uses to get the
        // empty-input error.
        renewal.findViewById<EditText>(R.id.activity_renewal_input_field).setText(input)
        renewal.findViewById<View>(R.id.activity_renewal_button_agree).performClick()
    }

    /** Follows [from] to the main screen and waits for its start-up chain to end. */
    private fun mainScreen(from: RenewalActivity): MainActivity {
        // The spinner turning GONE is the sign that the main screen's start-up has ended; tests
        // that read SeneCart or the server after this call rely on that wait.
        val main = TestSupport.follow(from, MainActivity::class.java)
        TestSupport.idleUntil("the main screen") { main.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE }
        return main
    }

    private fun latestDialogMessage(): String? {
        var message: String? = null
        // Polls until the latest alert dialog is showing and has a message; a dialog that was
        // already dismissed counts as absent through the isShowing check.
        TestSupport.idleUntil("a dialog") {
            message = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
                ?.let { shadowOf(it).message?.toString() }
            message != null
        }
        // Dismissing is what lets the next call wait for a new dialog. Otherwise the same showing
        // dialog would be found again, and its old message would be returned, as would happen at
        // the second check of r1WrongInputIsRefused.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        return message
    }

    @Test
    fun r1OldFlowRenewsWithTheLast4OfTheTaxId() {
        val renewal = renewal("2002")
        assertTrue(TestSupport.texts(renewal.window.decorView).contains(renewal.getString(R.string.please_enter_ssn)))

        // "5678" is accepted for 2002, and reaching the main screen is itself part of the check,
        // followed by exactly one acceptance on the server.
        agree(renewal, "5678")
        mainScreen(renewal)
        assertEquals(1, acceptances("2002").size)
    }

    @Test
    fun r1WrongInputIsRefused() {
        val renewal = renewal("2002")
        // Three digits get the entry error and four wrong digits ("1234") get the validation
        // error; the empty list afterwards shows that neither attempt recorded an acceptance.
        agree(renewal, "567")
        assertEquals(renewal.getString(R.string.please_enter_ssn_error), latestDialogMessage())
        agree(renewal, "1234")
        assertEquals(renewal.getString(R.string.unable_to_validate_ssn), latestDialogMessage())
        // acceptances() casts the server's entry without a null check, so this assertion needs the
        // server to keep an entry for 2002 even before anything is accepted.
        assertTrue(acceptances("2002").isEmpty())
    }

    @Test
    fun r1InAustraliaTheDistributorIdRenews() {
        val renewal = renewal("3002")
        assertTrue(TestSupport.texts(renewal.window.decorView).contains(renewal.getString(R.string.please_enter_dist_id)))
        // In the Australian flow an empty input gets the distributor-id error, another id (3001)
        // gets the shared unable_to_validate_ssn message, and only the logged-in id 3002 renews.
        agree(renewal, "")
        assertEquals(renewal.getString(R.string.please_enter_dist_id_error), latestDialogMessage())
        agree(renewal, "3001")
        assertEquals(renewal.getString(R.string.unable_to_validate_ssn), latestDialogMessage())
        agree(renewal, "3002")
        mainScreen(renewal)
        assertEquals(1, acceptances("3002").size)
    }

    @Test
    fun r1DisagreeOrBackReturnsToOneWorkingLoginScreen() {
        // One login screen is carried through both rounds: the first round uses the launched one,
        // the second the one the first round returned to, which shows that screen can log in
        // again.
        var login = TestSupport.launchLogin()
        // Each lambda is one way to leave renewal: first the disagree button, then the back key.
        for (leave in listOf<(RenewalActivity) -> Unit>(
            { it.findViewById<View>(R.id.activity_renewal_button_disagree).performClick() },
            { it.onBackPressed() })) {
            val renewal = renewal("3002", login)
            // Opening renewal finishes the login screen, so leaving renewal has to start a new
            // login screen rather than reveal the old one.
            assertTrue(login.isFinishing)
            leave(renewal)
            // peekNextStartedActivity leaves the started intent queued, unlike
            // nextStartedActivity, which removes it.
            TestSupport.idleUntil("login to start") { shadowOf(renewal).peekNextStartedActivity() != null }
            // Both tables are read on a separate thread and joined with get(); a sum of 0 means
            // that leaving renewal cleared the stored renewal status and the stored login.
            val rows = Executors.newSingleThreadExecutor().submit<Int> {
                SeneCart.database.renewalDao().getRenewalStatusCount() + SeneCart.database.loginDao().getLoginData().size
            }.get()
            assertEquals(0, rows)
            login = TestSupport.follow(renewal, LoginActivity::class.java)
            assertTrue(renewal.isFinishing)
            // A masked result of 0 means FLAG_NOT_TOUCHABLE is clear on the new login window, so
            // it takes touches again.
            assertEquals(0, login.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private fun rows(renewal: RenewalActivity): List<View> {
        val list = renewal.findViewById<RecyclerView>(R.id.activity_renewal_agreement_list)
        // Measuring at 1080 wide and at most 1920 high, then laying out by hand, makes the
        // RecyclerView bind the rows that fit. Only those rows are returned, which the three-name
        // check in r2AgreementsFlowAcceptsEachAgreement shows covers this list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun switches(renewal: RenewalActivity) =
        rows(renewal).map { it.findViewById<SwitchCompat>(R.id.cell_agreement_toggle).isChecked }

    private fun open(renewal: RenewalActivity, row: Int): View {
        // The row's text is the click target that opens the agreement; the wait ends once the
        // fragment container holds a fragment with a view.
        rows(renewal)[row].findViewById<View>(R.id.cell_agreement_text).performClick()
        var view: View? = null
        TestSupport.idleUntil("the agreement") {
            view = renewal.supportFragmentManager.findFragmentById(R.id.activity_renewal_fragmentContainer)?.view
            view != null
        }
        return view!!
    }

    private fun confirm(ok: Boolean) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The fixed message shows this is the acceptance confirmation; ok picks the positive
        // button, anything else the negative one.
        assertEquals("Accept the agreement?", shadowOf(dialog).message.toString())
        dialog.getButton(if (ok) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.idleUntil("the dialog to close") { true }
    }

    /**
     * Tests treat an empty fragment back stack as the agreement closed and the list showing again.
     */
    private fun closed(renewal: RenewalActivity) = renewal.supportFragmentManager.backStackEntryCount == 0

    @Test
    fun r2AgreementsFlowAcceptsEachAgreement() {
        val renewal = renewal("1002")
        // 1002 gets the new-flow container, and its rows come in this order, which the row indexes
        // 0, 1 and 2 below rely on.
        assertEquals(View.VISIBLE, renewal.findViewById<View>(R.id.activity_renewal_new_renewal_flow).visibility)
        assertEquals(listOf("Policies and Procedures", "Distributor Agreement", "Privacy Notice"),
            rows(renewal).map { it.findViewById<TextView>(R.id.cell_agreement_text).text.toString() })

        val policies = open(renewal, 0)
        assertTrue(TestSupport.texts(policies).containsAll(listOf("Policies and Procedures",
            "I have read and agree to the Policies and Procedures")))
        assertTrue(TestSupport.texts(policies).any { it.startsWith("As a distributor you agree") })
        // The policies agreement is acknowledged by its checkbox, since its button is hidden; the
        // privacy notice is acknowledged by its Accept button and a confirmation, since its
        // checkbox container is hidden.
        assertEquals(View.GONE, policies.findViewById<View>(R.id.fragment_agreement_acknowledgementButton).visibility)
        policies.findViewById<View>(R.id.fragment_agreement_acknowledgementCheckbox).performClick()
        renewal.onBackPressed()
        TestSupport.idleUntil("the list") { closed(renewal) }
        // Backing out after the tick returns to the list with only the first switch on.
        assertEquals(listOf(true, false, false), switches(renewal))

        val privacy = open(renewal, 2)
        assertEquals(View.GONE, privacy.findViewById<View>(R.id.fragment_agreement_acknowledgementCheckboxContainer).visibility)
        privacy.findViewById<Button>(R.id.fragment_agreement_acknowledgementButton).apply { assertEquals("Accept", text) }.performClick()
        // Confirming closes the privacy agreement without a back press and turns on the third
        // switch: [true, false, true].
        confirm(true)
        TestSupport.idleUntil("the list") { closed(renewal) }
        assertEquals(listOf(true, false, true), switches(renewal))

        val agreement = open(renewal, 1)
        agreement.findViewById<View>(R.id.fragment_agreement_acknowledgementCheckbox).performClick()
        // The last agreement is closed with the fragment's own back button; with all three
        // switches then on, renewal hands over to the main screen without any agree click.
        agreement.findViewById<View>(R.id.fragment_agreement_btnBack).performClick()
        val main = mainScreen(renewal)
        // SeneCart holds exactly these three ids, in this order, once the last agreement is
        // accepted.
        assertEquals(listOf(11, 12, 13), SeneCart.validatedIds)

        // The next order carries them: the server takes a due distributor's order only with every agreement id.
        val checkout = checkoutFrom(main, "SK101")
        chooseCard(checkout, 0)
        checkout.findViewById<EditText>(R.id.activity_checkout_payment_methods_card_details_cvv).setText("123")
        checkout.findViewById<View>(R.id.activity_checkout_btnSubmitOrder).performClick()
        TestSupport.follow(checkout, OrderConfirmationActivity::class.java)
    }

    @Test
    fun r2OnlyAllAcceptedAgreementsOpenTheMainScreen() {
        val renewal = renewal("1002")
        open(renewal, 2).findViewById<View>(R.id.fragment_agreement_acknowledgementButton).performClick()
        // Declining leaves the privacy agreement open, so the test backs out by hand.
        confirm(false)
        assertFalse(closed(renewal))
        renewal.onBackPressed()
        TestSupport.idleUntil("the list") { closed(renewal) }

        // Rows 0 and 1 are ticked through their checkboxes, so every agreement but the privacy
        // notice is accepted.
        for (row in 0..1) {
            open(renewal, row).findViewById<View>(R.id.fragment_agreement_acknowledgementCheckbox).performClick()
            renewal.onBackPressed()
            TestSupport.idleUntil("the list") { closed(renewal) }
        }
        // Reopening row 0 shows that its earlier tick was kept; clicking it again unticks it,
        // which leaves [false, true, false].
        val policies = open(renewal, 0).findViewById<CheckBox>(R.id.fragment_agreement_acknowledgementCheckbox)
        assertTrue(policies.isChecked)
        policies.performClick()
        renewal.onBackPressed()
        TestSupport.idleUntil("the list") { closed(renewal) }
        assertEquals(listOf(false, true, false), switches(renewal))
        // With the policies unticked and the privacy notice never accepted, no screen has been
        // started, and nextStartedActivity gives null.
        assertEquals(null, shadowOf(renewal).nextStartedActivity)
    }

    @Test
    fun r3SaveAnAgreementToDocuments() {
        val renewal = renewal("1002")
        val agreement = open(renewal, 0)
        // The write permission is granted before the save click, so the file is written at once;
        // its name is the agreement title plus ".txt".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        agreement.findViewById<View>(R.id.fragment_agreement_btnSaveDocument).performClick()

        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Policies and Procedures.txt")
        assertTrue(file.readText().startsWith("As a distributor you agree to follow the Policies and Procedures"))
        assertEquals("Successfully saved to Documents", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun r3WithoutPermissionSavingWaitsForTheGrant() {
        val renewal = renewal("1002")
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Privacy Notice.txt")
        // Without the grant, the click only asks for WRITE_EXTERNAL_STORAGE and writes nothing.
        open(renewal, 2).findViewById<View>(R.id.fragment_agreement_btnSaveDocument).performClick()
        val request = shadowOf(renewal).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertFalse(file.exists())

        // The grant is delivered by calling the activity's result callback with the recorded
        // request code, after which the privacy notice's text is written to its file.
        renewal.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("We use your information to run your distributorship, pay commissions and send you account notices.", file.readText())
    }

    private fun renewalLines(products: List<ValidationCartProduct>) =
        products.filter { it.itemNumber == "RENEWAL" && it.productName == "Renewal Fee" }.size

    /**
     * The suspending getCart call runs under runBlocking on a separate thread, and get() blocks
     * the test until the server's products come back.
     */
    private fun serverCart(distId: String) = Executors.newSingleThreadExecutor().submit<List<ValidationCartProduct>> {
        runBlocking { SeneClient.seneApi.getCart(distId).products }
    }.get()

    private fun mainScreenWithCart(renewal: RenewalActivity): MainActivity {
        // "5678" is the input that renews 2002 in r1OldFlowRenewsWithTheLast4OfTheTaxId, so this
        // helper only works for 2002.
        agree(renewal, "5678")
        return mainScreen(renewal)
    }

    @Test
    fun r4TheRenewalFeeIsInTheBagOnce() {
        val main = mainScreenWithCart(renewal("2002"))
        // Both the local cart and the server's cart hold the fee exactly once.
        assertEquals(1, renewalLines(SeneCart.shoppingCart.products))
        assertEquals(1, renewalLines(serverCart("2002")))

        main.findViewById<View>(R.id.activity_main_titleBar_shoppingBag).performClick()
        val bag = TestSupport.follow(main, ShoppingBagActivity::class.java)
        val list = bag.findViewById<RecyclerView>(R.id.activity_shopping_bag_recycler_view_cart_products)
        // Needs both adapter items and no spinner before the rows are laid out, the same way as in
        // rows() above.
        TestSupport.idleUntil("the bag") { list.adapter!!.itemCount > 0 && bag.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val fee = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.cell_shoppingBagProduct_txtProductName)?.text == "Renewal Fee" }
        assertEquals(1, fee.size)
        // The fee row shows no quantity dropdown (INVISIBLE) and no delete button (GONE), so the
        // fee can be neither changed nor removed from the bag.
        assertEquals(View.INVISIBLE, fee[0].findViewById<View>(R.id.cell_shoppingBagProduct_quantityDropdown).visibility)
        assertEquals(View.GONE, fee[0].findViewById<View>(R.id.cell_shoppingBagProduct_btnDeleteProductFromCart).visibility)
    }

    private fun logOut(main: MainActivity): LoginActivity {
        // Setting selectedItemId goes through the bottom navigation's selection as a tap would,
        // which opens the account tab.
        main.findViewById<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav).selectedItemId = R.id.tabBar_account
        TestSupport.idleUntil("the account tab") { main.findViewById<View>(R.id.fragment_account_log_out_container) != null }
        main.findViewById<View>(R.id.fragment_account_log_out_container).performClick()
        // The positive button confirms the log-out; follow then returns the login screen that
        // replaces the main screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return TestSupport.follow(main, LoginActivity::class.java)
    }

    @Test
    fun r4AFeeAlreadyInTheCartIsNotAddedAgain() {
        val main = mainScreenWithCart(renewal("2002"))
        // The second round reuses the login screen from logOut and goes through renewal again for
        // 2002; the checks below show that the fee already in the server's cart was not added a
        // second time.
        mainScreenWithCart(renewal("2002", logOut(main)))
        assertEquals(1, renewalLines(SeneCart.shoppingCart.products))
        assertEquals(1, renewalLines(serverCart("2002")))
    }
}
