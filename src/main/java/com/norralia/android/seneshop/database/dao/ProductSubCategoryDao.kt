/*
 * Room DAO for product_sub_category rows, read by their own id or by the categoryId that links
 * each to a parent category.
 */
package com.norralia.android.seneshop.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norralia.android.seneshop.models.database.ProductSubCategory

@Dao
interface ProductSubCategoryDao {

    @Query("SELECT * FROM product_sub_category")
    fun getAllSubCategories(): List<ProductSubCategory>

    @Query("SELECT * FROM product_sub_category WHERE id = :id")
    fun getSubCategoryById(id: Int): ProductSubCategory

    /**
     * Counts rows with this id so callers can confirm one exists before getSubCategoryById, whose
     * return type is non-null.
     */
    @Query("SELECT count(*) FROM product_sub_category WHERE id = :id")
    fun getSubCategoryByIdCount(id: Int): Int

    /**
     * An unknown categoryId gives an empty list.
     */
    @Query("SELECT * FROM product_sub_category WHERE categoryId = :categoryId")
    fun getSubCategoriesByCategoryId(categoryId: Int): List<ProductSubCategory>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(productSubCategory: ProductSubCategory?)

    @Delete
    fun delete(productSubCategory: ProductSubCategory?)

    @Query("DELETE FROM product_sub_category")
    fun clear()
}
