/*
 * Lazily creates one Retrofit instance for the orders host, or the seneshop.server override, on
 * the default client. Login calls therefore go out without an Authorization header. Each
 * getLoginApi call creates a new LoginApi proxy from that instance.
 */
package com.norralia.android.seneshop.network

import com.norralia.android.seneshop.network.api.LoginApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginClient {
    companion object {
        private var isInitialized = false

        private fun initLoginClient() {
            loginClient = Retrofit.Builder()
                .baseUrl(HttpClientBuilder.baseUrl("https://orders.shop.example/"))
                .client(HttpClientBuilder.getDefaultClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Set only after a successful build, so a failed build is retried on the next call.
            isInitialized = true
        }

        private lateinit var loginClient: Retrofit

        fun getLoginApi(): LoginApi {
            if (!isInitialized) {
                initLoginClient()
            }
            return loginClient.create(LoginApi::class.java)
        }
    }
}
