/*
 * Lazily creates one Retrofit instance for the cache host, or the seneshop.server override, on the
 * default client, without an Authorization header. It returns a new ShopCacheApi proxy from that
 * instance on each getCacheApi call.
 */
package com.norralia.android.seneshop.network

import com.norralia.android.seneshop.network.api.ShopCacheApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ShopCacheClient {
    companion object{
        private var isInitialized = false

        private fun initShopCacheClient(){
            cacheClient = Retrofit.Builder()
                .baseUrl(HttpClientBuilder.baseUrl("https://cache.shop.example/"))
                .client(HttpClientBuilder.getDefaultClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            isInitialized = true
        }

        /**
         * Read only after the isInitialized check, because reading it before the build would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var cacheClient: Retrofit

        fun getCacheApi(): ShopCacheApi {
            if(!isInitialized){
                initShopCacheClient()
            }

            return cacheClient.create(ShopCacheApi::class.java)
        }
    }
}
