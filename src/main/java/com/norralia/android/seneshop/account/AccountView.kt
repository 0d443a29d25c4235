/*
 * Callbacks AccountPresenter uses to fill in distributor details and to log out.
 */
package com.norralia.android.seneshop.account

interface AccountView {
    fun setDistributorPhoto(imageUrl: String)
    fun setDistributorName(name: String)
    fun setDistributorId(id : String)
    fun logoutUser()
}
