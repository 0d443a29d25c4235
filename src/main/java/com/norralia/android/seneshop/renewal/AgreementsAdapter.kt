/*
 * Shows a list of Agreement rows in a RecyclerView. Each row shows the agreement name on a button
 * and its selected state on a switch. The owner passes a whole list to updateAgreements, which
 * replaces the stored list and redraws every row. A tap on a row's name button goes back through
 * the callback, along with the agreement and its position.
 */
package com.norralia.android.seneshop.renewal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.database.Agreement

class AgreementsAdapter(
        private val callback: AgreementClickCallback
) : RecyclerView.Adapter<AgreementsAdapter.ViewHolder>() {

    interface AgreementClickCallback {
        fun onAgreementClicked(agreement: Agreement, position: Int)
    }

    /**
     * Changes only through updateAgreements, so getItemCount and onBindViewHolder always read the
     * same list.
     */
    private val agreements: MutableList<Agreement> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgreementsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_agreement, parent, false)
        return AgreementsAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return agreements.size
    }

    override fun onBindViewHolder(holder: AgreementsAdapter.ViewHolder, position: Int) {

        val agreement = agreements[position]

        with (holder.itemView) {

            findViewById<Button>(R.id.cell_agreement_text).text = agreement.name
            findViewById<SwitchCompat>(R.id.cell_agreement_toggle).isChecked = agreement.isSelected

            // The listener is set again on every bind, replacing the one from a recycled row. A
            // tap therefore reports the agreement and position last bound to this holder.
            findViewById<Button>(R.id.cell_agreement_text).setOnClickListener {
                callback.onAgreementClicked(agreement, position)
            }
        }
    }

    fun updateAgreements(newAgreements: List<Agreement>) {
        agreements.clear()
        agreements.addAll(newAgreements)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
