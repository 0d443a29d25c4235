/*
 * Shows a title-less dialog that lists optional promotions, lets the user pick one and reports the
 * outcome through two callback interfaces. The description text comes from the first promotion, so
 * the list must not be empty. The adapter's click lambda stores the pick in a local variable that
 * the Claim button reads. Both Claim and Remind dismiss the dialog afterwards.
 */
package com.norralia.android.seneshop.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.shoppingCart.OptionalPromotion
import com.norralia.android.seneshop.shoppingBag.adapter.OptionalPromotionAdapter

class RedeemRewardDialog(
    context: Context,
    private val optionalPromotions: List<OptionalPromotion>,
    private val itemNumber: String,
    private val promoId: Int,
    private val promoSelectedCallback: PromoSelectedCallback,
    private val remindLaterCallback: RemindLaterCallback
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_redeem_reward)

        // Clears the window background so that only the layout's own drawable shows behind the
        // content.
        window!!.decorView.setBackgroundResource(android.R.color.transparent)
        findViewById<TextView>(R.id.dialog_redeem_reward_description).text =
            optionalPromotions[0].description

        // Stays null until the adapter reports a tap, so pressing Claim with nothing selected only
        // dismisses the dialog and never calls promoSelected.
        var selectedPromoItem: OptionalPromotion? = null

        findViewById<RecyclerView>(R.id.dialog_redeem_reward_promotionList).adapter =
            OptionalPromotionAdapter(optionalPromotions, itemNumber) {
                selectedPromoItem = it
            }

        findViewById<RecyclerView>(R.id.dialog_redeem_reward_promotionList).layoutManager =
            LinearLayoutManager(context)

        findViewById<TextView>(R.id.dialog_redeem_reward_btnClaim).setOnClickListener {
            selectedPromoItem?.let {
                // The promoId passed back is the one given to the constructor, not a value read
                // from the selected item.
                promoSelectedCallback.promoSelected(
                    it,
                    promoId
                )
            }
            dismiss()
        }

        findViewById<TextView>(R.id.dialog_redeem_reward_btnRemind).setOnClickListener {
            remindLaterCallback.remindMe()
            dismiss()
        }
    }

    interface PromoSelectedCallback {
        fun promoSelected(selectedPromoItem: OptionalPromotion, promoId: Int)
    }

    interface RemindLaterCallback {
        fun remindMe()
    }

}
