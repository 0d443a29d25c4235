/*
 * Drives the app's push paths under Robolectric against the fake server that TestSupport starts
 * before every test, reading and editing that server's devices map and per-country notification
 * lists through serverState. Firebase tokens and logins must register the device. Firebase
 * messages must show a notification and refetch the notification-product lists that set the
 * notifications-tab badge, and opening those lists must mark rows viewed. Hub messages delivered
 * through NotificationsManager must register with the hub and apply category or product changes to
 * the local database. Database access goes through onIo, and asynchronous results are awaited with
 * idleUntil rather than asserted at once.
 */
package com.norralia.android.seneshop.notification

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.microsoft.windowsazure.notifications.NotificationsManager
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneApp
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.TestSupport.follow
import com.norralia.android.seneshop.TestSupport.idleUntil
import com.norralia.android.seneshop.TestSupport.texts
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.notificationProducts.backInStockProducts.BackInStockProductsActivity
import com.norralia.android.seneshop.notificationProducts.newProductsInStock.NewProductsInStockActivity
import com.norralia.android.seneshop.products.productDetails.ProductDetailsFragment
import com.norralia.android.seneshop.utilities.DateTimeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    /**
     * These are getters rather than stored values, so each use fetches the current application,
     * its default preferences and the shadow of its NotificationManager.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun startServer() {
        TestSupport.startServer()
    }

    /**
     * The server's devices map is keyed by device id; the result is null until a registration for
     * this device has reached the server.
     */
    private fun registration(): JsonObject? = TestSupport.serverState<Map<String, JsonObject>>("devices")[SeneCart.deviceInfo.deviceId]

    /**
     * Runs work on a new single-thread executor and blocks on get(), so database calls leave the
     * main thread; a failure inside work surfaces here wrapped in an ExecutionException.
     */
    private fun <T> onIo(work: () -> T): T = Executors.newSingleThreadExecutor().submit(work).get()

    /**
     * Logs in, expects the main screen, and returns only once the loading spinner is no longer
     * visible, so later steps see the finished start-up.
     */
    private fun mainScreen(distId: String, password: String): MainActivity {
        val main = TestSupport.logIn(distId, password) as MainActivity
        idleUntil("the main screen's start-up") { main.findViewById<View>(R.id.loading_spinner_container).visibility != View.VISIBLE }
        return main
    }

    /**
     * Null while the notifications tab shows no badge, otherwise its number; two new plus two
     * back-in-stock unviewed products give the 4 the tests wait for.
     */
    private fun badge(main: MainActivity) =
        main.findViewById<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav).getBadge(R.id.tabBar_notifications)?.number

    /**
     * Waits until the adapter holds at least rows items, then measures and lays the list out at a
     * fixed 1080 by 1920 so RecyclerView creates child views. It then waits again until those
     * children carry text.
     */
    private fun listTexts(screen: Activity, list: Int, rows: Int = 2): List<String> {
        val rv = screen.findViewById<RecyclerView>(list)
        idleUntil("the list") { rv.adapter!!.itemCount >= rows }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        idleUntil("the rows") { texts(rv).isNotEmpty() }
        return texts(rv)
    }

    /** Runs RegistrationIntentService as started; its worker reads the token 1 s after the main thread delivers it. */
    private fun runRegistration(started: Intent) {
        // The intent must target RegistrationIntentService, so a wrong service start fails here
        // rather than by timing out.
        assertEquals(RegistrationIntentService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(RegistrationIntentService::class.java, started).create().startCommand(0, 1).get()
        // The service is finished once it has stopped itself, which ends its registration work.
        idleUntil("the hub registration") { shadowOf(service).isStoppedBySelf }
    }

    /**
     * Hub messages carry their JSON as the string extra "message"; the malformed and empty
     * variants below are built the same way.
     */
    private fun hubMessage(json: String) = Bundle().apply { putString("message", json) }

    @Test
    fun n1_pushTokenAndLoginRegisterTheDevice() {
        // A new token alone, before any login, must register the device with that token and the
        // app name.
        val service = Robolectric.buildService(SeneShopFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-n1")
        idleUntil("the token's registration") { registration() != null }
        assertEquals("token-n1", registration()!!.get("pushToken").asString)
        assertEquals("seneshop", registration()!!.get("appName").asString)

        for ((distId, country) in listOf("3002" to "AU", "2001" to "CA")) {
            // Clearing the devices map makes the wait below pass only on a registration caused by
            // this login. Each login keeps the same token but sends that distributor's country: AU
            // for 3002, CA for 2001.
            TestSupport.serverState<MutableMap<String, JsonObject>>("devices").clear()
            TestSupport.logIn(distId, "pass$distId")
            idleUntil("the registration after $distId's login") { registration() != null }
            assertEquals("token-n1" to country, registration()!!.get("pushToken").asString to registration()!!.get("userCountry").asString)
        }
    }

    @Test
    fun n2_pushMessageShowsNotificationAndRefetchesPushProducts() {
        val lists = TestSupport.serverState<JsonObject>("notifications")
        val us = lists.remove("US") // nothing new when the user logs in
        val main = mainScreen("1001", "pass1001")
        assertNull(badge(main))
        // The push is simulated only after FC101 has been stored in the catalog.
        idleUntil("the catalog") { onIo { SeneCart.database.productDao().getProductByItemNumberCount("FC101") } > 0 }

        // Restoring the US list gives the push's refetch something new to find.
        lists.add("US", us)
        val service = Robolectric.buildService(SeneShopFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(notification = RemoteMessage.Notification("New products are in stock")))

        // single() also fails unless exactly one notification was posted.
        val shown = notifications.allNotifications.single()
        assertEquals("SeneShopFirebaseMessagingService", shown.channelId)
        assertEquals("New products are in stock", shadowOf(shown).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        // The refetch puts the unviewed products on the badge: two new plus two back in stock
        // gives 4, and a toast then reports the update.
        idleUntil("the badge") { badge(main) == 4 }
        assertEquals("Notification products updated", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pushThatLeavesNothingToViewHidesTheBadge() {
        val main = mainScreen("1001", "pass1001") // another distributor than the last one: a refetch replaces the lists
        idleUntil("the badge") { badge(main) == 4 }
        // Without the US list the refetch finds nothing unviewed, so the badge must disappear
        // instead of keeping 4.
        TestSupport.serverState<JsonObject>("notifications").remove("US")
        Robolectric.buildService(SeneShopFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(notification = RemoteMessage.Notification("Stock changed")))
        idleUntil("the refetch") { ShadowToast.getTextOfLatestToast() == "Notification products updated" }
        // The extra argument widens the bound for this wait, since the badge only goes once the
        // refetch has been applied.
        idleUntil("the badge to go", 5000) { badge(main) == null }
    }

    @Test
    fun n3_notificationsTabListsProductsAndMarksThemViewed() {
        val main = mainScreen("1001", "pass1001")
        idleUntil("the badge") { badge(main) == 4 }
        main.findViewById<View>(R.id.tabBar_notifications).performClick()
        idleUntil("the tab") { main.findViewById<View>(R.id.fragment_notification_products_new_products_available_badge) != null }
        val newCount = main.findViewById<TextView>(R.id.fragment_notification_products_new_products_available_badge)
        val backCount = main.findViewById<TextView>(R.id.fragment_notification_products_products_back_in_stock_badge)
        // Each category shows its own unviewed count, and their sum is the badge's 4.
        idleUntil("the counts") { newCount.text.toString() == "2" && backCount.text.toString() == "2" }

        main.findViewById<View>(R.id.fragment_notification_products_new_products_available_container).performClick()
        val newList = follow(main, NewProductsInStockActivity::class.java)
        val newRows = listTexts(newList, R.id.activity_new_products_in_stock_list)
        assertTrue(newRows.toString(), newRows.any { it.startsWith("#SK302") } && newRows.any { it.startsWith("#FC101") })
        assertFalse(newRows.any { it.contains("NW901") })
        // a recycled cell bound again at once shows and opens the product it now holds
        val newRv = newList.findViewById<RecyclerView>(R.id.activity_new_products_in_stock_list)
        // The adapter is cast to its raw ViewHolder type so the test can create and bind a holder
        // itself.
        @Suppress("UNCHECKED_CAST") val cells = newRv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding position 0 and then 1 into the same holder imitates recycling. The holder must
        // then match the laid-out row at index 1, and its click must start an activity whose
        // product extra has the item number the cell shows.
        val cell = cells.createViewHolder(newRv, 0).also { cells.bindViewHolder(it, 0); cells.bindViewHolder(it, 1) }
        assertEquals(texts(newRv.getChildAt(1)), texts(cell.itemView))
        cell.itemView.performClick()
        val opened = shadowOf(newList).nextStartedActivity.getParcelableExtra<Product>("product")!!
        assertTrue(texts(cell.itemView)[1].startsWith("#${opened.itemNumber} "))
        // Opening the new-products list marks its two rows viewed: the badge drops from 4 to 2 and
        // that category's count is hidden.
        assertEquals(2, badge(main))
        assertEquals(View.GONE, newCount.visibility)

        main.findViewById<View>(R.id.fragment_notification_products_products_back_in_stock_container).performClick()
        val backList = follow(main, BackInStockProductsActivity::class.java)
        val backRows = listTexts(backList, R.id.activity_back_in_stock_products_list)
        assertTrue(backRows.toString(), backRows.any { it.startsWith("#LP101") } && backRows.any { it.startsWith("#BD101") })
        assertFalse(backRows.any { it.contains("OLD77") })
        // Once the back-in-stock list is opened too, no badge remains and neither table holds an
        // unviewed row.
        assertNull(badge(main))
        assertEquals(0, onIo { SeneCart.database.newProductInStockDao().getNotViewedCount() + SeneCart.database.backInStockProductDao().getNotViewedCount() })

        // Tapping the first back-in-stock row opens the main screen with that product, LP101, as
        // an extra, and its details fragment must show the product's name.
        backList.findViewById<RecyclerView>(R.id.activity_back_in_stock_products_list).getChildAt(0).performClick()
        val details = follow(backList, MainActivity::class.java)
        val product = details.intent.getParcelableExtra<Product>("product")!!
        assertEquals("LP101", product.itemNumber)
        idleUntil("the details") { details.supportFragmentManager.fragments.any { it is ProductDetailsFragment } }
        assertTrue(texts(details.window.decorView).contains(product.productName))
    }

    @Test
    fun categoryTappedWhileTheTabReloadsMarksTheReloadedRowsToo() {
        val main = mainScreen("1001", "pass1001")
        idleUntil("the badge") { badge(main) == 4 }
        main.findViewById<View>(R.id.tabBar_notifications).performClick()
        idleUntil("the count") { main.findViewById<TextView>(R.id.fragment_notification_products_new_products_available_badge)?.text.toString() == "2" }
        val dao = SeneCart.database.newProductInStockDao()
        // A copy of an existing row with tableId 0, another SKU and isViewed false adds one more
        // unviewed new product that the open tab has not loaded yet.
        onIo { dao.insert(dao.getAll()[0].copy(tableId = 0, productSKU = "LP101", isViewed = false)) } // a push's refetch stored it
        // The database is busy, so the tab's reload is still reading when the category is tapped.
        val gate = TestSupport.holdDatabase()
        (app as SeneApp).onNotificationsRetrieved()
        // Running the main looper lets onNotificationsRetrieved start the tab's reload, which then
        // waits on the held database.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.fragment_notification_products_new_products_available_container).performClick()
        // The gate opens only after the tap, so marking rows viewed overlaps the reload; the count
        // of 0 below means the row the reload brings in was marked as well.
        gate.countDown()
        follow(main, NewProductsInStockActivity::class.java)
        assertEquals(0, onIo { dao.getNotViewedCount() })
    }

    @Test
    fun n4_hubRegistrationAndSilentCatalogUpdate() {
        val login = TestSupport.launchLogin()
        // Launching login starts RegistrationIntentService, and running it must store the Firebase
        // token as FCMtoken along with a non-empty registrationID.
        runRegistration(shadowOf(login).nextStartedService)
        val token = FirebaseMessaging.currentToken
        assertEquals(token, prefs.getString("FCMtoken", null))
        assertFalse(prefs.getString("registrationID", null).isNullOrEmpty())

        val main = TestSupport.logIn("1001", "pass1001", login) as MainActivity
        idleUntil("the main screen's start-up") { main.findViewById<View>(R.id.loading_spinner_container).visibility != View.VISIBLE }
        val db = SeneCart.database
        // These edits make the later updates visible: category 99 must be dropped, LP101 must come
        // back, and prices of 1.0 show which products were rewritten.
        onIo {
            db.categoryDao().insert(ProductCategory(99, "Retired", 0))
            db.productDao().delete(db.productDao().getProductByItemNumber("LP101"))
            for (sku in listOf("SK101", "SK301")) db.productDao().update(db.productDao().getProductByItemNumber(sku)!!.apply { productPrice = 1.0 })
        }

        // another country's changes are ignored (these would undo the price edits checked below); the notification part still shows
        NotificationsManager.deliver(app, hubMessage("""{"notification":{"title":"Catalog","body":"AU changes"},
            "payload":{"isTestNotification":false,"categoryChangesReady":false,"productChangesReady":true,"affectedCountries":["AU"]}}"""))
        val shown = notifications.allNotifications.single()
        assertEquals("AU changes" to NotificationHandler.NOTIFICATION_CHANNEL_ID, shadowOf(shown).contentText to shown.channelId)
        // A tap on this notification opens LoginActivity, unlike the Firebase notification in n2,
        // which opens MainActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        NotificationsManager.deliver(app, hubMessage("""{"payload":{"isTestNotification":false,"categoryChangesReady":true,
            "productChangesReady":false,"affectedCountries":["US"]}}"""))
        idleUntil("the category update") { ShadowToast.getTextOfLatestToast() == "Product catalog updated" }
        // The category update replaces the categories wholesale: the inserted 99 is gone and only
        // the server's 10 to 40 remain, with 101 to 103 under 10.
        assertEquals(listOf(10, 20, 30, 40), onIo { db.categoryDao().getAllCategories().map { it.categoryId } })
        assertEquals(listOf(101, 102, 103), onIo { db.subCategoryDao().getSubCategoriesByCategoryId(10).map { it.subCategoryId } })

        // The product update takes changes since this stored date and, once applied, sets it to
        // today's date string, which is the signal the wait below uses.
        prefs.edit().putString("last_changed", "2025-02-01").commit()
        NotificationsManager.deliver(app, hubMessage("""{"payload":{"isTestNotification":false,"categoryChangesReady":false,
            "productChangesReady":true,"affectedCountries":["US"]}}"""))
        idleUntil("the product update") { prefs.getString("last_changed", null) == DateTimeUtil.getCurrentTimeAsDateString() }
        val products = onIo { db.productDao().getAllProducts().associateBy { it.itemNumber } }
        assertEquals(65.0, products.getValue("SK301").productPrice, 0.001) // changed since: updated in its row
        assertEquals(1.0, products.getValue("SK101").productPrice, 0.001) // not changed since
        assertTrue(products.containsKey("LP101")) // changed since and missing: added
        assertFalse(products.containsKey("SK202")) // out of stock: not stored
    }

    @Test
    fun hubRegistrationIsRenewedOnlyForANewToken() {
        // The same intent is run three times, and only a changed token may produce a new
        // registrationID.
        val start = Intent(app, RegistrationIntentService::class.java)
        FirebaseMessaging.currentToken = "token-a"
        runRegistration(start)
        val first = prefs.getString("registrationID", null)!!

        runRegistration(start) // same token: no new hub call
        assertEquals(first, prefs.getString("registrationID", null))

        // A new token must be stored and registered again, giving a different, non-empty id.
        FirebaseMessaging.currentToken = "token-b"
        runRegistration(start)
        assertEquals("token-b", prefs.getString("FCMtoken", null))
        assertNotEquals(first, prefs.getString("registrationID", null))
        assertFalse(prefs.getString("registrationID", null).isNullOrEmpty())
    }

    @Test
    fun hubRegistrationWaitsForATokenTheMainThreadDeliversLate() {
        // The token is ready before the service starts, but delivering it needs the main thread.
        FirebaseMessaging.currentToken = "token-late"
        val start = Intent(app, RegistrationIntentService::class.java)
        val service = Robolectric.buildService(RegistrationIntentService::class.java, start).create().startCommand(0, 1).get()
        Thread.sleep(1500) // the main thread is busy meanwhile
        // The sleep outlasts the worker's 1 s wait without idling the main looper, so the token
        // arrives late. The service must still wait for it and store token-late once the main
        // thread runs.
        idleUntil("the hub registration") { shadowOf(service).isStoppedBySelf }
        assertEquals("token-late", prefs.getString("FCMtoken", null))
    }

    @Test
    fun hubMessagesNotMeantForTheAppChangeNothing() {
        // With the current country set to US, the last message would match affectedCountries, so
        // only its isTestNotification flag keeps it from acting.
        SeneCart.currentCountry = "US"
        // Text that is not JSON, an empty string and a bundle without a message must all be
        // ignored without posting anything.
        NotificationsManager.deliver(app, hubMessage("not a message"))
        NotificationsManager.deliver(app, hubMessage(""))
        NotificationsManager.deliver(app, Bundle())
        NotificationsManager.deliver(app, hubMessage("""{"payload":{"isTestNotification":true,"categoryChangesReady":false,
            "productChangesReady":true,"affectedCountries":["US"]}}"""))
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
