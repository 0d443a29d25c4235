/*
 * When it is created, it reads the distributor's country code from SeneCart and passes the
 * matching country name and language list to the view once. It keeps no state afterward.
 */
package com.norralia.android.seneshop.localization

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.utilities.LocalizationUtil

class LocalizationPresenter(view: LocalizationView) {

    init {
        SeneCart.distributor.let { distributor ->
            view.setCountryName(LocalizationUtil.getCountryName(distributor.countryCode))
            view.setLanguageList(LocalizationUtil.getLanguageList(distributor.countryCode))
        }
    }
}
