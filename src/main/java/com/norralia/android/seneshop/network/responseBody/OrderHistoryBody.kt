/*
 * Paged, date-bounded order-history query with a free-text search filter.
 */
package com.norralia.android.seneshop.network.responseBody

data class OrderHistoryBody(
        val ItemsPerPage: Int,
        val pageNumber: Int,
        val orderEndDate: String,
        val orderStartDate: String,
        val searchText: String
) {
    /**
     * Requests page 1 of 10 items from "2010/1/01" with an empty search, so the caller supplies
     * only the end date.
     */
    constructor(
      orderEndDate: String
    ) : this(
            10,
            1,
            orderEndDate,
            "2010/1/01",
            ""
    )
}
