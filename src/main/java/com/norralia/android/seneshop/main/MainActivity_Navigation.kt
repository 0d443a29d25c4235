/*
 * Holds the navigation for MainActivity as extension functions: each builds a fragment and
 * replaces the content of activity_main_fragmentMain on the UI thread, except toShoppingBag, which
 * starts ShoppingBagActivity. Only productsTabSelected commits without addToBackStack, so every
 * other screen is pushed onto the back stack, and back presses step through those entries. The
 * PRODUCTS_TAB and NOTIFICATIONS_TAB tags let MainActivity find those fragments later to refresh
 * them.
 */
package com.norralia.android.seneshop.main

import android.content.Intent
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.account.AccountFragment
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.ProductSubCategory
import com.norralia.android.seneshop.notificationProducts.NotificationProductsFragment
import com.norralia.android.seneshop.products.ProductsFragment
import com.norralia.android.seneshop.products.productCategory.ProductCategoryFragment
import com.norralia.android.seneshop.products.productDetails.ProductDetailsFragment
import com.norralia.android.seneshop.products.productSubCategory.ProductSubCategoryFragment
import com.norralia.android.seneshop.search.SearchFragment
import com.norralia.android.seneshop.shoppingBag.ShoppingBagActivity

/**
 * Also called from onCreate through setupActivity; runOnUiThread runs the block at once when
 * already on the UI thread.
 */
fun MainActivity.productsTabSelected() {
    val fragment = ProductsFragment.newInstance()
    runOnUiThread {
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentMain, fragment, MainActivity.PRODUCTS_TAB).commit()
    }
}

fun MainActivity.toProductCategory(category: ProductCategory) {
    val fragment = ProductCategoryFragment.newInstance(category)
    runOnUiThread {
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentMain, fragment).addToBackStack(null).commit()
    }
}

fun MainActivity.toProductSubCategory(subcategory: ProductSubCategory) {
    val fragment = ProductSubCategoryFragment.newInstance(subcategory)
    runOnUiThread {
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentMain, fragment).addToBackStack(null).commit()
    }
}

/**
 * Reached from promo and product selection and from a launch with a PRODUCT extra.
 */
fun MainActivity.toProductDetails(product: Product) {
    val fragment = ProductDetailsFragment.newInstance(product)
    runOnUiThread {
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentMain, fragment).addToBackStack(null).commit()
    }
}

fun MainActivity.toProductSearch() {
    val fragment = SearchFragment.newInstance()
    runOnUiThread {
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentMain, fragment).addToBackStack(null).commit()
    }
}

fun MainActivity.accountTabSelected() {
    val fragment = AccountFragment.newInstance()
    runOnUiThread {
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentMain, fragment).addToBackStack(null).commit()
    }
}

fun MainActivity.notificationsSelected() {
    val fragment = NotificationProductsFragment.newInstance()
    runOnUiThread {
        // The tag lets onNotificationsUpdated find this fragment and refresh it while it is
        // visible.
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentMain, fragment, MainActivity.NOTIFICATIONS_TAB).addToBackStack(null).commit()
    }
}

/**
 * Leaves MainActivity for a separate activity; on return, onResume refreshes the cart count.
 */
fun MainActivity.toShoppingBag() {
    runOnUiThread {
        val intent = Intent(this, ShoppingBagActivity::class.java)
        startActivity(intent)
    }
}
