/*
 * Lazily creates one Retrofit instance for the notify host, or the seneshop.server override, on
 * the default client, which sends no Authorization header. It returns a new SeneMobileApi proxy
 * from that instance on each read of seneMobileApi.
 */
package com.norralia.android.seneshop.network

import com.norralia.android.seneshop.network.api.SeneMobileApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SeneMobileClient {
    companion object {
        private var isInitialized = false

        private fun initSeneMobileClient() {
            seneMobileClient = Retrofit.Builder()
                .baseUrl(HttpClientBuilder.baseUrl("https://notify.shop.example/"))
                .client(HttpClientBuilder.getDefaultClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Reached only after the build succeeds, so the lateinit field is set whenever this
            // flag is true.
            isInitialized = true
        }

        private lateinit var seneMobileClient: Retrofit

        val seneMobileApi: SeneMobileApi get() {
            if (!isInitialized){
                initSeneMobileClient()
            }
            return seneMobileClient.create(SeneMobileApi::class.java)
        }
    }
}
