/*
 * Binds a list of products to rows that show an image, a name and a line with item number, price
 * and PV. A tapped product is reported through NotifiedProductCallback. setProducts replaces the
 * whole list, and each bind reads the product at its position from that list.
 */
package com.norralia.android.seneshop.notificationProducts.backInStockProducts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.LoadRequestBuilder
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util
import java.math.BigDecimal
import kotlinx.android.synthetic.main.cell_notification_product.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackInStockProductsAdapter(private val callback: NotifiedProductCallback): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this list. setProducts copies into it, so later changes to the caller's
     * list do not reach the rows.
     */
    private val products = mutableListOf<Product>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_notification_product, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = products[position]
        with(holder.itemView) {
            // The work runs at once on the main thread, so views are only touched there and a
            // recycled row bound again shows its latest product.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                withContext(Dispatchers.Main.immediate) {
                    val imageView = cell_notification_product_imgViewProductImage
                    val loader = Coil.loader()
                    // Coil loads the product image into the row's ImageView and shows the
                    // placeholder drawable until the image arrives.
                    val request = LoadRequestBuilder(imageView.context, loader.defaults).data(product.productImage)
                    request.target(imageView)
                    request.placeholder(R.drawable.image_not_available)
                    loader.load(request.build())
                    cell_notification_product_txtProductName.text = product.productName
                    // Going through toString builds each BigDecimal from the printed digits. A
                    // Double price of 19.99 stays 19.99 instead of the long binary value that
                    // BigDecimal(Double) would hold.
                    cell_notification_product_txtProductInfo.text = "#${product.itemNumber} | ${LocalizationUtil.currencySymbol}${Util.formatBigDecimal(BigDecimal(product.productPrice.toString()))} | PV ${Util.formatBigDecimal(BigDecimal(product.pv.toString()))}"
                    // The listener is set again on every bind so a recycled row reports its
                    // current product, not the one it showed before.
                    setOnClickListener {
                        callback.onProductSelected(product)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)

    fun setProducts(newProducts: List<Product>) {
        this.products.clear()
        this.products.addAll(newProducts)
        /**
         * Every row is redrawn, and an empty list clears the screen.
         */
        notifyDataSetChanged()
    }

    interface NotifiedProductCallback {
        fun onProductSelected(product: Product)
    }

}
