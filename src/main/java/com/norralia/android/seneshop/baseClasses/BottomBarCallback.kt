/*
 * Two calls that show or hide a bottom bar.
 */
package com.norralia.android.seneshop.baseClasses

interface BottomBarCallback {
    fun showBottomBar()
    fun hideBottomBar()
}
