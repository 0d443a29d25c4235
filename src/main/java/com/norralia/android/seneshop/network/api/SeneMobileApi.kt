/*
 * Declares Retrofit suspend calls for a mobile backend that issues a pass key, registers the
 * device and lists back-in-stock and new products. Every call is a POST whose body object is sent
 * as the request. Both product queries take the same SeneMobileProductsBody and differ only in
 * path and element type.
 */
package com.norralia.android.seneshop.network.api

import com.norralia.android.seneshop.models.DeviceRegistrationResponse
import com.norralia.android.seneshop.models.SeneMobilePassKeyResponse
import com.norralia.android.seneshop.models.database.BackInStockProduct
import com.norralia.android.seneshop.models.database.NewProductInStock
import com.norralia.android.seneshop.network.responseBody.DeviceRegistrationBody
import com.norralia.android.seneshop.network.responseBody.SeneMobilePassKeyBody
import com.norralia.android.seneshop.network.responseBody.SeneMobileProductsBody
import retrofit2.http.Body
import retrofit2.http.POST

interface SeneMobileApi {
    /**
     * Same relative path as AnalyticsApi.getPassKey; which server answers depends on the base URL
     * of the Retrofit instance built for this interface.
     */
    @POST("api/getPassKey")
    suspend fun getPassKey(@Body body: SeneMobilePassKeyBody): SeneMobilePassKeyResponse

    @POST("api/registerDevice")
    suspend fun registerDevice(@Body body: DeviceRegistrationBody): DeviceRegistrationResponse

    /**
     * Both product queries return plain lists, so an empty result comes back as an empty list.
     */
    @POST("api/seneshop/notifications/getBackInStockProducts")
    suspend fun getBackInStockProducts(@Body body: SeneMobileProductsBody): List<BackInStockProduct>

    @POST("api/seneshop/notifications/getNewProducts")
    suspend fun getNewProducts(@Body body: SeneMobileProductsBody): List<NewProductInStock>
}
