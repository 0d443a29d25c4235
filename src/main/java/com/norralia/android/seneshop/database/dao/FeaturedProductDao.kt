/*
 * Room DAO for featured_products rows, looked up by the product_itemNumber column and replaced in
 * bulk on insert.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norralia.android.seneshop.models.FeaturedProduct

@Dao
interface FeaturedProductDao {

    @Query("SELECT * FROM featured_products")
    fun getAllFeaturedProducts(): List<FeaturedProduct>

    @Query("SELECT * FROM featured_products where product_itemNumber = :id")
    fun getFeaturedProductByItemNumber(id: String?): FeaturedProduct

    /**
     * Callers can use this count to test for a row before calling getFeaturedProductByItemNumber,
     * whose return type is non-null. A null id matches no row and gives 0.
     */
    @Query("SELECT count(*) FROM featured_products where product_itemNumber = :id")
    fun getFeaturedProductByItemNumberCount(id: String?): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(featuredProducts: List<FeaturedProduct>?)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(featuredProduct: FeaturedProduct?)

    @Delete
    fun delete(featuredProduct: FeaturedProduct?)

    @Query("DELETE FROM featured_products")
    fun clear()
}
