/*
 * Checks the email address, then runs the password-reset request in a coroutine and turns its
 * result into one view message: success, invalid address, or network error. The launched job is
 * kept so onDestroy can cancel it once the screen goes away.
 */
package com.norralia.android.seneshop.forgotPassword

import android.util.Log
import com.norralia.android.seneshop.network.LoginClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ForgotPasswordPresenter (val view: ForgotPasswordView) {

    val TAG = ForgotPasswordPresenter::class.java.simpleName
    private var job: Job? = null

    fun submitClicked(email: String) {
        // Only a zero-length string is rejected here; an address of only spaces is still sent.
        if (email.isEmpty()) {
            view.showEmailAddressFieldError()
            return
        }

        // The coroutine runs on the main dispatcher so every view call happens on the UI thread,
        // and GlobalScope doesn't end with the activity.
        job = GlobalScope.launch(Dispatchers.Main) {
            try {
                val api = LoginClient.getLoginApi()
                val result = api.resetPassword(email)

                // false means the server refused the address, which opens the dialog offering to
                // call instead.
                if (result) {
                    view.showSuccessDialogMessage()
                } else {
                    view.showFailureDialogMessage()
                }
            } catch (e: Exception) {
                Log.e(TAG, "[resetPassword] onError error=${e.localizedMessage}")
                // A request cancelled because the screen closed shows nothing.
                if (e !is CancellationException) view.showNetworkErrorMessage(e)
            }
        }
    }

    /**
     * The screen is gone: its request stops, so no answer reaches the destroyed activity.
     */
    fun onDestroy() {
        job?.cancel()
    }
}
