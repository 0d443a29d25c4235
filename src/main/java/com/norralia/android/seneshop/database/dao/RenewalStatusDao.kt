package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norralia.android.seneshop.models.database.RenewalStatus

@Dao
interface RenewalStatusDao {

    /**
     * There is no WHERE clause, so if several rows exist Room returns the first; null when there
     * is none.
     */
    @Query("SELECT * FROM renewal_status")
    fun getRenewalStatus(): RenewalStatus?

    @Query("SELECT count(*) FROM renewal_status")
    fun getRenewalStatusCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(renewalStatus: RenewalStatus?)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(renewalStatus: RenewalStatus?)

    @Delete
    fun delete(renewalStatus: RenewalStatus?)

    @Query("DELETE FROM renewal_status")
    fun clear()
}
