/*
 * Room DAO for product_category rows addressed by integer id, with a single-row insert that
 * replaces on key conflict.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norralia.android.seneshop.models.database.ProductCategory

@Dao
interface ProductCategoryDao {

    @Query("SELECT * FROM product_category")
    fun getAllCategories(): List<ProductCategory>

    @Query("SELECT * FROM product_category WHERE id = :id")
    fun getCategoryById(id: Int): ProductCategory

    /**
     * Gives the number of rows with this id. Checking it before getCategoryById avoids asking for
     * an absent row, since that method's return type is non-null.
     */
    @Query("SELECT count(*) FROM product_category WHERE id = :id")
    fun getCategoryByIdCount(id: Int): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(category: ProductCategory?)

    @Delete
    fun delete(category: ProductCategory?)

    @Query("DELETE FROM product_category")
    fun clear()
}
