package com.norralia.android.seneshop.forgotPassword

import android.util.Log
import com.norralia.android.seneshop.network.LoginClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ForgotPasswordPresenter (val view: ForgotPasswordView) {

    val TAG = ForgotPasswordPresenter::class.java.simpleName

    fun submitClicked(email: String) {
        // Only an empty string is rejected here; whitespace-only input still goes to the server.
        if (email.isEmpty()) {
            view.showEmailAddressFieldError()
            return
        }

        // Runs on the main dispatcher so every view callback touches the UI on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val api = LoginClient.getLoginApi()
                val result = api.resetPassword(email)

                // A false result means the address was refused; thrown exceptions go to the
                // network-error path instead.
                if (result) {
                    view.showSuccessDialogMessage()
                } else {
                    view.showFailureDialogMessage()
                }
            } catch (e: Exception) {
                Log.e(TAG, "[resetPassword] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
            }
        }
    }
}
