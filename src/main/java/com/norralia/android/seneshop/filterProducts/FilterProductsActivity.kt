/*
 * Screen that lets the user choose one of five product sort orders and hands the choice back to
 * the screen that launched it. The activity is the passive view: each row click goes to
 * FilterProductsPresenter, which records the chosen SortOrder name and calls back one select
 * method to highlight that row. Apply asks the presenter for the stored order, and applyFilter
 * returns it as the SORT_ORDER result extra before finishing.
 */
package com.norralia.android.seneshop.filterProducts

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.norralia.android.seneshop.R

class FilterProductsActivity: AppCompatActivity(), FilterProductsView {
    private lateinit var presenter: FilterProductsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_products)
        // The launcher must pass SORT_ORDER or the !! throws. Nothing is kept in
        // savedInstanceState, so after recreation the highlighted row comes from this extra again
        // rather than from any click not yet applied.
        val sortOrder = intent.getStringExtra("SORT_ORDER")!!
        // The presenter is built after setContentView because its init immediately calls a select
        // method, which needs the layout's ImageViews to exist.
        presenter = FilterProductsPresenter(this, sortOrder)
        setupUI()
    }

    /**
     * Each select method sets isSelected on all five icons, so exactly one icon is marked selected
     * afterwards, whichever was marked before.
     */
    override fun selectDefault() {
        findViewById<ImageView>(R.id.activity_filter_products_searchDefaultButton).isSelected = true
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceDescButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceAscButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchNameDescButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchNameAscButton).isSelected = false
    }

    override fun selectPriceDesc() {
        findViewById<ImageView>(R.id.activity_filter_products_searchDefaultButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceDescButton).isSelected = true
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceAscButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchNameDescButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchNameAscButton).isSelected = false
    }

    override fun selectPriceAsc() {
        findViewById<ImageView>(R.id.activity_filter_products_searchDefaultButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceDescButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceAscButton).isSelected = true
        findViewById<ImageView>(R.id.activity_filter_products_searchNameDescButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchNameAscButton).isSelected = false
    }

    override fun selectNameDesc() {
        findViewById<ImageView>(R.id.activity_filter_products_searchDefaultButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceDescButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceAscButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchNameDescButton).isSelected = true
        findViewById<ImageView>(R.id.activity_filter_products_searchNameAscButton).isSelected = false
    }

    override fun selectNameAsc() {
        findViewById<ImageView>(R.id.activity_filter_products_searchDefaultButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceDescButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchPriceAscButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchNameDescButton).isSelected = false
        findViewById<ImageView>(R.id.activity_filter_products_searchNameAscButton).isSelected = true
    }

    /**
     * Returns the order with RESULT_OK. The caller reads it from the SORT_ORDER extra, the same
     * key it used to launch this screen.
     */
    override fun applyFilter(filter: String) {
        val intent = Intent()
        intent.putExtra("SORT_ORDER", filter)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Listeners go on the whole row containers, not just the icons, so a tap anywhere in a row
     * picks that order.
     */
    private fun setupUI() {
        findViewById<ConstraintLayout>(R.id.activity_filter_products_searchDefaultContainer)
            .setOnClickListener { presenter.defaultClicked() }
        findViewById<ConstraintLayout>(R.id.activity_filter_products_searchPriceDescContainer)
            .setOnClickListener { presenter.priceDescClicked() }
        findViewById<ConstraintLayout>(R.id.activity_filter_products_searchPriceAscContainer)
            .setOnClickListener { presenter.priceAscClicked() }
        findViewById<ConstraintLayout>(R.id.activity_filter_products_searchNameDescContainer)
            .setOnClickListener { presenter.nameDescClicked() }
        findViewById<ConstraintLayout>(R.id.activity_filter_products_searchNameAscContainer)
            .setOnClickListener { presenter.nameAscClicked() }
        findViewById<Button>(R.id.activity_filter_products_btnApply)
            .setOnClickListener { presenter.applyFilter() }
        // Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no data.
        findViewById<ImageView>(R.id.activity_filter_products_btnBack)
            .setOnClickListener { onBackPressed() }
    }
}
