/*
 * Calls that show either a logo or a named section header.
 */
package com.norralia.android.seneshop.baseClasses

interface HeaderContentCallback {
    fun showLogo()
    fun showSectionHeader(name : String)
}
