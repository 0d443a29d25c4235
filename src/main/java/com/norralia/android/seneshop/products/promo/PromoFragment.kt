/*
 * Shows one promo banner, loaded from the promo's src with a placeholder image. On a tap, it looks
 * up the product whose item number equals the promo's link and passes it to the hosting context's
 * PromoCallback. The promo arrives in the arguments Bundle built by newInstance and is read in
 * onAttach. Because onAttach runs before onCreateView, promoProduct is set by the time the banner
 * loads.
 */
package com.norralia.android.seneshop.products.promo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import coil.api.load
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.Promo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class PromoFragment : Fragment() {

    private var promoProduct: Promo? = null

    private var callback: PromoCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_promo, container, false)

        view.findViewById<ImageView>(R.id.fragment_promo_imageBanner).load(promoProduct!!.src) {
            placeholder(R.drawable.image_not_available)
        }

        view.findViewById<ImageView>(R.id.fragment_promo_imageBanner).setOnClickListener {
            // runBlocking holds the main thread until the IO lookup returns. If no product matches
            // the link, the tap does nothing.
            runBlocking{
                val product = withContext(Dispatchers.IO){
                    if(SeneCart.database.productDao().getProductByItemNumberCount(promoProduct!!.link) > 0) {
                        SeneCart.database.productDao().getProductByItemNumber(promoProduct!!.link)
                    }else{
                        null
                    }
                }

                if(product != null){
                    callback!!.onPromoSelected(product)
                }
            }
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement PromoCallback throws at once, not later on a
        // tap.
        callback = context as? PromoCallback
                ?: throw ClassCastException("$context must implement all callbacks")

        arguments?.apply {
            getParcelable<Promo>(PROMO)?.let { promoProduct = it }
        }
    }

    interface PromoCallback {
        fun onPromoSelected(product: Product)
    }

    companion object {
        private const val PROMO = "promo"

        /**
         * Storing the promo in arguments lets onAttach read it back again when the system
         * recreates the fragment.
         */
        fun newInstance(promo: Promo) =
                PromoFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(PROMO, promo)
                    }
                }
    }
}
