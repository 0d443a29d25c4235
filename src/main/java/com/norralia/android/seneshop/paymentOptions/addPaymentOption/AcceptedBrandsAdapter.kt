/*
 * Shows the logos of the accepted card brands in a RecyclerView. Each row inflates a cell, keeps
 * its logo ImageView in the holder, and on bind loads a PNG built from the brand's logo name with
 * Coil.
 */
package com.norralia.android.seneshop.paymentOptions.addPaymentOption

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.shoppingCart.AcceptedBrand

class AcceptedBrandsAdapter : RecyclerView.Adapter<AcceptedBrandsAdapter.AcceptedBrandsViewHolder>() {

    /**
     * Only the list reference is read, once, when the adapter is built, so reassigning
     * SeneCart.acceptedBrands later does not reach this adapter.
     */
    private val acceptedBrands: List<AcceptedBrand> = SeneCart.acceptedBrands

    class AcceptedBrandsViewHolder(view: View, val logoImg: ImageView) :
        RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AcceptedBrandsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        /**
         * Passing false leaves attaching the row to RecyclerView.
         */
        val view = inflater.inflate(R.layout.cell_accepted_brand, parent, false)

        /**
         * The ImageView is looked up once per holder, so binding does not repeat findViewById.
         */
        val logoImg = view.findViewById<ImageView>(R.id.cell_accepted_brand_logoImg)

        return AcceptedBrandsViewHolder(view, logoImg)
    }

    override fun getItemCount(): Int {
        return acceptedBrands.size
    }

    override fun onBindViewHolder(holder: AcceptedBrandsViewHolder, position: Int) {
        val cardBrand: AcceptedBrand = acceptedBrands[position]

        var cardBrandURL: String =
            "https://orders.example/dist/assets/images/logos/mobile/{logo}.png"
        // A logo of "visa" gives ".../logos/mobile/visa.png".
        cardBrandURL = cardBrandURL.replace("{logo}", cardBrand.logo)
        holder.logoImg.load(cardBrandURL) {
            // Coil shows this drawable while the logo is loading.
            placeholder(R.drawable.image_not_available)
        }
    }
}
