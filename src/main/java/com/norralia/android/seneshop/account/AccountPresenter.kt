package com.norralia.android.seneshop.account

import com.norralia.android.seneshop.SeneCart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountPresenter(private val view: AccountView) {

    /**
     * Fills the view from the cached user and distributor as soon as the presenter is created.
     */
    init {
        SeneCart.user.apply {
            view.setDistributorPhoto(SeneCart.distributor.distributorImageUrl)
            view.setDistributorName(firstName)
            view.setDistributorId(id)
        }
    }

    fun onLogout() {
        // The database is cleared off the main thread, and logoutUser runs on the main thread only
        // after clearing returns.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { SeneCart.database.clearDatabase() }
            view.logoutUser()
        }
    }
}
