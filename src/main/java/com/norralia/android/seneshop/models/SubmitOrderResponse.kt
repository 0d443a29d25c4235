/*
 * Carries the result of submitting an order: a success flag, an error code and message, order
 * identifiers and dates. The order id, external ids, business number, payment confirmations and
 * renewal change are nullable, so callers must handle their absence.
 */
package com.norralia.android.seneshop.models

data class SubmitOrderResponse(val orderId:String?,
                               val orderDate:String,
                               val displayOrderDate:String,
                               val externalOrderId:Long?,
                               val externalOrderIdReference:String?,
                               val businessNumber:String?,
                               val errorCode:String?,
                               val errorMessage:String,
                               val success:Boolean,
                               val paymentConfirmations:List<PaymentConfirmation>?,
                               val changedRenewal:ChangedRenewal?


) {
}
