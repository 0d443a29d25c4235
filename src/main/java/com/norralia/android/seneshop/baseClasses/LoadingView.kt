/*
 * Calls that show and hide a loading spinner.
 */
package com.norralia.android.seneshop.baseClasses

interface LoadingView {
    fun showSpinner()
    fun hideSpinner()
}
