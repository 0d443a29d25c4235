/*
 * Holds a stored login: the token parts, the account fields, and a mutable expiry and password.
 */
package com.norralia.android.seneshop.models.database

data class LoginData(
    val tableId: Int,
    val accessToken: String,
    val tokenType: String,
    val expiresIn: String,
    val country: String,
    val distId: String,
    val error: String?,
    var expirationDateTime: Long,
    var password: String
) {
    /**
     * A tokenType of "T" and an accessToken of "A" give "T A", with one space between them.
     */
    val tokenValue: String
        get() = "$tokenType $accessToken"
}
