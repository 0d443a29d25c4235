/*
 * Room DAO for new_in_stock rows keyed by item number, with the same set of queries as the
 * back-in-stock DAO.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norralia.android.seneshop.models.database.NewProductInStock

@Dao
interface NewProductInStockDao {

    @Query("SELECT * FROM new_in_stock")
    fun getAll() : List<NewProductInStock>

    @Query("SELECT count(*) from new_in_stock WHERE itemNumber = :sku")
    fun getProductCount(sku: String) : Int

    @Query("SELECT * from new_in_stock WHERE itemNumber = :sku")
    fun getNewProductInStock(sku: String) : NewProductInStock

    /**
     * IGNORE leaves an already stored product untouched, so inserting it again keeps its
     * hasBeenViewed flag.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(products: List<NewProductInStock>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(product: NewProductInStock)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(product: NewProductInStock)

    @Delete
    fun delete(product: NewProductInStock)

    /**
     * The filter treats hasBeenViewed as an integer flag where 0 means not viewed; the result is
     * the number of such rows.
     */
    @Query("SELECT count(*) from new_in_stock WHERE hasBeenViewed = 0")
    fun getNotViewedCount(): Int

    @Query("DELETE FROM new_in_stock")
    fun clear()
}
