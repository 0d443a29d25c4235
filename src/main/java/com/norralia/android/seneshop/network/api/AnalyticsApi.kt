/*
 * Declares Retrofit suspend calls for fetching a pass key, checking the app version and uploading
 * device info. Each posts its body object as the request and returns the converted response model,
 * or throws when the HTTP status is not successful.
 */
package com.norralia.android.seneshop.network.api

import com.norralia.android.seneshop.models.CheckApiVersionResponse
import com.norralia.android.seneshop.models.DeviceInfoResponse
import com.norralia.android.seneshop.models.PassKeyResponse
import com.norralia.android.seneshop.network.responseBody.CheckApiVersionBody
import com.norralia.android.seneshop.network.responseBody.DeviceInfoBody
import com.norralia.android.seneshop.network.responseBody.PassKeyBody
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {
    @POST("api/getPassKey")
    suspend fun getPassKey(@Body body: PassKeyBody): PassKeyResponse

    /**
     * The Kotlin name says Api while the posted path says App; callers use checkApiVersion.
     */
    @POST("api/checkAppVersion")
    suspend fun checkApiVersion(@Body body: CheckApiVersionBody): CheckApiVersionResponse

    @POST("api/updateMobileDevices")
    suspend fun sendDeviceInfo(@Body body: DeviceInfoBody): DeviceInfoResponse
}
