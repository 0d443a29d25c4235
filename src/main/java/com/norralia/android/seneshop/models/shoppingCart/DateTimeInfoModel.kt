/*
 * Declares an empty shopping-cart model class that carries no fields.
 */
package com.norralia.android.seneshop.models.shoppingCart

class DateTimeInfoModel
