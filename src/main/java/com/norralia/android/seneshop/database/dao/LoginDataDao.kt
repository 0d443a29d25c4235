/*
 * Room DAO for login_data: it reads all rows as a list, inserts one row while replacing any with
 * the same key, deletes one, or clears them all.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norralia.android.seneshop.models.database.LoginData

@Dao
interface LoginDataDao {

    @Query("SELECT * FROM login_data")
    fun getLoginData(): List<LoginData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(loginData: LoginData?)

    @Delete
    fun delete(loginData: LoginData?)

    @Query("DELETE FROM login_data")
    fun clear()
}
