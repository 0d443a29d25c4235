/*
 * A dialog fragment that lets the user pick a month and year with two number pickers and reports
 * the choice to a listener set beforehand. OK passes the picked values on, while Cancel closes the
 * dialog without calling the listener.
 */
package com.norralia.android.seneshop.views

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.norralia.android.seneshop.R
import java.util.Calendar

class MonthYearPickerDialog : DialogFragment() {

    /**
     * This must be set through setListener before OK is pressed, because the OK handler
     * dereferences it with !!.
     */
    private var listener: DatePickerDialog.OnDateSetListener? = null

    fun setListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)

        // Get the layout inflater
        val inflater = activity!!.layoutInflater
        val cal = Calendar.getInstance()

        val dialog = inflater.inflate(R.layout.dialog_date_picker, null)
        val monthPicker = dialog.findViewById<android.view.View>(R.id.picker_month) as NumberPicker
        val yearPicker = dialog.findViewById<android.view.View>(R.id.picker_year) as NumberPicker

        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        // Calendar months start at 0, so March (2) shows as 3; the picker runs from 1 to 12.
        monthPicker.value = cal.get(Calendar.MONTH) + 1

        val year = cal.get(Calendar.YEAR)
        // Years run from the current year to MAX_YEAR, and the picker starts on the current year.
        yearPicker.minValue = year
        yearPicker.maxValue = MAX_YEAR
        yearPicker.value = year

        builder.setTitle(this.getString(R.string.select_exp_date_dialog))

        // OK sends the year, the month in the range 1 to 12 and day 0, with no picker view.
        builder.setView(dialog)
            // Add action buttons
            .setPositiveButton(this.getString(R.string.ok)
            ) { _, _ ->
                listener!!.onDateSet(
                    null,
                    yearPicker.value,
                    monthPicker.value,
                    0
                )
            }
            .setNegativeButton(this.getString(R.string.cancel)
            ) { _, _ ->
                this.dialog!!.cancel()
            }
            return builder.create()
    }

    companion object {
        private const val MAX_YEAR = 2099
    }
}
