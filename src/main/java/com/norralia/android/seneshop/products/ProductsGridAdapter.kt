/*
 * Binds a list of products to grid cells that show an image, a name and a price in the local
 * currency. The list is empty until updateProducts or sortProducts replaces it, and both then
 * redraw every cell. A tap on a cell passes its product to the ProductCallback given at
 * construction.
 */
package com.norralia.android.seneshop.products

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.LoadRequestBuilder

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.ModelUtil

class ProductsGridAdapter(private val callback: ProductCallback): RecyclerView.Adapter<ProductsGridAdapter.ViewHolder>() {

    /**
     * Replaced wholesale, never changed in place, by updateProducts and sortProducts.
     */
    private var products: List<Product> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cell_product, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = products.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = products[position]
        holder.itemView.apply {

            // product_image ImageView
            val imageView = findViewById<ImageView>(R.id.cell_product_imgViewProductImage)
            val imageLoader = Coil.loader()
            // Loads the product image into the cell through the shared Coil loader, showing the
            // placeholder drawable while it loads.
            val request = LoadRequestBuilder(imageView.context, imageLoader.defaults).data(product.productImage).apply {
                target(imageView)
                placeholder(R.drawable.image_not_available)
            }.build()
            imageLoader.load(request)
            // product_name TextView
            findViewById<TextView>(R.id.cell_product_txtProductName).apply {
                text = product.productName
            }
            // product_price TextView
            findViewById<TextView>(R.id.cell_product_txtProductPrice).apply {
                // The currency symbol goes before the displayed price, with no space between them.
                text = "${LocalizationUtil.currencySymbol}${product.displayPrice()}"
            }
            // interaction
            setOnClickListener {
                if(position < products.size) {
                    callback.onProductSelected(product)
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Uses the product's id as the item id, converted to Long.
        return products[position].id.toLong()
    }

    /**
     * Update Cell data
     */
    fun updateProducts(products: List<Product>){
        // Keeps a reference to the caller's list instead of copying it.
        this.products = products
        notifyDataSetChanged()
    }

    /**
     * Sort and Update Cell data
     */
    fun sortProducts(sortOrder: SortOrder){
        // Each branch swaps in a newly sorted list from ModelUtil. DEFAULT falls to the else
        // branch, which sorts by table id ascending.
        when(sortOrder) {
            SortOrder.NAME_ASC -> products = ModelUtil.sortProductsByNameAscending(products)
            SortOrder.NAME_DESC -> products = ModelUtil.sortProductsByNameDescending(products)
            SortOrder.PRICE_ASC -> products = ModelUtil.sortProductsByPriceAscending(products)
            SortOrder.PRICE_DESC -> products = ModelUtil.sortProductsByPriceDescending(products)
            else -> products = ModelUtil.sortProductsByTableIdAscending(products)
        }
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Put into effect by the host and passed in, so a tap can report the selected product.
     */
    interface ProductCallback {
        fun onProductSelected(product: Product)
    }

    enum class SortOrder {
        DEFAULT,
        NAME_ASC,
        NAME_DESC,
        PRICE_ASC,
        PRICE_DESC
    }
}
