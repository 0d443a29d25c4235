/*
 * Displays a list of products as RecyclerView cells and forwards a tap on a cell to the callback
 * passed in at construction. The caller fills the list through setProducts, which copies the new
 * items and redraws every row. Each bind loads the product image, sets the name, builds an info
 * line from the item number, price and PV, and sets a click listener for that product.
 */
package com.norralia.android.seneshop.notificationProducts.newProductsInStock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.api.load
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewProductsInStockAdapter (val callback: NotifiedProductCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned copy of the shown products, changed only by setProducts, so getItemCount and the
     * indexing in onBindViewHolder always see the same list.
     */
    private val products: MutableList<Product> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        return ViewHolder(inflater.inflate(R.layout.cell_notification_product, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = products[position]
        val view = holder.itemView

        // Runs at once on the main thread, so a recycled cell bound again shows its latest product.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            withContext(Dispatchers.Main.immediate) {

                val imgProductPicture = view.findViewById<ImageView>(R.id.cell_notification_product_imgViewProductImage)
                // The placeholder stays visible until the image loads.
                imgProductPicture.load(product.productImage) {
                    placeholder(R.drawable.image_not_available)
                }

                val txtProductName = view.findViewById<TextView>(R.id.cell_notification_product_txtProductName)
                txtProductName.text = product.productName

                // Each number is passed to BigDecimal through its text form before formatting.
                val price = Util.formatBigDecimal(BigDecimal(product.productPrice.toString()))
                // For item number 1042 this gives "#1042 | ", then the currency symbol joined
                // directly to the formatted price, then " | PV " and the formatted PV.
                val productInfo = "#" + product.itemNumber +" | " + LocalizationUtil.currencySymbol + price + " | PV " + Util.formatBigDecimal(BigDecimal(product.pv.toString()))
                val txtProductInfo = view.findViewById<TextView>(R.id.cell_notification_product_txtProductInfo)
                txtProductInfo.text = productInfo

                // Set again on every bind, replacing the old listener, so a recycled cell reports
                // the product it shows now.
                view.setOnClickListener {
                    callback.onProductSelected(product)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Holds no view references; the cell's views are looked up by id on each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * An empty list clears the screen; every row is redrawn with no diffing.
     */
    fun setProducts(newProducts: List<Product>){
        products.clear()
        products.addAll(newProducts)
        notifyDataSetChanged()
    }

    interface NotifiedProductCallback{
        fun onProductSelected(product: Product)
    }
}
