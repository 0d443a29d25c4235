/*
 * Declares the screen operations MainPresenter drives: cart and notification badges, toast
 * messages, setup completion and logout after a failed session start.
 */
package com.norralia.android.seneshop.main

import com.norralia.android.seneshop.baseClasses.LoadingView

interface MainView: LoadingView {
    fun setBagCounter(counter: String)
    fun showCartBadge()
    fun hideCartBadge()
    fun showNotificationBadge(productCount: Int)
    fun hideNotificationBadge()

    fun finishedSetup()

    fun showToastMessage(message: String)

    fun logoutOnError(error: Throwable)
}
