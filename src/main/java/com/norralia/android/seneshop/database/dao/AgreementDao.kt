/*
 * Room DAO for the agreements table: it reads all rows, bulk-inserts while overwriting rows with a
 * matching key, updates or deletes single rows by primary key, or empties the table.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norralia.android.seneshop.models.database.Agreement

@Dao
interface AgreementDao {

    @Query("SELECT * FROM agreements")
    fun getAgreements(): List<Agreement>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(agreements: List<Agreement>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(agreement: Agreement?)

    @Delete
    fun delete(agreement: Agreement?)

    @Query("DELETE FROM agreements")
    fun clear()
}
