/*
 * Holds the callbacks the presenter drives, plus customerPickup, which supplies the localized name
 * used to recognise the pickup option.
 */
package com.norralia.android.seneshop.shippingOptions

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.ShippingOption

interface ShippingOptionsView: LoadingView {
    fun populateOptions(options: List<ShippingOption>)
    fun onFinish()
    fun showNetworkErrorMessage(error: Throwable)
    fun customerPickup(): String
}
