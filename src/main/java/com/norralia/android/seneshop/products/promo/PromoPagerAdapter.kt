/*
 * Feeds a pager one PromoFragment for each promo in the list given to updatePromos, with empty
 * page titles.
 */
package com.norralia.android.seneshop.products.promo

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.database.Promo

class PromoPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private var promoProducts: MutableList<Promo> = mutableListOf()

    override fun getItem(position: Int): Fragment {
        // Records the last page built, which the pager may have requested to preload a neighbour
        // rather than to show it.
        SeneCart.promoPosition = position
        return PromoFragment.newInstance(promoProducts[position])
    }

    override fun getPageTitle(position: Int) : CharSequence? {
        return ""
    }

    override fun getCount(): Int {
        return promoProducts.size
    }

    // Pages already built are rebuilt after updatePromos, so they show the new promos.
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    fun updatePromos(promos: MutableList<Promo>) {
        promoProducts = promos
        notifyDataSetChanged()
    }

    /**
     * Returning null saves no fragment state, so after a restore the pages are rebuilt from
     * promoProducts.
     */
    override fun saveState(): Parcelable? {
        return null
    }
}
