/*
 * Shows a list of language names in a RecyclerView. The row at position 0 is drawn as the current
 * choice and the last row has no divider. Tapping any other row opens a coming-soon dialog. The
 * list starts empty, so nothing is shown until setLanguageList supplies data.
 */
package com.norralia.android.seneshop.localization

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOk

class LanguageListAdapter(private val callback: LanguageChangedCallback) :
    RecyclerView.Adapter<LanguageListAdapter.ViewHolder>() {
    /**
     * Empty until setLanguageList is called, so getItemCount returns 0 before then.
     */
    private var languageList: List<String> = ArrayList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_language, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return languageList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val locale = languageList[position]

        with(holder.itemView) {

            findViewById<TextView>(R.id.cell_language_text).text = locale

            // INVISIBLE rather than GONE keeps the check mark's space, so all row texts stay
            // aligned.
            findViewById<ImageView>(R.id.cell_language_checkBox).visibility =
                if (position == 0) View.VISIBLE else View.INVISIBLE

            // Hides the divider under the final row only; for example, with three languages that
            // is position 2.
            if ((position) == languageList.size - 1) {
                findViewById<View>(R.id.cell_language_separator).visibility = View.GONE
            }

            // A tap on position 0 does nothing, while any other row shows a dialog whose OK action
            // is empty.
            setOnClickListener {
                // Only the first language is selectable for now
                if (position != 0) {
                    Util.showDialogOk(context,
                            context.getString(R.string.coming_soon),
                            context.getString(R.string.available_next_phase)) {}
                }
            }
        }
    }

    fun setLanguageList(languageList: List<String>) {
        this.languageList = languageList
        // Replaces the whole list and redraws every row.
        notifyDataSetChanged()
    }

    interface LanguageChangedCallback {
        fun onSelected(languageCode: String)
    }
}
