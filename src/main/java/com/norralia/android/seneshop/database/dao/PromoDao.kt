/*
 * Room DAO for promos: it reads all, inserts a list while replacing rows with matching keys,
 * deletes one, or empties the table.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norralia.android.seneshop.models.database.Promo

@Dao
interface PromoDao {

    @Query("SELECT * FROM promos")
    fun getAllPromos(): List<Promo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(promo: List<Promo>?)

    @Delete
    fun delete(promo: Promo?)

    @Query("DELETE FROM promos")
    fun clear()
}
