/*
 * Room DAO for the products table, queried by item number, by category, by category plus
 * sub-category, or by a title substring.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.norralia.android.seneshop.models.database.Product

@Dao
interface ProductDao {

    @Query("SELECT * FROM products")
    fun getAllProducts(): List<Product>

    /**
     * A null id compares as SQL NULL and matches nothing. No match returns null.
     */
    @Query("SELECT * FROM products WHERE itemNum = :id")
    fun getProductByItemNumber(id: String?): Product?

    @Query("SELECT * FROM products WHERE productCategoryId = :categoryId")
    fun getProductsByCategoryId(categoryId: Int): List<Product>

    /**
     * Both ids must match, so a product in the right category but another sub-category is left
     * out.
     */
    @Query("SELECT * FROM products WHERE productCategoryId = :categoryId AND productSubCategoryId = :subCategoryId")
    fun getProductsByCategoryAndSubCategoryIds(categoryId: Int, subCategoryId: Int): List<Product>

    /**
     * The % on both sides finds the text anywhere in the title, e.g. "tea" matches "Green Tea Set"
     * because SQLite LIKE ignores ASCII case. An empty searchText returns every product with a
     * non-null title, and % or _ in the text act as wildcards.
     */
    @Query("SELECT * FROM products WHERE title LIKE '%' || :searchText || '%'")
    fun getProductsBySearch(searchText: String): List<Product>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(product: Product?)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(product: Product?)

    @Delete
    fun delete(product: Product?)

    @Query("DELETE FROM products")
    fun clear()

    @Query("SELECT count(*) FROM products where itemNum = :id")
    fun getProductByItemNumberCount(id: String?): Int
}
