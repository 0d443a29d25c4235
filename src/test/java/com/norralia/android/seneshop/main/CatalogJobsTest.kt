/*
 * Runs the catalog browsing flows of MainActivity under Robolectric against the test server. Every
 * test logs in as distributor 1001 through startMain and waits for the start-up chain and the home
 * screen. It then clicks through categories, search, product details, the filter screen, the tabs
 * and the background refresh. Tests that need particular data edit the server's state maps from
 * TestSupport.serverState before startMain, such as the distributor's cart lines or a country's
 * catalog. Lists are laid out at a fixed large size so their cells exist and can be read, and
 * waitFor checks which fragment is resumed in the main container. Database work runs on a separate
 * thread through onDb, and processLifecycle sends process start and stop events to this test's
 * application observer alone.
 */
package com.norralia.android.seneshop.main

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.NumberPicker
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.norralia.android.seneshop.AppLifecycleObserver
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.TestSupport
import com.norralia.android.seneshop.TestSupport.idleUntil
import com.norralia.android.seneshop.account.AccountFragment
import com.norralia.android.seneshop.filterProducts.FilterProductsActivity
import com.norralia.android.seneshop.notificationProducts.NotificationProductsFragment
import com.norralia.android.seneshop.productRefresh.ProductRefreshActivity
import com.norralia.android.seneshop.products.ProductsFragment
import com.norralia.android.seneshop.products.productCategory.ProductCategoryFragment
import com.norralia.android.seneshop.products.productDetails.ProductDetailsFragment
import com.norralia.android.seneshop.products.productSubCategory.ProductSubCategoryFragment
import com.norralia.android.seneshop.products.promo.PromoFragment
import com.norralia.android.seneshop.models.database.Promo
import com.norralia.android.seneshop.search.SearchFragment
import com.norralia.android.seneshop.shoppingBag.ShoppingBagActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CatalogJobsTest {

    @Before
    fun startServer() {
        TestSupport.startServer()
        // SeneCart outlives each test, so the flag is reset to false before every test rather than
        // carried over.
        SeneCart.firstLoginComplete = false
    }

    @Test
    fun startUpChainFillsBadgesAndProductsTab() {
        // Carts are keyed by distributor ID text and then by line id; editing this map changes
        // what the server returns for 1001.
        val cart = TestSupport.serverState<Map<String, MutableMap<Int, JsonObject>>>("carts")["1001"]!!
        // Quantities 2 and 1, so the bag badge must read 2 + 1 = 3.
        cart[1001] = line(1001, "SK101", 2)
        cart[1008] = line(1008, "LP102", 1)
        val main = startMain()
        assertEquals("3", main.text(R.id.activity_main_titleBar_shoppingBagBadge))
        assertEquals(View.VISIBLE, main.v<View>(R.id.activity_main_titleBar_shoppingBagBadge).visibility)
        assertEquals(4, main.v<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav).getBadge(R.id.tabBar_notifications)!!.number) // SK302, FC101 new; LP101, BD101 back
    }

    @Test
    fun failingStartUpStepShowsItsToastAndTheChainGoesOn() {
        // After the cart call fails, the later start-up steps still run, as the category list
        // shows.
        TestSupport.serverState<MutableMap<String, Any>>("carts").remove("1001") // the server fails the cart call
        val main = startMain()
        assertTrue(ShadowToast.showedToast("Unable to pull shopping cart data"))
        assertEquals(listOf("Skin Care", "Color Cosmetics", "Fragrance & Body", "Business Supplies"), titles(categories(main)))
    }

    @Test
    fun homeShowsFeaturedCategoriesAndBannersAndABannerOpensItsProduct() {
        val main = startMain()
        // Compared as sets, because the featured order is not checked; there are six products, as
        // startMain waits for.
        assertEquals(setOf("Gentle Foaming Cleanser", "Daily Moisture Cream", "Vitamin C Brightening Serum",
            "Overnight Repair Balm", "Bloom Eau de Parfum", "Long-Wear Lip Color - Rose"),
            titles(home(main).v(R.id.fragment_products_rvFeaturedProducts)).toSet())
        val pager = home(main).v<ViewPager>(R.id.fragment_products_viewPagerPromoProducts)
        assertEquals(3, pager.adapter!!.count)
        // Laying out the pager makes it create its PromoFragments, so the first banner can be
        // found among the child fragments.
        layOut(pager)
        val banner = home(main).childFragmentManager.fragments.filterIsInstance<PromoFragment>().first()
        // The banner's link is a product item number, and the details screen shows it as the SKU.
        val link = banner.requireArguments().getParcelable<Promo>("promo")!!.link
        banner.v<View>(R.id.fragment_promo_imageBanner).performClick()
        assertEquals("SKU: $link", waitFor<ProductDetailsFragment>(main).text(R.id.fragment_product_details_txtSKU))
    }

    @Test
    fun categoryAndSubCategoryBrowsingWithBreadcrumbAndBack() {
        val main = startMain()
        click(categories(main), "Color Cosmetics")
        val category = waitFor<ProductCategoryFragment>(main)
        val products = category.v<RecyclerView>(R.id.fragment_productCategory_rvProducts)
        // Waits until all five products of the category are bound before reading titles.
        idleUntil("the category's products") { products.adapter!!.itemCount == 5 }
        assertEquals(setOf("Long-Wear Lip Color - Rose", "Hydrating Lip Gloss", "Lengthening Mascara", "Precision Eyeliner",
            "Liquid Foundation - Medium"), titles(products).toSet())
        val subs = category.v<RecyclerView>(R.id.fragment_productCategory_recyclerViewProductSubCategories)
        assertEquals(listOf("Lips", "Eyes", "Face"), titles(subs))
        assertEquals("Color Cosmetics", main.text(R.id.activity_main_titleBar_sectionName))
        // The burger-crumb button reveals the breadcrumb with the category name.
        category.v<View>(R.id.fragment_productCategory_btnBurgercrumbMenu).performClick()
        assertEquals("Color Cosmetics", category.text(R.id.fragment_productCategory_breadCrumb))

        click(subs, "Eyes")
        val sub = waitFor<ProductSubCategoryFragment>(main)
        val subProducts = sub.v<RecyclerView>(R.id.fragment_productSubCategory_rvProducts)
        idleUntil("the sub-category's products") { subProducts.adapter!!.itemCount == 2 }
        assertEquals(listOf("Lengthening Mascara", "Precision Eyeliner"), titles(subProducts))
        assertEquals("Eyes", main.text(R.id.activity_main_titleBar_sectionName))
        sub.v<View>(R.id.fragment_productSubCategory_btnBurgercrumbMenu).performClick()
        // The sub-category breadcrumb lists the parent category and then the sub-category;
        // clicking the category crumb goes back up.
        assertEquals(listOf("Color Cosmetics", "Eyes"), TestSupport.texts(sub.v(R.id.fragment_productSubCategory_breadCrumb_container)))
        sub.v<View>(R.id.fragment_productSubcategory_breadCrumb_category).performClick()
        waitFor<ProductCategoryFragment>(main)
        assertEquals("Color Cosmetics", main.text(R.id.activity_main_titleBar_sectionName))
        // Back from the category returns to the home tab, which shows the logo instead of a
        // section name.
        main.onBackPressed()
        waitFor<ProductsFragment>(main)
        assertEquals(View.VISIBLE, main.v<View>(R.id.activity_main_titleBar_logoImage).visibility)
    }

    @Test
    fun sortOrderFromFilterScreenResortsTheGrid() {
        val main = startMain()
        click(categories(main), "Skin Care")
        val category = waitFor<ProductCategoryFragment>(main)
        val grid = category.v<RecyclerView>(R.id.fragment_productCategory_rvProducts)
        idleUntil("the category's products") { grid.adapter!!.itemCount == 5 } // SK202 is out of stock
        // Ascending price order; the name orders are derived by sorting these same five titles.
        val byPrice = listOf("Balancing Toner", "Gentle Foaming Cleanser", "Daily Moisture Cream", "Vitamin C Brightening Serum",
            "Retinol Night Treatment")
        // Tracks the order the next filter launch must carry, starting from DEFAULT and becoming
        // what the previous round applied.
        var current = "DEFAULT"
        for ((option, order) in listOf(R.id.activity_filter_products_searchPriceAscContainer to byPrice,
            R.id.activity_filter_products_searchPriceDescContainer to byPrice.reversed(),
            R.id.activity_filter_products_searchNameAscContainer to byPrice.sorted(),
            R.id.activity_filter_products_searchNameDescContainer to byPrice.sorted().reversed())) {
            category.v<View>(R.id.fragment_productCategory_btnFilterMenu).performClick()
            // The filter screen is requested for a result, so the request is read from the main
            // activity's started-for-result queue.
            val request = shadowOf(main).nextStartedActivityForResult
            assertEquals(current, request.intent.getStringExtra("SORT_ORDER"))
            val filter = TestSupport.launch(FilterProductsActivity::class.java, request.intent)
            filter.findViewById<View>(option).performClick()
            filter.findViewById<View>(R.id.activity_filter_products_btnApply).performClick()
            assertTrue(filter.isFinishing)
            // The applied order read from the filter's result intent becomes what the next round
            // expects to see passed in.
            current = shadowOf(filter).resultIntent.getStringExtra("SORT_ORDER")!!
            // Delivers the filter's result code and intent to the main activity, which re-sorts
            // the grid.
            shadowOf(main).receiveResult(request.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
            assertEquals(order, titles(grid))
        }
    }

    @Test
    fun productDetailsSectionsCollapseAndQuantityPickerSetsQuantity() {
        val main = startMain()
        click(home(main).v(R.id.fragment_products_rvFeaturedProducts), "Bloom Eau de Parfum")
        val details = waitFor<ProductDetailsFragment>(main)
        assertEquals("Bloom Eau de Parfum", details.text(R.id.fragment_product_details_txtProductName))
        assertEquals("$75.00", details.text(R.id.fragment_product_details_txtUnitPrice))
        // Each section starts shown; the first click hides its content and the second shows it
        // again.
        for ((area, content) in listOf(
            R.id.fragment_product_details_details_clickableArea to R.id.fragment_product_details_details_txtContent,
            R.id.fragment_product_details_ingredients_clickableArea to R.id.fragment_product_details_ingredients_txtContent)) {
            details.v<View>(area).performClick()
            assertEquals(View.GONE, details.v<View>(content).visibility)
            details.v<View>(area).performClick()
            assertEquals(View.VISIBLE, details.v<View>(content).visibility)
        }
        details.v<View>(R.id.fragment_product_details_quantityContainer).performClick()
        // The quantity picker is an AlertDialog whose NumberPicker value is set directly before OK
        // is pressed.
        idleUntil("the quantity picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<NumberPicker>(R.id.picker_quantity).value = 3
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the quantity") { details.text(R.id.fragment_product_details_quantityAmount) == "3" }
    }

    @Test
    fun searchListsMatchesOrNoProductFoundAndCancelGoesBack() {
        val main = startMain()
        main.v<View>(R.id.activity_main_titleBar_searchButton).performClick()
        val search = waitFor<SearchFragment>(main)
        // The tab bar is hidden while search is open and shown again after cancel.
        assertEquals(View.GONE, main.v<View>(R.id.activity_main_tabbarViewBottomNav).visibility)
        val query = search.v<SearchView>(R.id.fragment_product_search_searchView)
        val results = search.v<RecyclerView>(R.id.fragment_product_search_rvProducts)
        // The database is busy, as while it opens: typing doesn't wait for it.
        val gate = TestSupport.holdDatabase()
        val typed = System.currentTimeMillis()
        query.setQuery("lip", false)
        // setQuery returns in well under two seconds even though the database is held, so typing
        // does not block on the query.
        assertTrue(System.currentTimeMillis() - typed < 2000)
        // Releasing the latch lets the pending search reach the database, and the matches then
        // arrive.
        gate.countDown()
        idleUntil("the matches") { results.adapter!!.itemCount == 2 }
        assertEquals(setOf("Long-Wear Lip Color - Rose", "Hydrating Lip Gloss"), titles(results).toSet())
        query.setQuery("Serum", false)
        idleUntil("the matches") { results.adapter!!.itemCount == 1 }
        assertEquals(listOf("Vitamin C Brightening Serum"), titles(results))
        assertEquals(View.GONE, search.v<View>(R.id.fragment_product_search_noProductFoundTxt).visibility)
        query.setQuery("zzz", false)
        idleUntil("no match") { results.adapter!!.itemCount == 0 }
        assertEquals(emptyList<String>(), titles(results))
        // An empty result shows the no-product-found text, which stays hidden while there are
        // matches.
        assertEquals(View.VISIBLE, search.v<View>(R.id.fragment_product_search_noProductFoundTxt).visibility)
        search.v<View>(R.id.fragment_product_search_btnCancelSearch).performClick()
        waitFor<ProductsFragment>(main)
        assertEquals(View.VISIBLE, main.v<View>(R.id.activity_main_tabbarViewBottomNav).visibility)
    }

    @Test
    fun catalogUpdateBroadcastReachesSearchAndCategoryScreens() {
        val main = startMain()
        main.v<View>(R.id.activity_main_titleBar_searchButton).performClick()
        val search = waitFor<SearchFragment>(main)
        search.v<SearchView>(R.id.fragment_product_search_searchView).setQuery("lip", false)
        val results = search.v<RecyclerView>(R.id.fragment_product_search_rvProducts)
        idleUntil("the matches") { results.adapter!!.itemCount == 2 }
        // The catalog-update broadcast clears the open search's results and shows the
        // category-updated toast.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("update_success"))
        idleUntil("the search to be cleared") { results.adapter!!.itemCount == 0 }
        assertTrue(ShadowToast.showedToast(main.getString(R.string.product_category_updated)))

        search.v<View>(R.id.fragment_product_search_btnCancelSearch).performClick()
        waitFor<ProductsFragment>(main)
        click(categories(main), "Business Supplies")
        waitFor<ProductCategoryFragment>(main)
        onDb { SeneCart.database.categoryDao().clear() } // the category left the catalog
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("update_success"))
        // With its category gone, the category screen finishes the main activity and starts a new
        // MainActivity.
        idleUntil("the category screen to leave") { main.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun returnToForegroundRefreshesCatalogBehindRefreshScreen() {
        val cart = TestSupport.serverState<Map<String, MutableMap<Int, JsonObject>>>("carts")["1001"]!!
        cart[1004] = line(1004, "SK202", 1) // out of stock: not in the stored catalog
        cart[1008] = line(1008, "LP102", 1)
        val main = startMain()
        val deviceInfo = TestSupport.serverState<Map<String, JsonObject>>("deviceInfo")
        processLifecycle(Lifecycle.Event.ON_STOP)
        // Stopping the process sends the active-time analytics, which land under this device's
        // entry on the server.
        idleUntil("the active-time analytics") {
            deviceInfo[SeneCart.deviceInfo.deviceId]?.get("activeDuration")?.asString?.isNotEmpty() == true
        }
        val products = TestSupport.serverState<Map<String, JsonObject>>("catalogs")["US"]!!.getAsJsonArray("products")
        // Changes LP102's name and quantity limit on the server, so the refresh has something new
        // to store.
        products.map { it.asJsonObject }.first { it["itemNumber"].asString == "LP102" }.apply {
            addProperty("productName", "Lip Gloss - Clear"); addProperty("quantityLimit", 4)
        }
        // Blanked so that the check further down shows a version check ran on return to the
        // foreground.
        SeneCart.passKey = ""
        // Holds the database so the refresh can't end before the platform would have shown the refresh screen.
        val held = CountDownLatch(1)
        val gate = CountDownLatch(1)
        // The transaction signals held once it has begun and then waits on gate, keeping the
        // database busy until the refresh screen is launched.
        Executors.newSingleThreadExecutor().submit { SeneCart.database.runInTransaction { held.countDown(); gate.await() } }
        held.await()
        processLifecycle(Lifecycle.Event.ON_START)
        var refresh: Intent? = null
        // Keeps the first activity the application started; the refresh screen is started from the
        // application with FLAG_ACTIVITY_NEW_TASK.
        idleUntil("the refresh screen") { refresh = refresh ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; refresh != null }
        assertTrue(SeneCart.passKey.isNotEmpty()) // the version check ran
        assertEquals(ProductRefreshActivity::class.java.name, refresh!!.component!!.className)
        assertTrue(refresh!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val screen = TestSupport.launch(ProductRefreshActivity::class.java, refresh)
        // Releasing the gate lets the refresh reach the database; the refresh screen finishes when
        // the refresh is done.
        gate.countDown()
        idleUntil("the refresh to finish") { screen.isFinishing }
        assertEquals("Lip Gloss - Clear", onDb { SeneCart.database.productDao().getProductByItemNumber("LP102")!!.productName })
        // SK202 stays in the bag even though the stored catalog lacks it, and it comes first.
        assertEquals("SK202", SeneCart.shoppingCart.products.first().itemNumber)
        assertEquals(4, SeneCart.shoppingCart.products.first { it.itemNumber == "LP102" }.quantityLimit) // the bag takes new limits
        // The refresh leaves the main activity in place.
        assertFalse(main.isFinishing)
    }

    @Test
    fun bottomTabsAndTitleBarButtonsOpenTheirScreens() {
        val main = startMain()
        val nav = main.v<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav)
        nav.findViewById<View>(R.id.tabBar_notifications).performClick()
        waitFor<NotificationProductsFragment>(main)
        nav.findViewById<View>(R.id.tabBar_account).performClick()
        waitFor<AccountFragment>(main)
        nav.findViewById<View>(R.id.tabBar_inventory).performClick()
        waitFor<ProductsFragment>(main)
        main.v<View>(R.id.activity_main_titleBar_searchButton).performClick()
        waitFor<SearchFragment>(main)
        main.v<View>(R.id.activity_main_titleBar_shoppingBag).performClick()
        // The bag button starts ShoppingBagActivity instead of switching a fragment.
        assertEquals(ShoppingBagActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    private fun startMain(): MainActivity {
        val main = TestSupport.logIn("1001", "pass1001") as MainActivity
        // Waits for the spinner to hide and then for all six featured products, so every test
        // starts from a fully loaded home screen.
        idleUntil("the start-up chain") { main.v<View>(R.id.loading_spinner_container).visibility == View.GONE }
        idleUntil("the home screen") { home(main).v<RecyclerView>(R.id.fragment_products_rvFeaturedProducts).adapter!!.itemCount == 6 }
        return main
    }

    /**
     * The home tab is looked up by its fragment tag rather than by container, so it is found even
     * when another fragment fills the container.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag(MainActivity.PRODUCTS_TAB) as ProductsFragment

    private fun categories(main: MainActivity) = home(main).v<RecyclerView>(R.id.fragment_products_recyclerViewProductCategories)

    /**
     * Fragment and activity overloads let tests find views with the same short call on either.
     */
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    private fun <T : View> MainActivity.v(id: Int): T = findViewById(id)

    private fun Fragment.text(id: Int) = v<TextView>(id).text.toString()

    private fun MainActivity.text(id: Int) = v<TextView>(id).text.toString()

    /**
     * Reified so that the is-check against T works at runtime. The fragment must be the one in the
     * main container and must be resumed, not merely added.
     */
    private inline fun <reified T : Fragment> waitFor(main: MainActivity): T {
        idleUntil("${T::class.java.simpleName} to show") {
            main.supportFragmentManager.findFragmentById(R.id.activity_main_fragmentMain).let { it is T && it.isResumed }
        }
        return main.supportFragmentManager.findFragmentById(R.id.activity_main_fragmentMain) as T
    }

    private fun layOut(view: View) {
        // Measures and lays out the view at an exact 10000 by 10000 pixels, so lists and pagers
        // bind cells for their few items.
        view.measure(MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY))
        view.layout(0, 0, 10000, 10000)
    }

    /** The first text of each cell: a product's name, a category's title. */
    private fun titles(list: RecyclerView): List<String> {
        layOut(list)
        // Reads only the cells that are laid out as children, in screen order.
        return (0 until list.childCount).map { TestSupport.texts(list.getChildAt(it)).first() }
    }

    private fun click(list: RecyclerView, title: String) {
        layOut(list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { TestSupport.texts(it).first() == title }.performClick()
    }

    /**
     * Runs database work on a new thread and waits for it, keeping it off the main looper.
     */
    private fun <T> onDb(work: () -> T): T = Executors.newSingleThreadExecutor().submit(work).get()

    /**
     * A cart line as the server stores it, with the item number reused as the product name.
     */
    private fun line(id: Int, item: String, quantity: Int) = JsonObject().apply {
        addProperty("id", id); addProperty("itemNumber", item); addProperty("productName", item); addProperty("quantity", quantity)
    }

    /** ProcessLifecycleOwner is one per JVM: earlier tests' applications' observers go first (a device has one app). */
    @Suppress("UNCHECKED_CAST")
    private fun processLifecycle(event: Lifecycle.Event) {
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // observerMap is private, so reflection reads it to list the registered observers.
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
            .get(registry) as Iterable<Map.Entry<LifecycleObserver, Any>>
        val callback = AppLifecycleObserver::class.java.getDeclaredField("appUpdateCallback").apply { isAccessible = true }
        // Keeps every observer that is not an AppLifecycleObserver, along with the one whose
        // appUpdateCallback is the current application; the others are removed before the event is
        // dispatched.
        observers.map { it.key }.filter { it is AppLifecycleObserver && callback.get(it) !== RuntimeEnvironment.getApplication() }
            .forEach { registry.removeObserver(it) }
        registry.handleLifecycleEvent(event)
    }
}
