/*
 * Holds one payment's outcome: confirmed or voided flags, transaction and authorization
 * identifiers, masked card and error text.
 */
package com.norralia.android.seneshop.models

data class PaymentConfirmation(
    val confirmed:Boolean,
    val voided:Boolean,
    val transactionId:String,
    val authorizationCode:String,
    val errorMessage:String,
    val maskedCardNumber:String,
    val paymentProvider:String,
    val uniqueIdentifier:String,
    val isAsync:Boolean
)
