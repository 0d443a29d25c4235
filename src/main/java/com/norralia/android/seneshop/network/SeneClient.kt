/*
 * Lazily creates one Retrofit instance for the orders host on the authorized client and serves
 * SeneApi proxies from it. Every SeneApi request therefore carries the first stored login token as
 * its Authorization header.
 */
package com.norralia.android.seneshop.network

import com.norralia.android.seneshop.network.api.SeneApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SeneClient {
    companion object {

        private var isInitialized = false

        private fun initSeneClient() {
            seneClient = Retrofit.Builder()
                .baseUrl(HttpClientBuilder.baseUrl("https://orders.shop.example/"))
                .client(HttpClientBuilder.getAuthorizedClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            isInitialized = true
        }

        private lateinit var seneClient: Retrofit

        /**
         * The token is read on each request, not here, so a login stored after first access still
         * applies.
         */
        val seneApi: SeneApi get() {
            if (!isInitialized) {
                initSeneClient()
            }
            return seneClient.create(SeneApi::class.java)
        }
    }
}
