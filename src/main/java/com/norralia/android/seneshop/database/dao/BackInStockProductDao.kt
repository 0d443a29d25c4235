/*
 * Room DAO for back_in_stock rows keyed by item number, including a count of rows not yet viewed.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norralia.android.seneshop.models.database.BackInStockProduct

@Dao
interface BackInStockProductDao {

    @Query("SELECT * FROM back_in_stock")
    fun getAll() : List<BackInStockProduct>

    /**
     * Returns zero or more. Check it before getBackInStockProduct, whose non-null return type
     * assumes a matching row exists.
     */
    @Query("SELECT count(*) from back_in_stock WHERE itemNumber = :sku")
    fun getProductCount(sku: String) : Int

    @Query("SELECT * from back_in_stock WHERE itemNumber = :sku")
    fun getBackInStockProduct(sku: String) : BackInStockProduct

    /**
     * IGNORE skips any product whose row would clash with an existing key. The stored row,
     * including its hasBeenViewed value, stays as it was.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(products: List<BackInStockProduct>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(product: BackInStockProduct)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(product: BackInStockProduct)

    @Delete
    fun delete(product: BackInStockProduct)

    @Query("SELECT count(*) from back_in_stock WHERE hasBeenViewed = 0")
    fun getNotViewedCount(): Int

    @Query("DELETE FROM back_in_stock")
    fun clear()
}
