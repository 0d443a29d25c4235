/*
 * Drives the main screen's account tab end to end against a StubServer that is restarted before
 * each test. accountTab logs in, waits for the main screen's loading spinner to go away and taps
 * the tab. open taps a row and uses TestSupport.follow to launch the recorded intent by hand,
 * because Robolectric only records started activities. rows forces a measure and a layout so that
 * RecyclerView children exist to inspect. Database reads go through runOff, so they never run on
 * the main thread.
 */
package com.norralia.android.seneshop.account

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.CircleTransform
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.localization.LocalizationActivity
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.orderHistory.OrderHistoryActivity
import com.norralia.android.seneshop.paymentOptions.PaymentOptionsActivity
import com.norralia.android.seneshop.shippingAddress.ShippingAddressActivity
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    /**
     * Reassigned when a test stops and restarts the server, so later steps hold the live instance.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = TestSupport.startServer()
    }

    /** Logs in, waits for the main screen's start-up chain, and taps the account tab. */
    private fun accountTab(distId: String): MainActivity {
        // Follows the test convention that the password is "pass" plus the id, e.g. "pass1001".
        // The cast throws if login opens any screen other than MainActivity.
        val main = TestSupport.logIn(distId, "pass$distId") as MainActivity
        TestSupport.idleUntil("the main screen's start-up") {
            // The spinner reaching GONE is the only readiness signal polled before the tab is
            // tapped.
            main.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE
        }
        main.findViewById<View>(R.id.tabBar_account).performClick()
        // findViewById returns null until the account fragment's view is attached, so the log-out
        // row's presence marks the tab as ready.
        TestSupport.idleUntil("the account screen") { main.findViewById<View>(R.id.fragment_account_log_out_container) != null }
        return main
    }

    /**
     * Taps a row on the main screen and returns the activity it started, launched with its
     * recorded intent. follow fails on a different class or on a timeout.
     */
    private fun <T : Activity> open(main: MainActivity, row: Int, next: Class<T>): T {
        main.findViewById<View>(row).performClick()
        return TestSupport.follow(main, next)
    }

    private fun rows(list: RecyclerView): List<View> {
        // An exact width of 1080 px with an unmeasured height lets every row be laid out at once,
        // so childCount covers the whole adapter; for example, five orders give five children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun accountTabShowsTheDistributorAndOpensEachRow() {
        val main = accountTab("1001")
        val screen = main.window.decorView
        // Checks the greeting and the id line that come from distributor 1001's profile on the
        // server.
        assertTrue(TestSupport.texts(screen).containsAll(listOf("Hi Avery!", "Distributor ID: 1001")))
        val photo = main.findViewById<ImageView>(R.id.fragment_account_main_menu_imgViewDistributorFaceshot)
        // The photo loads asynchronously, so the test polls until the image loader has set a
        // bitmap drawable.
        TestSupport.idleUntil("the round photo") { photo.drawable is BitmapDrawable }
        val round = (photo.drawable as BitmapDrawable).bitmap
        // A circle crop leaves a square bitmap with a transparent corner at (0,0) and a fully
        // opaque centre (alpha 255).
        assertEquals(round.width, round.height)
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0))
        assertEquals(255, Color.alpha(round.getPixel(round.width / 2, round.height / 2)))

        // Each account row must start its own screen; the payment screen is also checked for its
        // extras.
        open(main, R.id.fragment_account_order_history_container, OrderHistoryActivity::class.java)
        open(main, R.id.fragment_account_shipping_addresses_container, ShippingAddressActivity::class.java)
        val payment = open(main, R.id.fragment_account_payment_information_container, PaymentOptionsActivity::class.java)
        // From the account tab, the payment screen gets should_show_button=false. The default of
        // true makes a missing extra fail the check.
        assertFalse(payment.intent.getBooleanExtra("should_show_button", true))
        open(main, R.id.fragment_account_country_language_container, LocalizationActivity::class.java)

        // Log-out asks for confirmation first; only the positive button goes on.
        main.findViewById<View>(R.id.fragment_account_log_out_container).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("You will be logged out.", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val login = TestSupport.follow(main, LoginActivity::class.java)
        // This is a bitwise test: the CLEAR_TASK bit must be set, whatever other flags are
        // present.
        assertTrue(login.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Room refuses main-thread queries by default, so the stored login rows are read on
        // another thread; none may remain after log-out.
        assertTrue(runOff { SeneCart.database.loginDao().getLoginData() }.isEmpty())
    }

    @Test
    fun backRightAfterConfirmingLogoutDoesNotCrash() {
        val main = accountTab("1001")
        // Collects uncaught exceptions from any thread so a crash fails the assertion instead of
        // ending the run.
        val crashes = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // The other thread sits inside a transaction until gate opens, which blocks log-out's
        // database clear. Awaiting held makes sure the block is in place before the tap.
        val held = CountDownLatch(1)
        val gate = CountDownLatch(1) // holds the database, so the clear outlasts the back press
        Executors.newSingleThreadExecutor().submit { SeneCart.database.runInTransaction { held.countDown(); gate.await() } }
        held.await()
        main.findViewById<View>(R.id.fragment_account_log_out_container).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Back is pressed while the clear is still blocked, so log-out's remaining work finishes
        // after the account screen has gone.
        main.onBackPressed()
        TestSupport.idleUntil("the account screen to close") { main.supportFragmentManager.fragments.none { it is AccountFragment } }
        // Opening the gate lets the pending clear run.
        gate.countDown()
        TestSupport.idleUntil("the clear") { runOff { SeneCart.database.loginDao().getLoginData() }.isEmpty() }
        // A short sleep followed by one idle pass lets work posted after the clear reach the main
        // looper.
        Thread.sleep(300)
        TestSupport.idleUntil("the logout's end") { true }
        // Restores the default handler before asserting, so later tests keep normal crash
        // behaviour.
        Thread.setDefaultUncaughtExceptionHandler(null)
        // The failure message lists every crash that was caught.
        assertTrue(crashes.toString(), crashes.isEmpty())
    }

    @Test
    fun orderHistoryListsOrdersNewestFirstAndExpandsOne() {
        val main = accountTab("1001")
        val history = open(main, R.id.fragment_account_order_history_container, OrderHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.activity_order_history_rvHistory)
        // The adapter fills when the history call answers; distributor 1001 has five orders on the
        // server.
        TestSupport.idleUntil("the orders") { list.adapter!!.itemCount == 5 }
        val rows = rows(list)
        // The ids must appear newest first, which here means descending. The "Order ID: " label is
        // stripped before comparing.
        assertEquals(listOf("7006990", "7006455", "7006021", "7005388", "7004120"),
            rows.map { it.findViewById<TextView>(R.id.cell_order_id).text.removePrefix("Order ID: ").toString() })
        // The third row is the only rejected order. Its status is drawn in allRed, and no other
        // row shares that colour.
        val rejected = rows[2].findViewById<TextView>(R.id.cell_order_status)
        assertEquals("Payment Rejected", rejected.text.toString())
        assertEquals(ContextCompat.getColor(history, R.color.allRed), rejected.currentTextColor)
        assertTrue(rows.filter { it != rows[2] }.none {
            it.findViewById<TextView>(R.id.cell_order_status).currentTextColor == rejected.currentTextColor })

        // Tapping a row unfolds its nested item list; the fourth order has three items.
        rows[3].performClick()
        val items = rows[3].findViewById<RecyclerView>(R.id.cell_order_rvItems)
        assertEquals(View.VISIBLE, items.visibility)
        assertEquals(3, items.adapter!!.itemCount)
    }

    @Test
    fun newAccountShowsTheEmptyHistory() {
        // Distributor 1003 has no orders, so the empty container shows and the list's scroll
        // container is hidden.
        val main = accountTab("1003")
        val history = open(main, R.id.fragment_account_order_history_container, OrderHistoryActivity::class.java)
        val empty = history.findViewById<FrameLayout>(R.id.activity_order_history_emptyCartContainer)
        TestSupport.idleUntil("the empty view") { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, history.findViewById<View>(R.id.activity_order_history_scrollContainer).visibility)
        // The empty-history text is compared with the no_orders_yet resource rather than a
        // literal.
        assertTrue(TestSupport.texts(history.window.decorView).contains(history.getString(R.string.no_orders_yet)))
    }

    @Test
    fun failedOrderHistoryShowsTheErrorAndGivesTouchBack() {
        val main = accountTab("1001")
        // Stopping the server makes the history request fail.
        server.stop()
        try {
            val history = open(main, R.id.fragment_account_order_history_container, OrderHistoryActivity::class.java)
            // The appearance of the error dialog is the sign that failure handling has run.
            TestSupport.idleUntil("the error dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            assertEquals(history.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
            // After the failure, the spinner hides, the window takes touches again
            // (FLAG_NOT_TOUCHABLE is cleared), and the empty-history view stays hidden because
            // this is an error, not an empty list.
            assertEquals(View.GONE, history.findViewById<View>(R.id.loading_spinner_container).visibility)
            assertEquals(0, history.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            assertEquals(View.GONE, history.findViewById<View>(R.id.activity_order_history_emptyCartContainer).visibility)
        } finally {
            // Restarting in finally leaves a server for later tests even when an assertion fails;
            // the port stays the same.
            server = TestSupport.startServer()
        }
    }

    @Test
    fun leavingOrderHistoryBeforeTheServerAnswersShowsNothing() {
        val main = accountTab("1001")
        // TestSupport holds back the server's answers while the opened screen is destroyed. No
        // alert may appear once those answers arrive.
        assertFalse(TestSupport.alertAfterLeavingBeforeTheAnswer(main, R.id.fragment_account_order_history_container, OrderHistoryActivity::class.java))
    }

    @Test
    fun countryAndLanguageChecksTheCurrentOneAndOthersAreComingSoon() {
        val main = accountTab("1001")
        val screen = open(main, R.id.fragment_account_country_language_container, LocalizationActivity::class.java)
        // The current country is shown by name, and only the first language, English, carries the
        // check mark.
        assertEquals("United States", screen.findViewById<TextView>(R.id.activity_localization_countryName).text.toString())
        val rows = rows(screen.findViewById(R.id.activity_localization_languageList))
        assertEquals(listOf("English", "Spanish"), rows.map { it.findViewById<TextView>(R.id.cell_language_text).text.toString() })
        // INVISIBLE rather than GONE keeps each row's check box space while it is unchecked.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.cell_language_checkBox).visibility })
        // Choosing another language shows a coming-soon dialog and starts no screen.
        rows[1].performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Coming soon", shadowOf(dialog).title.toString())
        assertEquals(screen.getString(R.string.available_next_phase), shadowOf(dialog).message.toString())
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun recycledOrderRowsTakeTheColourAndFoldOfTheirNewOrder() {
        val history = open(accountTab("1001"), R.id.fragment_account_order_history_container, OrderHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.activity_order_history_rvHistory)
        TestSupport.idleUntil("the orders") { list.adapter!!.itemCount == 5 }
        val rows = rows(list)
        // The fourth row is unfolded before its holder is reused.
        rows[3].performClick()
        // RecyclerView hands a row's holder to another position when it recycles it.
        list.adapter!!.bindViewHolder(list.getChildViewHolder(rows[2]), 0)
        // The rejected row's holder is bound to order 0 and the unfolded row's holder to order 4,
        // as a scroll would rebind them.
        list.adapter!!.bindViewHolder(list.getChildViewHolder(rows[3]), 4)
        // The reused holder must drop allRed and take colorPrimary, the status colour order 0
        // gets.
        assertEquals(ContextCompat.getColor(history, R.color.colorPrimary), rows[2].findViewById<TextView>(R.id.cell_order_status).currentTextColor)
        // Fold state follows the order, not the holder: order 4 shows folded, and one tap unfolds
        // it.
        assertEquals(View.GONE, rows[3].findViewById<View>(R.id.cell_order_rvItems).visibility)
        rows[3].performClick()
        assertEquals(View.VISIBLE, rows[3].findViewById<View>(R.id.cell_order_rvItems).visibility)
    }

    @Test
    fun circleTransformCropsTheCentreWithoutReadingTheRecycledInput() {
        // The input is 30x20 and blue. The circle's diameter is the shorter side, 20, cut from the
        // centre.
        val input = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // A BitmapPool of size 0 keeps nothing for reuse. transform is a suspend call, so it runs
        // inside runBlocking.
        val round = runBlocking { CircleTransform().transform(coil.bitmappool.BitmapPool(0), input) }
        assertEquals(listOf(20, 20), listOf(round.width, round.height))
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0))
        // (0,0) lies outside the circle and is transparent; (10,10) is the centre and keeps the
        // input's blue.
        assertEquals(Color.BLUE, round.getPixel(10, 10))
        // No log line may mention a recycle()'d bitmap, which would mean the input was read after
        // being recycled.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("recycle()'d") })
    }

    /**
     * Runs block on a new single-thread executor and waits for its result; Future.get rethrows
     * failures wrapped in ExecutionException.
     */
    private fun <T> runOff(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()
}
