/*
 * Shows a dialog with a number wheel for choosing a quantity and passes the value to a listener
 * when OK is pressed. setListener must be called before the user presses OK, because the lateinit
 * listener is read only inside the positive-button handler.
 */
package com.norralia.android.seneshop.views

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.norralia.android.seneshop.R

class QuantityPickerDialog : DialogFragment() {
    private lateinit var listener: QuantityPickerListener

    interface QuantityPickerListener {
        fun onQuantitySelected(quantity: Int)
    }

    fun setListener(listener: QuantityPickerListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)

        val inflater = activity!!.layoutInflater

        val view = inflater.inflate(R.layout.dialog_number_picker,null)

        val picker = view.findViewById(R.id.picker_quantity) as NumberPicker
        // The range is limited to 1 through 100, and the wheel starts at 1, so pressing OK without
        // scrolling reports 1.
        picker.minValue = 1
        picker.maxValue = 100
        picker.value = 1

        builder.setTitle(getString(R.string.select_quantity))

        builder.setView(view)

            .setPositiveButton(
                getString(R.string.ok)
            ) { _, _ ->
                listener.onQuantitySelected(picker.value)
            }

            .setNegativeButton(
                getString(R.string.cancel)
            ) { _, _ -> this.dialog!!.cancel() }

        return builder.create()
    }
}
