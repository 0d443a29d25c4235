/*
 * Declares Retrofit suspend calls for mobile-user login, password-reset requests and the
 * shop-availability check; each body is posted and the reply is converted to the declared type.
 */
package com.norralia.android.seneshop.network.api

import com.norralia.android.seneshop.models.ShopStatus
import com.norralia.android.seneshop.models.database.LoginData
import com.norralia.android.seneshop.network.responseBody.LoginBody
import com.norralia.android.seneshop.network.responseBody.ShopStatusBody
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {
    @POST("api/accounts/loginMobileUser")
    suspend fun login(@Body body: LoginBody): LoginData

    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * segment of the base URL, unlike the other two endpoints here.
     */
    @POST("/api/UsersManagement/SendPasswordResetRequest")
    suspend fun resetPassword(@Body body: String): Boolean

    @POST("api/UsersManagement/CheckAppAvailability")
    suspend fun getShopStatus(@Body body: ShopStatusBody): ShopStatus
}
