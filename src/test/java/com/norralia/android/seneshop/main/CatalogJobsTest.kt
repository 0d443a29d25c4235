package com.norralia.android.seneshop.main

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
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
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CatalogJobsTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = TestSupport.startServer()
        SeneCart.firstLoginComplete = false
    }

    @Test
    fun startUpChainFillsBadgesAndProductsTab() {
        val cart = serverState<Map<String, MutableMap<Int, JsonObject>>>("carts")["1001"]!!
        cart[1001] = line(1001, "SK101", 2)
        cart[1008] = line(1008, "LP102", 1)
        val main = startMain()
        assertTrue(SeneCart.firstLoginComplete)
        assertEquals("3", text(main, R.id.activity_main_titleBar_shoppingBagBadge))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.activity_main_titleBar_shoppingBagBadge).visibility)
        val nav = main.findViewById<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav)
        assertEquals(4, nav.getBadge(R.id.tabBar_notifications)!!.number) // SK302, FC101 new; LP101, BD101 back
        assertEquals(4, titles(homeView(main, R.id.fragment_products_recyclerViewProductCategories)).size)
    }

    @Test
    fun failingStartUpStepShowsItsToastAndTheChainGoesOn() {
        serverState<JsonObject>("countries").getAsJsonObject("US").add("pickupAddresses", JsonArray())
        val main = startMain()
        assertTrue(ShadowToast.showedToast("Unable to pull shopping cart data"))
        assertTrue(SeneCart.firstLoginComplete)
        assertEquals(listOf("Skin Care", "Color Cosmetics", "Fragrance & Body", "Business Supplies"),
            titles(homeView(main, R.id.fragment_products_recyclerViewProductCategories)))
    }

    @Test
    fun homeShowsFeaturedCategoriesAndBannersAndABannerOpensItsProduct() {
        val main = startMain()
        assertEquals(setOf("Gentle Foaming Cleanser", "Daily Moisture Cream", "Vitamin C Brightening Serum",
            "Overnight Repair Balm", "Bloom Eau de Parfum", "Long-Wear Lip Color - Rose"),
            titles(homeView(main, R.id.fragment_products_rvFeaturedProducts)).toSet())
        val pager = homeView<androidx.viewpager.widget.ViewPager>(main, R.id.fragment_products_viewPagerPromoProducts)
        assertEquals(3, pager.adapter!!.count)
        layOut(pager)
        val banner = home(main).childFragmentManager.fragments.filterIsInstance<PromoFragment>().first()
        val link = banner.requireArguments().getParcelable<Promo>("promo")!!.link
        banner.requireView().findViewById<View>(R.id.fragment_promo_imageBanner).performClick()
        val details = waitFor<ProductDetailsFragment>(main)
        assertEquals("SKU: $link", text(details.requireView(), R.id.fragment_product_details_txtSKU))
    }

    @Test
    fun categoryAndSubCategoryBrowsingWithBreadcrumbAndBack() {
        val main = startMain()
        click(homeView(main, R.id.fragment_products_recyclerViewProductCategories), "Color Cosmetics")
        val category = waitFor<ProductCategoryFragment>(main)
        val products = category.requireView().findViewById<RecyclerView>(R.id.fragment_productCategory_rvProducts)
        idleUntil("the category's products") { products.adapter!!.itemCount == 5 }
        assertEquals(setOf("Long-Wear Lip Color - Rose", "Hydrating Lip Gloss", "Lengthening Mascara", "Precision Eyeliner",
            "Liquid Foundation - Medium"), titles(products).toSet())
        val subs = category.requireView().findViewById<RecyclerView>(R.id.fragment_productCategory_recyclerViewProductSubCategories)
        assertEquals(listOf("Lips", "Eyes", "Face"), titles(subs))
        assertEquals("Color Cosmetics", text(main, R.id.activity_main_titleBar_sectionName))
        category.requireView().findViewById<View>(R.id.fragment_productCategory_btnBurgercrumbMenu).performClick()
        assertEquals("Color Cosmetics", text(category.requireView(), R.id.fragment_productCategory_breadCrumb))

        click(subs, "Eyes")
        val sub = waitFor<ProductSubCategoryFragment>(main)
        val subProducts = sub.requireView().findViewById<RecyclerView>(R.id.fragment_productSubCategory_rvProducts)
        idleUntil("the sub-category's products") { subProducts.adapter!!.itemCount == 2 }
        assertEquals(listOf("Lengthening Mascara", "Precision Eyeliner"), titles(subProducts))
        assertEquals("Eyes", text(main, R.id.activity_main_titleBar_sectionName))
        sub.requireView().findViewById<View>(R.id.fragment_productSubCategory_btnBurgercrumbMenu).performClick()
        assertEquals(listOf("Color Cosmetics", "Eyes"), TestSupport.texts(
            sub.requireView().findViewById(R.id.fragment_productSubCategory_breadCrumb_container)))
        sub.requireView().findViewById<View>(R.id.fragment_productSubcategory_breadCrumb_category).performClick()
        waitFor<ProductCategoryFragment>(main)
        assertEquals("Color Cosmetics", text(main, R.id.activity_main_titleBar_sectionName))
        main.onBackPressed()
        waitFor<ProductsFragment>(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.activity_main_titleBar_logoImage).visibility)
    }

    @Test
    fun sortOrderFromFilterScreenResortsTheGrid() {
        val main = startMain()
        click(homeView(main, R.id.fragment_products_recyclerViewProductCategories), "Skin Care")
        val category = waitFor<ProductCategoryFragment>(main)
        val grid = category.requireView().findViewById<RecyclerView>(R.id.fragment_productCategory_rvProducts)
        idleUntil("the category's products") { grid.adapter!!.itemCount == 5 } // SK202 is out of stock
        val byPrice = listOf("Balancing Toner", "Gentle Foaming Cleanser", "Daily Moisture Cream", "Vitamin C Brightening Serum",
            "Retinol Night Treatment")
        var current = "DEFAULT"
        for ((option, order) in listOf(R.id.activity_filter_products_searchPriceAscContainer to byPrice,
            R.id.activity_filter_products_searchPriceDescContainer to byPrice.reversed(),
            R.id.activity_filter_products_searchNameAscContainer to byPrice.sorted(),
            R.id.activity_filter_products_searchNameDescContainer to byPrice.sorted().reversed())) {
            category.requireView().findViewById<View>(R.id.fragment_productCategory_btnFilterMenu).performClick()
            val request = shadowOf(main).nextStartedActivityForResult
            assertEquals(FilterProductsActivity::class.java.name, request.intent.component!!.className)
            assertEquals(current, request.intent.getStringExtra("SORT_ORDER"))
            val filter = TestSupport.launch(FilterProductsActivity::class.java, request.intent)
            filter.findViewById<View>(option).performClick()
            filter.findViewById<View>(R.id.activity_filter_products_btnApply).performClick()
            assertTrue(filter.isFinishing)
            current = shadowOf(filter).resultIntent.getStringExtra("SORT_ORDER")!!
            shadowOf(main).receiveResult(request.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
            assertEquals(order, titles(grid))
        }
    }

    @Test
    fun productDetailsSectionsCollapseAndQuantityPickerSetsQuantity() {
        val main = startMain()
        click(homeView(main, R.id.fragment_products_rvFeaturedProducts), "Bloom Eau de Parfum")
        val view = waitFor<ProductDetailsFragment>(main).requireView()
        assertEquals("Bloom Eau de Parfum", text(view, R.id.fragment_product_details_txtProductName))
        assertEquals("$75.00", text(view, R.id.fragment_product_details_txtUnitPrice))
        for ((area, content) in listOf(
            R.id.fragment_product_details_details_clickableArea to R.id.fragment_product_details_details_txtContent,
            R.id.fragment_product_details_ingredients_clickableArea to R.id.fragment_product_details_ingredients_txtContent)) {
            assertEquals(View.VISIBLE, view.findViewById<View>(content).visibility)
            view.findViewById<View>(area).performClick()
            assertEquals(View.GONE, view.findViewById<View>(content).visibility)
            view.findViewById<View>(area).performClick()
            assertEquals(View.VISIBLE, view.findViewById<View>(content).visibility)
        }
        view.findViewById<View>(R.id.fragment_product_details_quantityContainer).performClick()
        idleUntil("the quantity picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<NumberPicker>(R.id.picker_quantity).value = 3
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the quantity") { text(view, R.id.fragment_product_details_quantityAmount) == "3" }
    }

    @Test
    fun searchListsMatchesOrNoProductFoundAndCancelGoesBack() {
        val main = startMain()
        main.findViewById<View>(R.id.activity_main_titleBar_searchButton).performClick()
        val view = waitFor<SearchFragment>(main).requireView()
        assertEquals(View.GONE, main.findViewById<View>(R.id.activity_main_tabbarViewBottomNav).visibility)
        val searchView = view.findViewById<android.widget.SearchView>(R.id.fragment_product_search_searchView)
        val results = view.findViewById<RecyclerView>(R.id.fragment_product_search_rvProducts)
        val noProduct = view.findViewById<View>(R.id.fragment_product_search_noProductFoundTxt)
        searchView.setQuery("lip", false)
        assertEquals(setOf("Long-Wear Lip Color - Rose", "Hydrating Lip Gloss"), titles(results).toSet())
        searchView.setQuery("Serum", false)
        assertEquals(listOf("Vitamin C Brightening Serum"), titles(results))
        assertEquals(View.GONE, noProduct.visibility)
        searchView.setQuery("zzz", false)
        assertEquals(emptyList<String>(), titles(results))
        assertEquals(View.VISIBLE, noProduct.visibility)
        view.findViewById<View>(R.id.fragment_product_search_btnCancelSearch).performClick()
        waitFor<ProductsFragment>(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.activity_main_tabbarViewBottomNav).visibility)
    }

    @Test
    fun catalogUpdateBroadcastReachesSearchAndCategoryScreens() {
        val main = startMain()
        val broadcasts = LocalBroadcastManager.getInstance(main)
        main.findViewById<View>(R.id.activity_main_titleBar_searchButton).performClick()
        val search = waitFor<SearchFragment>(main).requireView()
        search.findViewById<android.widget.SearchView>(R.id.fragment_product_search_searchView).setQuery("lip", false)
        val results = search.findViewById<RecyclerView>(R.id.fragment_product_search_rvProducts)
        assertEquals(2, results.adapter!!.itemCount)
        broadcasts.sendBroadcast(Intent("update_success"))
        idleUntil("the search to be cleared") { results.adapter!!.itemCount == 0 }
        assertTrue(ShadowToast.showedToast(main.getString(R.string.product_category_updated)))

        search.findViewById<View>(R.id.fragment_product_search_btnCancelSearch).performClick()
        waitFor<ProductsFragment>(main)
        click(homeView(main, R.id.fragment_products_recyclerViewProductCategories), "Business Supplies")
        waitFor<ProductCategoryFragment>(main)
        onDb { SeneCart.database.categoryDao().clear() }
        broadcasts.sendBroadcast(Intent("update_success"))
        idleUntil("the category screen to leave") { main.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun returnToForegroundRefreshesCatalogBehindRefreshScreen() {
        val main = startMain()
        val deviceInfo = serverState<Map<String, JsonObject>>("deviceInfo")
        processLifecycle(Lifecycle.Event.ON_STOP)
        idleUntil("the active-time analytics") {
            deviceInfo[SeneCart.deviceInfo.deviceId]?.get("activeDuration")?.asString?.isNotEmpty() == true
        }
        val products = serverState<Map<String, JsonObject>>("catalogs")["US"]!!.getAsJsonArray("products")
        products.map { it.asJsonObject }.first { it["itemNumber"].asString == "LP102" }.addProperty("productName", "Lip Gloss - Clear")
        SeneCart.passKey = ""
        // Holds the database so the refresh can't end before the platform would have shown the refresh screen.
        val held = CountDownLatch(1)
        val gate = CountDownLatch(1)
        Executors.newSingleThreadExecutor().submit { SeneCart.database.runInTransaction { held.countDown(); gate.await() } }
        held.await()
        processLifecycle(Lifecycle.Event.ON_START)
        val app = RuntimeEnvironment.getApplication()
        var refresh: Intent? = null
        idleUntil("the refresh screen") { refresh = refresh ?: shadowOf(app).nextStartedActivity; refresh != null }
        assertTrue(SeneCart.passKey.isNotEmpty()) // the version check ran
        assertEquals(ProductRefreshActivity::class.java.name, refresh!!.component!!.className)
        assertTrue(refresh!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val screen = TestSupport.launch(ProductRefreshActivity::class.java, refresh)
        gate.countDown()
        idleUntil("the refresh to finish") { screen.isFinishing }
        assertEquals("Lip Gloss - Clear", onDb { SeneCart.database.productDao().getProductByItemNumber("LP102")!!.productName })
        assertFalse(main.isFinishing)
    }

    @Test
    fun bottomTabsAndTitleBarButtonsOpenTheirScreens() {
        val main = startMain()
        val nav = main.findViewById<BottomNavigationView>(R.id.activity_main_tabbarViewBottomNav)
        nav.findViewById<View>(R.id.tabBar_notifications).performClick()
        waitFor<NotificationProductsFragment>(main)
        nav.findViewById<View>(R.id.tabBar_account).performClick()
        waitFor<AccountFragment>(main)
        nav.findViewById<View>(R.id.tabBar_inventory).performClick()
        waitFor<ProductsFragment>(main)
        main.findViewById<View>(R.id.activity_main_titleBar_searchButton).performClick()
        waitFor<SearchFragment>(main)
        main.findViewById<View>(R.id.activity_main_titleBar_shoppingBag).performClick()
        assertEquals(ShoppingBagActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    private fun startMain(): MainActivity {
        val main = TestSupport.logIn("1001", "pass1001") as MainActivity
        idleUntil("the start-up chain") { main.findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE }
        val featured = homeView<RecyclerView>(main, R.id.fragment_products_rvFeaturedProducts)
        idleUntil("the home screen") { featured.adapter!!.itemCount == 6 }
        return main
    }

    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag(MainActivity.PRODUCTS_TAB) as ProductsFragment

    private fun <T : View> homeView(main: MainActivity, id: Int): T = home(main).requireView().findViewById(id)

    private inline fun <reified T : Fragment> waitFor(main: MainActivity): T {
        idleUntil("${T::class.java.simpleName} to show") {
            main.supportFragmentManager.findFragmentById(R.id.activity_main_fragmentMain).let { it is T && it.isResumed }
        }
        return main.supportFragmentManager.findFragmentById(R.id.activity_main_fragmentMain) as T
    }

    private fun layOut(view: View) {
        view.measure(MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY))
        view.layout(0, 0, 10000, 10000)
    }

    private fun titles(list: RecyclerView): List<String> {
        layOut(list)
        return (0 until list.childCount).map { TestSupport.texts(list.getChildAt(it)).first() }
    }

    private fun click(list: RecyclerView, title: String) {
        layOut(list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { TestSupport.texts(it).first() == title }.performClick()
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun <T> onDb(work: () -> T): T = Executors.newSingleThreadExecutor().submit(work).get()

    private fun line(id: Int, item: String, quantity: Int) = JsonObject().apply {
        addProperty("id", id); addProperty("itemNumber", item); addProperty("productName", item); addProperty("quantity", quantity)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> serverState(name: String): T {
        val store = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
        return store.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(store) as T
    }

    /** ProcessLifecycleOwner is one per JVM: earlier tests' applications' observers go first (a device has one app). */
    @Suppress("UNCHECKED_CAST")
    private fun processLifecycle(event: Lifecycle.Event) {
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
            .get(registry) as Iterable<Map.Entry<LifecycleObserver, Any>>
        val callback = AppLifecycleObserver::class.java.getDeclaredField("appUpdateCallback").apply { isAccessible = true }
        observers.map { it.key }.filter { it is AppLifecycleObserver && callback.get(it) !== RuntimeEnvironment.getApplication() }
            .forEach { registry.removeObserver(it) }
        registry.handleLifecycleEvent(event)
    }
}
