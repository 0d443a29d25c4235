/*
 * Holds one product record read from JSON, with its availability flags, category and brand ids,
 * price and weight, stock state, descriptive text and promotion limits. Jackson maps JSON keys to
 * the constructor parameters, and two keys that arrive in lowercase are bound by explicit names.
 * Only dropShipOutOfStockComments and otherComments are nullable, so every other field needs a
 * non-null value in the input.
 */
package com.norralia.android.seneshop.models

import com.fasterxml.jackson.annotation.JsonProperty

data class FeaturedProduct (val id: Int,
                            val isAvailableForCustomer: Boolean,
                            val category: Int,
                            val categoryID: Int,
                            val subCategoryID: Int,
                            val itemNumber: String,
                            val productName: String,
                            val shortProductName: String,
                            val pv: Double,
                            val productImage: String,
                            val discountApplies: Boolean,
                            val specialEventsOnly: Boolean,
                            val minRank: Int,
                            val isReturnable: Boolean,
                            val isAvailableForOrdering: Boolean,
                            val isAvailableForSeneSites: Boolean,
                            val itemTypeId: Int,
                            val startDate: String,
                            val brandId: Int,
                            val productTypeId: Int,
                            val weightOz: Double,
                            val productPrice: Double,
                            @param:JsonProperty(value = "istemporaryoutofstock")
                            val isTemporaryOutOfStock: Boolean,
                            val dropShipOutOfStock: Boolean,
                            val dropShipOutOfStockComments: String?,
                            @param:JsonProperty(value = "othercomments")
                            val otherComments: String?,
                            val isForSale: Boolean,
                            val limitTurnedOffSale: String,
                            val currencySymbols: String,
                            val productColorCode: Int,
                            val temporaryOutOfStockComments: String,
                            val details: String,
                            val ingredients: String,
                            val benefits: String,
                            val applicationTechniques: String,
                            val promotionId: Int,
                            val promotionItemType: Int,
                            val quantityLimit: Int,
                            val eventPickupOnly: Boolean)
