/*
 * Lists the user's saved cards, checks the one whose vault id matches the cart's first card
 * payment, and lets each row be picked, deleted or edited. Picking a row puts that card into the
 * shared SeneCart cart and asks CartInteractor to validate the cart. Only after validation
 * succeeds does the check mark move; on failure the cart's earlier cards are restored. Deleting
 * replaces SeneCart.paymentCards with the list the server returns, empties the cart's card
 * payments and reports through the callback, which also drives the spinner around each request.
 * Rows come from setPaymentOptions or updatePaymentOptions, and until one is called the list is
 * empty.
 */
package com.norralia.android.seneshop.paymentOptions

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.LoadRequestBuilder
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Takes a callback that shows and hides the spinner, hears about deletions and handles edit taps
 * for a given row.
 */
class PaymentOptionsAdapter(private val callback: PaymentOptionChangedCallback) :
    RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder>() {

    private val TAG: String? = PaymentOptionsAdapter::class.java.simpleName
    /**
     * Starts empty, so no rows appear until a list is supplied.
     */
    private var paymentOptions: List<CreditCartPayment> = ArrayList<CreditCartPayment>()
    /**
     * Index of the checked row, or -1 when none is checked. It is found against
     * SeneCart.paymentCards, so it lines up with the rows while they are that same list.
     */
    var selectedPosition: Int = -1

    init {
        notifyDataSetChanged()

        // check to see which card should be currently selected
        val paymentCards = SeneCart.paymentCards
        val shoppingCart: ShoppingCart = SeneCart.shoppingCart
        val paymentCardsUsed: List<CreditCartPayment> = shoppingCart.creditCardPayments
        if (paymentCardsUsed.isEmpty()) {
            selectedPosition = -1
        } else {
            // Only the first card payment in the cart is matched. For example, cards with vault
            // ids A, B and C and a cart paying with B give position 1.
            val paymentCardsUsedId = paymentCardsUsed[0].vaultId
            val paymentCardsSize: Int = paymentCards.size
            // With several matches the last index wins; with none the position stays -1.
            for (i in 0 until paymentCardsSize) {
                if (paymentCards[i].vaultId == paymentCardsUsedId) {
                    selectedPosition = i
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.cell_payment_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val payment: CreditCartPayment = paymentOptions[position]
        val itemView: View = holder.itemView
        val context: Context = itemView.getContext()
        val cardType: String = payment.cardType
        val endingIn: String = context.getString(R.string.ending_in)
        // Shows the last four characters, e.g. 4111111111111111 gives 1111; a number shorter than
        // four characters makes substring throw.
        val lastFour: String =
            payment.creditCardNumber.substring(payment.creditCardNumber.length - 4)
        val title = "$cardType $endingIn $lastFour"

        itemView.findViewById<TextView>(R.id.cell_payment_option_txtPaymentOptionTitle)
            .setText(title)

        val billingAddress = payment.billingAddress
        itemView.findViewById<TextView>(R.id.cell_payment_option_txtPaymentOptionName)
            .setText(payment.firstName + " " + payment.lastName)
        itemView.findViewById<TextView>(R.id.cell_payment_option_txtPaymentOptionStreet)
            .setText(billingAddress.addressLine1)
        itemView.findViewById<TextView>(R.id.cell_payment_option_txtPaymentOptionCity)
            .setText(billingAddress.locality)
        val stateZip = billingAddress.region + ", " + billingAddress.postalCode
        itemView.findViewById<TextView>(R.id.cell_payment_option_txtPaymentOptionStateZip)
            .setText(stateZip)

        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is checked.
        itemView.findViewById<ImageView>(R.id.cell_payment_option_imgSelectedOption)
            .setVisibility(
                if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
            )

        // The card is set to pay whatever the cart still owes after SeneCash; e.g. a remaining
        // balance of 50.00 with 10.00 SeneCash entered charges 40.00.
        itemView.setOnClickListener { v: View? ->
            payment.amount = (
                SeneCart.shoppingCart.remainingBalance
                    .subtract(SeneCart.seneCashEntered)
            )
            // The card goes into the cart before validation so the validation request carries it;
            // a failed validation puts the cart's earlier card back.
            val previousPayments = SeneCart.shoppingCart.creditCardPayments.toList()
            SeneCart.shoppingCart.setPaymentCard(payment)
            callback.showSpinner()
            // Runs on the main thread, so the adapter and views can be touched once the suspending
            // validation returns.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    CartInteractor.validateShoppingCart(SeneCart.shoppingCart)

                    selectedPosition = position
                    notifyDataSetChanged()
                    callback.hideSpinner()
                } catch (error: Exception) {
                    Log.e(TAG, "[validateShoppingCart] onError error=" + error.localizedMessage)
                    SeneCart.shoppingCart.creditCardPayments.apply { clear(); addAll(previousPayments) }
                    Util.showNetworkErrorMessage(context, error)
                    callback.hideSpinner()
                }
            }
        }

        itemView.findViewById<TextView>(R.id.cell_payment_option_txtDeletePaymentOption)
            .setOnClickListener { v: View? ->
                Util.showDialogOKCancel(
                    context,
                    context.getString(R.string.are_you_sure),
                    context.getString(R.string.card_will_be_removed),
                    {
                        // Runs only after the user confirms the dialog; the cancel action does
                        // nothing.
                        callback.showSpinner()
                        GlobalScope.launch(Dispatchers.Main) {
                            try {
                                val paymentId = payment.paymentId
                                val creditCardViewModels = CartInteractor.deletePaymentCard(
                                    paymentId
                                )
                                // The server's returned card list becomes the shared list. The
                                // cart's card payments are cleared and the check mark dropped,
                                // because the removed card could be the one paying.
                                SeneCart.paymentCards = creditCardViewModels.toMutableList()
                                SeneCart.shoppingCart.creditCardPayments.clear()
                                selectedPosition = -1
                                // The adapter does not refresh its own rows here and leaves that
                                // to the callback.
                                callback.onUpdated()
                                callback.hideSpinner()
                            } catch (error: java.lang.Exception) {
                                Log.e(TAG, "[deletePaymentCard] onError error=" + error.localizedMessage)
                                Util.showNetworkErrorMessage(context, error)
                                callback.hideSpinner()
                            }
                        }
                    },
                    {}
                )
            }

        // Passes the row and whether it is the checked one.
        itemView.findViewById<TextView>(R.id.cell_payment_option_txtEditPaymentOption)
            .setOnClickListener { v: View? ->
                callback.editPaymentOption(
                    position,
                    selectedPosition == position
                )
            }

        // Load credit card brand logo
        val imgBrandLogo = itemView.findViewById<ImageView>(R.id.cell_payment_option_imgBrandLogo)
        // The card type fills the {logo} slot, so a card type of Visa asks for Visa.png.
        val imgLogoUrl =
            "https://shop.example/dist/assets/images/logos/mobile/{logo}.png".replace(
                "{logo}", payment.cardType
            )

        val imageLoader = Coil.loader()
        val request = LoadRequestBuilder(imgBrandLogo.context, imageLoader.defaults)
            .data(imgLogoUrl)
            .target(imgBrandLogo).placeholder(R.drawable.image_not_available).build()
        imageLoader.load(request)
    }

    override fun getItemCount(): Int {
        return paymentOptions.size
    }

    /**
     * Replaces the rows with the given list without touching selectedPosition.
     */
    fun setPaymentOptions(paymentOptions: List<CreditCartPayment>) {
        this.paymentOptions = paymentOptions
        notifyDataSetChanged()
    }

    /**
     * Replaces the rows with the shared SeneCart.paymentCards list, the same list selectedPosition
     * was matched against.
     */
    fun updatePaymentOptions() {
        // add any payment cards that may be new
        paymentOptions = SeneCart.paymentCards

        notifyDataSetChanged()
    }

    /**
     * Implemented by the screen hosting the list; LoadingView supplies the spinner calls used
     * around each request.
     */
    interface PaymentOptionChangedCallback : LoadingView {
        fun onUpdated()

        fun editPaymentOption(position: Int, isSelected: Boolean)
    }

    class ViewHolder(paymentOptionView: View) :
        RecyclerView.ViewHolder(paymentOptionView)
}
