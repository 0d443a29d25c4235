package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.network.ShopCacheClient
import com.norralia.android.seneshop.network.api.SeneApi
import com.norralia.android.seneshop.network.api.ShopCacheApi
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.ProductSubCategory
import com.norralia.android.seneshop.network.responseBody.CachedCategoriesBody
import com.norralia.android.seneshop.network.responseBody.CachedProductsBody
import com.norralia.android.seneshop.utilities.LocalizationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheCatalogInteractor {

    companion object {
        /**
         * Companion values are set once, on first use of the companion, so SeneCart.database and
         * the clients must be ready by then; all instances share them.
         */
        private val database: CatalogDatabase = SeneCart.database
        private val productApi: SeneApi = SeneClient.seneApi
        private val cacheApi: ShopCacheApi = ShopCacheClient.getCacheApi()

        /**
         * Replaces the stored categories and sub-categories with the cache's list. Products are
         * left as they are.
         */
        suspend fun updateCategories() = withContext(Dispatchers.IO) {
            val categoriesCall = CachedCategoriesBody(
                    LocalizationUtil.langCode,
                    LocalizationUtil.countryCode,
                    "SeneShop"
            )
            // Fetched before the tables are cleared, so a failed request leaves them unchanged.
            val cachedCategories = cacheApi.getCachedCategories(categoriesCall)
            // Stored in the same order as a full catalog fetch: sort order, then name.
            val categories = cachedCategories.map { cachedCategory ->
                val category = ProductCategory(cachedCategory.shopCategoryId,
                        cachedCategory.shopCategoryName, cachedCategory.shopCategorySortOrder)
                category to cachedCategory.subCategoryList.map {
                    ProductSubCategory(it.shopSubCategoryId, it.shopSubCategoryName,
                            it.shopSubCategorySortOrder, category.categoryId, category.categoryName)
                }.sorted()
            }.sortedBy { it.first }

            database.categoryDao().clear()
            database.subCategoryDao().clear()
            for ((category, subCategories) in categories) {
                database.categoryDao().insert(category)
                for (subCategory in subCategories) {
                    database.subCategoryDao().insert(subCategory)
                }
            }
        }

        /**
         * Stores the products the cache reports changed since lastChangedDateTimeUTC. A stored
         * product (same item number) is updated in its row and keeps what the cache doesn't carry
         * (item type, featured, promotion, quantity limit, event pickup). As in a full catalog
         * fetch only active products are kept, so one that is no longer active is removed.
         */
        suspend fun updateProducts(lastChangedDateTimeUTC: String?) = withContext(Dispatchers.IO) {
            val productsCall = CachedProductsBody(
                    LocalizationUtil.langCode,
                    LocalizationUtil.countryCode,
                    "SeneShop",
                    lastChangedDateTimeUTC ?: ""
            )
            val cachedProducts = cacheApi.getCachedProducts(productsCall)

            for (cached in cachedProducts) {
                val stored = database.productDao().getProductByItemNumber(cached.itemNumber)
                val product = Product(stored?.tableId ?: 0, cached.id, cached.shopCategoryId,
                        cached.shopSubCategoryId, cached.itemNumber, cached.pv, cached.productName,
                        cached.shortProductName, cached.productImage, cached.details,
                        cached.ingredients, cached.productPrice, cached.isActive, cached.isForSale,
                        cached.isTemporaryOutOfStock, stored?.itemTypeId ?: 0, cached.brandId,
                        cached.productTypeId, stored?.isFeatured ?: false, stored?.promotionId ?: 0,
                        stored?.promotionItemType ?: 0, stored?.quantityLimit ?: 0,
                        stored?.eventPickupOnly ?: false)

                when {
                    !product.isActive() -> if (stored != null) database.productDao().delete(stored)
                    stored != null -> database.productDao().update(product)
                    else -> database.productDao().insert(product)
                }
            }
        }
    }
}
