/*
 * Shows the product refresh layout in an activity whose back press is swallowed, so the user can't
 * leave it with the back button.
 */
package com.norralia.android.seneshop.productRefresh

import android.app.Activity
import android.os.Bundle

import com.norralia.android.seneshop.R

class ProductRefreshActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_refresh)
    }

    @Suppress("RedundantOverride")
    override fun onBackPressed() {
        // do nothing. Prevent back-pressing the refresh activity
    }

}
