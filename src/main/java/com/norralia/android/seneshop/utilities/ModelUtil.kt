package com.norralia.android.seneshop.utilities

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.AddCartProduct
import com.norralia.android.seneshop.models.database.Product

/**
 * Contains utility methods for model classes
 */
class ModelUtil {

    companion object {

        /**
         * Sorts a list of products by tableId ascending
         * @param products as list of Product
         * @return List of sorted Product
         */
        fun sortProductsByTableIdAscending(products: List<Product>): MutableList<Product> {
            // sortedBy returns a new list and leaves the input untouched. It is stable, so
            // products with equal tableId keep their input order.
            return products.sortedBy { it.tableId }.toMutableList()
        }

        /**
         * Sorts a list of products by name ascending
         * @param products as list of Product
         * @return List of sorted Product
         */
        fun sortProductsByNameAscending(products: List<Product>): MutableList<Product> {
            return products.sortedBy { it.productName }.toMutableList()
        }

        /**
         * Sorts a list of products by name descending
         * @param products as list of Product
         * @return List of sorted Product
         */
        fun sortProductsByNameDescending(products: List<Product>): MutableList<Product> {
            // The sort is stable, so equal names keep their input order rather than being
            // reversed.
            return products.sortedByDescending { it.productName }.toMutableList()
        }

        /**
         * Sorts a list of products by price ascending
         * @param products as list of Product
         * @return List of sorted Product
         */
        fun sortProductsByPriceAscending(products: List<Product>): MutableList<Product> {
            return products.sortedBy { it.productPrice }.toMutableList()
        }

        /**
         * Sorts a list of products by price descending
         * @param products as list of Product
         * @return List of sorted Product
         */
        fun sortProductsByPriceDescending(products: List<Product>): MutableList<Product> {
            // Equal prices keep their input order, just as in the ascending sort.
            return products.sortedByDescending { it.productPrice }.toMutableList()
        }

        /**
         * Returns a list of AddCartProducts converted from the shopping cart
         * @return List of AddCartProduct
         */
        val addCartProducts: MutableList<AddCartProduct> get() {
            // Builds one AddCartProduct per cart entry, in cart order. An empty cart gives an
            // empty list.
            val products = SeneCart.shoppingCart.products
            val addCartProducts = mutableListOf<AddCartProduct>()

            for(product in products) {
                addCartProducts.add(AddCartProduct(product))
            }

            return addCartProducts
        }
    }
}
