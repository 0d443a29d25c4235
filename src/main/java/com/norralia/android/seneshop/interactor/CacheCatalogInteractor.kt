package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.network.ShopCacheClient
import com.norralia.android.seneshop.network.api.SeneApi
import com.norralia.android.seneshop.network.api.ShopCacheApi

class CacheCatalogInteractor {

    companion object {
        /**
         * Companion values are set once, on first use of the companion, so SeneCart.database and
         * the clients must be ready by then; all instances share them.
         */
        private val database: CatalogDatabase = SeneCart.database
        private val productApi: SeneApi = SeneClient.seneApi
        private val cacheApi: ShopCacheApi = ShopCacheClient.getCacheApi()

        suspend fun updateCategories() {

        }

        suspend fun updateProducts(lastChangedDateTimeUTC: String?) {

        }
    }
}
