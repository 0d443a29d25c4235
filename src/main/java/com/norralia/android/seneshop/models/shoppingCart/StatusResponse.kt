/*
 * Holds a payment transaction's status as immutable values with nested MetaData and PaymentInfo;
 * the data class supplies equality and copy.
 */
package com.norralia.android.seneshop.models.shoppingCart

/**
 * Only error may be null; status and transactionType each have a separate String field, and
 * nothing here keeps the pairs consistent.
 */
data class StatusResponse(

    val authorizationId: String,
    val brandProviderId: Int,
    val currencyString: String,
    val eventNotificationNotBefore: String,
    val eventNotificationQueue: Any,
    val externalOrderId: String,
    val isTestMode: Boolean,
    val metaData: MetaData,
    val navigateUrl: String,
    val parentTransactionId: String,
    val paymentInfo: PaymentInfo,
    val providerTransactionId: String,
    val providerUsed: String,
    val status: Int,
    val statusString: String,
    val systemMessages: List<String>,
    val transactionId: String,
    val transactionType: Int,
    val transactionTypeString: String,
    val userMessages: List<String>,
    val error: String?

)
