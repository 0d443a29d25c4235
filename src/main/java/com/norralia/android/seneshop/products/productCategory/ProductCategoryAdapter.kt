/*
 * Shows product categories as a list of cells, each holding the category name, and passes the
 * tapped category to the callback given at construction. The list starts empty. updateCategories
 * replaces the whole list and redraws every row, so getItemCount and binding always read the
 * latest list.
 */
package com.norralia.android.seneshop.products.productCategory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.database.ProductCategory

class ProductCategoryAdapter(private val callback: ProductCategoryCallback) :
    RecyclerView.Adapter<ProductCategoryAdapter.ViewHolder>() {

    private var categories: MutableList<ProductCategory> = mutableListOf()

    interface ProductCategoryCallback {
        fun onCategorySelected(category: ProductCategory)
    }

    class ViewHolder(val productCategoryView: View) : RecyclerView.ViewHolder(productCategoryView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_product_category, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val categoryName = holder.productCategoryView.findViewById<TextView>(R.id.cell_product_category_title)
        categoryName.text = categories[position].categoryName

        holder.productCategoryView.setOnClickListener{
            // The category is looked up when the tap happens, using the position captured when the
            // row was bound.
            val category = categories[position]

            callback.onCategorySelected(category)
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    fun updateCategories(categories: MutableList<ProductCategory>) {
        // Stores the caller's list reference, not a copy, so edits the caller makes later appear
        // only after another notify.
        this.categories = categories
        // With no diffing, every row is rebound.
        notifyDataSetChanged()
    }

}
