/*
 * Calls through which the presenter fills an agreement screen and its acceptance control.
 */
package com.norralia.android.seneshop.renewal.agreement

interface AgreementView {
    fun setTitle(title: String)
    fun setContent(content: String)
    fun showButton(text: String)
    fun showCheckbox(text: String)
    fun setCheckboxChecked()
}
