package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.EncryptionHandler
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.interactor.responder.LoginResponder
import com.norralia.android.seneshop.models.database.LoginData
import com.norralia.android.seneshop.network.LoginClient
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.network.responseBody.LoginBody
import com.norralia.android.seneshop.network.responseBody.ShopStatusBody
import com.norralia.android.seneshop.utilities.DateTimeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginInteractor(private val responder: LoginResponder) {

    private val database: CatalogDatabase = SeneCart.database
    private val loginApi = LoginClient.getLoginApi()
    private val seneApi = SeneClient.seneApi

    /**
     * Checks if login is required by querying the Login and Renewal Room tables. Login is required if
     * there is no Login data, the distributor needs to renew or the current time exceeds the
     * expiration time for the login. Otherwise, the SeneCart DistId is set to the database Login DistId
     * and login is not required. The result is passed to the responder.
     */

    suspend fun checkLoginRequired() {

        val loginRequired = withContext(Dispatchers.IO) {

            val loginData: List<LoginData> = database.loginDao().getLoginData()
            val renewalCount = database.renewalDao().getRenewalStatusCount()

            val needsRenewal: Boolean =
                if (renewalCount == 0) {
                    false
                } else {
                    database.renewalDao().getRenewalStatus()!!.needsToRenew
                }

            if (loginData.isEmpty()
                || needsRenewal
                || DateTimeUtil.getCurrentTimeInMilli() >= loginData[0].expirationDateTime
            ) {
                true
            } else {
                // The distributor ID is restored only when the stored login is still valid.
                SeneCart.distId = loginData[0].distId
                false
            }
        }

        responder.isLoginRequired(loginRequired)
    }

    /**
     * Checks if the shop is active. If the shop is not active, its error message is shown, otherwise,
     * the user is logged in.
     * @param id User ID
     * @param pwd User password
     */

    suspend fun login(id: String, pwd: String) {

        val shopStatus = withContext(Dispatchers.IO) {
            loginApi.getShopStatus(ShopStatusBody())
        }

        if (shopStatus.isActive) {
            val loggedIn = loginUser(id, pwd)

            // Device registration, the distributor and promos load only after a successful login,
            // once the distributor ID is set.
            if (loggedIn) {
                getDistributor()
                responder.registerDevice()
                // getDistributor must finish first, because it sets the current country that the
                // promo request reads.
                getPromos()

                responder.login()
            }
        } else {
            responder.showErrorMessage(shopStatus.errorMessage)
        }
    }

    suspend fun checkRenewalStatus() {
        val renewalStatus = withContext(Dispatchers.IO) {
            seneApi.checkRenewalStatus(SeneCart.distId)
        }

        if(!renewalStatus.needsToRenew) {
            responder.goToStore()
        } else {
            // The status is stored only when renewal is needed, so checkLoginRequired can see it
            // later.
            withContext(Dispatchers.IO) {
                database.renewalDao().insert(renewalStatus)
                if (renewalStatus.agreements != null) {
                    database.agreementDao().insert(renewalStatus.agreements!!)
                }
            }
            responder.goToRenewal()
        }
    }

    /**
     * Logs in the user and stores the login data with the encrypted password. Returns true if there
     * is no error generated when calling loginApi.login. If an error occurs, the error is alerted to
     * the user and false is returned.
     * @param id User ID
     * @param pwd Entered user password
     */

    suspend fun loginUser(id: String, pwd: String): Boolean {
        return withContext(Dispatchers.IO) {

            val data = loginApi.login(LoginBody(id, pwd))

            if (data.error == null) {

                // The plain password goes only to the login request. The stored row and the saved
                // preference get the encrypted form.
                val encryptedPwd: String = EncryptionHandler.encryptPassword(pwd)
                data.password = encryptedPwd
                // expiresIn is treated as seconds. Converting it to Long before multiplying keeps
                // large values from overflowing Int. For example, expiresIn 3600 gives an expiry
                // 3,600,000 ms after now.
                data.expirationDateTime =
                    DateTimeUtil.getCurrentTimeInMilli() + data.expiresIn.toLong() * 1000

                SeneCart.database.loginDao().insert(data)
                SeneCart.distId = data.distId

                responder.saveToPreference(id, encryptedPwd)
                true
            } else {
                // This block runs on IO, so the error message is switched to Main before it
                // reaches the responder.
                withContext(Dispatchers.Main) {
                    responder.showErrorMessage(data.error)
                }
                false
            }
        }
    }

    suspend fun getDistributor() {
        withContext(Dispatchers.IO) {
            val dist = seneApi.getDistributor()
            SeneCart.distributor = dist
            SeneCart.currentCountry = dist.countryCode
        }
    }

    suspend fun getPromos() {
        withContext(Dispatchers.IO) {
            val promos = seneApi.getPromos(SeneCart.currentCountry)
            SeneCart.database.promoDao().insert(promos)
        }
    }

}
