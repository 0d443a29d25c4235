/*
 * Declares Retrofit suspend calls that post a filter body and receive lists of cached categories
 * or cached product changes.
 */
package com.norralia.android.seneshop.network.api

import com.norralia.android.seneshop.models.CachedCategory
import com.norralia.android.seneshop.models.CachedProduct
import com.norralia.android.seneshop.network.responseBody.CachedCategoriesBody
import com.norralia.android.seneshop.network.responseBody.CachedProductsBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ShopCacheApi {
    /**
     * The code query parameter is part of the annotation literal, so it is sent unchanged on every
     * call and cannot be set per call.
     */
    @POST("api/ShopCacheCategories?code=CATEGORIES_FUNCTION_KEY_PLACEHOLDER")
    suspend fun getCachedCategories(@Body body: CachedCategoriesBody): List<CachedCategory>

    @POST("api/ShopGetCachedProductChanges?code=PRODUCTS_FUNCTION_KEY_PLACEHOLDER")
    suspend fun getCachedProducts(@Body body: CachedProductsBody): List<CachedProduct>
}
