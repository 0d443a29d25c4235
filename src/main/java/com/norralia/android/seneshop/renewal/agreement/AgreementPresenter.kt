/*
 * Fills the view from an agreement once, at construction, and keeps no reference to either the
 * view or the agreement afterwards.
 */
package com.norralia.android.seneshop.renewal.agreement

import com.norralia.android.seneshop.models.database.Agreement

class AgreementPresenter(view: AgreementView, agreement: Agreement) {

    init
    {
        view.setTitle(agreement.title)
        view.setContent(agreement.content)

        // Letter case is ignored, so any other acceptType shows no acceptance control.
        when(agreement.acceptType.toLowerCase()) {
            "button" -> view.showButton(agreement.acceptLabel)
            "checkbox" -> {
                view.showCheckbox(agreement.acceptLabel)
                if (agreement.isSelected) {
                    view.setCheckboxChecked()
                }
            }

        }
    }
}
