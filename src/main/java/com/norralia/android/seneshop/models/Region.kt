/*
 * Pairs a region's code with its display name as plain value data.
 */
package com.norralia.android.seneshop.models

data class Region(val code: String, val name: String)
