/*
 * Shows modal alert dialogs on the given Context: a plain error, an error built from a network
 * failure, and confirmations that run caller actions. Each builds the dialog and shows it at once.
 * The network variant turns the failure into a message and, for an expired session, logs the user
 * out after OK is pressed.
 */
package com.norralia.android.seneshop.utilities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.login.LoginActivity
import retrofit2.HttpException
import java.net.SocketTimeoutException

fun Util.Companion.showErrorMessage(mContext: Context, message: String) {
    val builder = AlertDialog.Builder(mContext).apply {
        setTitle(mContext.getString(R.string.error))
        setMessage(message)
        setPositiveButton(mContext.getString(R.string.ok)) { _, _ -> }
    }
    builder.create().show()
}

fun Util.Companion.showNetworkErrorMessage(mContext: Context, it: Throwable) {
    val message: String?
    var kickToLogin = false
    when (it) {
        is HttpException -> {

            // HTTP 401 means the session expired, so this branch shows that message and arms the
            // logout; any other status shows the exception's own text.
            if (it.code() == 401) {
                kickToLogin = true
                message = mContext.getString(R.string.session_expired)
            } else {
                message = it.localizedMessage
            }
        }
        is SocketTimeoutException -> {
            message = mContext.getString(R.string.connection_timed_out)
        }
        else -> {
            message = it.localizedMessage
        }
    }


    val builder = AlertDialog.Builder(mContext).apply {
        setTitle(mContext.getString(R.string.error))
        setMessage(message)
        // Logout runs only from OK; closing the dialog with back or an outside touch leaves the
        // session data in place.
        setPositiveButton(mContext.getString(R.string.ok)) { _, _ ->

            if (kickToLogin) {
                // The database is cleared off the main thread, and the login screen starts only
                // after that, in a new task that replaces the back stack.
                Thread {
                    SeneCart.database.clearDatabase()
                    val intent = Intent(mContext, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    mContext.startActivity(intent)
                }.start()
            }
        }
    }
    builder.create().show()
}

fun Util.Companion.showDialogOk(mContext: Context, title: String, message: String, OKAction: () -> Unit){
    val builder = AlertDialog.Builder(mContext).apply {
        setTitle(title)
        setMessage(message)
        // The dialog is not cancelable, so it closes only through OK, and OKAction always runs.
        setCancelable(false)
        setPositiveButton(mContext.getString(R.string.ok)) { _, _ ->
            OKAction.invoke()
        }
    }
    builder.create().show()
}

fun Util.Companion.showDialogOKCancel(
    mContext: Context,
    title: String,
    message: String,
    OKAction: () -> Unit,
    CancelAction: () -> Unit
) {
    val builder = AlertDialog.Builder(mContext).apply {
        setTitle(title)
        setMessage(message)
        setPositiveButton(mContext.getString(R.string.ok)) { _, _ ->
            OKAction.invoke()
        }
        setNegativeButton(mContext.getString(R.string.cancel)) { _, _ ->
            CancelAction.invoke()
        }
        // Back and outside touches are ignored, so exactly one of the two actions runs.
        setCancelable(false)
    }
   
    builder.create().show()
}
