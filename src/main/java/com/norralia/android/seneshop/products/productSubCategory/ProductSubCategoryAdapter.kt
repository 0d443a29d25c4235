/*
 * Shows a list of product subcategories in a RecyclerView, one cell per subcategory with its name
 * as the title, and reports a tapped cell to the callback given at construction. The list starts
 * empty and is replaced as a whole through updateSubCategories, after which every cell is redrawn;
 * getItemCount and binding both read that same list.
 */
package com.norralia.android.seneshop.products.productSubCategory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.database.ProductSubCategory

class ProductSubCategoryAdapter(private val callback: ProductSubCategoryCallback): RecyclerView.Adapter<ProductSubCategoryAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 and nothing is drawn until updateSubCategories is
     * first called.
     */
    private var subCategories: List<ProductSubCategory> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        // Inflate the custom layout
        val view = inflater.inflate(R.layout.cell_product_category, parent, false)

        // Return a new holder instance
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The title TextView is looked up on every bind rather than held by the ViewHolder.
        holder.productSubCategoryView.findViewById<TextView>(R.id.cell_product_category_title).text = subCategories[position].subCategoryName

        holder.productSubCategoryView.setOnClickListener {
            // Reports the subcategory at the position this cell was bound for.
            callback.onSubCategorySelected(subCategories[position])
        }
    }

    override fun getItemCount(): Int {
        return subCategories.size
    }

    fun updateSubCategories(subCategories: List<ProductSubCategory>) {
        // Replaces the list as a whole, so all cells are rebound rather than only the changed
        // ones.
        this.subCategories = subCategories
        this.notifyDataSetChanged()
    }

    class ViewHolder internal constructor(val productSubCategoryView: View): RecyclerView.ViewHolder(productSubCategoryView)

    interface ProductSubCategoryCallback {
        fun onSubCategorySelected(subCategory: ProductSubCategory)
    }
}
