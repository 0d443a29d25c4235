package com.norralia.android.seneshop.models.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LoginData(
    @PrimaryKey(autoGenerate = true)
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
    val tokenValue: String
        get() = "$tokenType $accessToken"
}
