/*
 * Lazily builds one Retrofit instance for the notify host, or the seneshop.server override. It
 * uses the default client, so requests carry no Authorization header. It hands out AnalyticsApi
 * proxies from that instance.
 */
package com.norralia.android.seneshop.network

import com.norralia.android.seneshop.network.api.AnalyticsApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AnalyticsClient{
    companion object {
        private var isInitialized = false

        private fun initAnalyticsClient() {
            analyticsClient = Retrofit.Builder()
                .baseUrl(HttpClientBuilder.baseUrl("https://notify.shop.example/"))
                .client(HttpClientBuilder.getDefaultClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Set only after build succeeds, so if building throws, the flag stays false and the
            // next read retries.
            isInitialized = true
        }

        private lateinit var analyticsClient: Retrofit

        /**
         * Every read returns a fresh proxy from the shared Retrofit instance.
         */
        val analyticsApi: AnalyticsApi get() {
            if (!isInitialized) {
                initAnalyticsClient()
            }
            return analyticsClient.create(AnalyticsApi::class.java)
        }
    }
}
