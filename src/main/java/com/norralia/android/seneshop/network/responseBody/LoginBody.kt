/*
 * Login credentials; Gson sends the user name and password under the keys UserName and Password.
 */
package com.norralia.android.seneshop.network.responseBody

import com.google.gson.annotations.SerializedName

data class LoginBody(
        @SerializedName("UserName")
        val userName: String,
        @SerializedName("Password")
        val password: String
)
