/*
 * Declares the Retrofit suspend calls for the shop backend: cart edits, payment cards, shipping
 * addresses, renewal acceptance, catalog and promo lookups, balances, order history and order
 * validation and submission. Most account-scoped calls take distId as a path value, which Retrofit
 * URL-encodes into the {distId} segment. Request objects are sent as the body, and replies are
 * converted into the declared model type. A call throws instead of returning when the HTTP status
 * is not successful. The interface holds no state, and call order is left to the callers.
 */
package com.norralia.android.seneshop.network.api

import com.norralia.android.seneshop.models.AcceptRenewalByDocumentsResponse
import com.norralia.android.seneshop.models.AddCartProduct
import com.norralia.android.seneshop.models.CartProductsResponse
import com.norralia.android.seneshop.models.Distributor
import com.norralia.android.seneshop.models.FeaturedProduct
import com.norralia.android.seneshop.models.OrderHistoryResponse
import com.norralia.android.seneshop.models.PaymentResponse
import com.norralia.android.seneshop.models.Region
import com.norralia.android.seneshop.models.ShippingOption
import com.norralia.android.seneshop.models.SubmitOrderResponse
import com.norralia.android.seneshop.models.User
import com.norralia.android.seneshop.models.ValidateShippingAddressResponse
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.ProductSubCategory
import com.norralia.android.seneshop.models.database.Promo
import com.norralia.android.seneshop.models.database.RenewalStatus
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment
import com.norralia.android.seneshop.models.shoppingCart.PayloadCarViewModel
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart
import com.norralia.android.seneshop.models.shoppingCart.StatusResponse
import com.norralia.android.seneshop.network.responseBody.OrderHistoryBody
import com.norralia.android.seneshop.network.responseBody.ProductBody
import com.norralia.android.seneshop.network.responseBody.ProductCategoryBody
import com.norralia.android.seneshop.network.responseBody.ProductSubCategoryBody
import com.norralia.android.seneshop.network.responseBody.UpdateCartBody
import java.math.BigDecimal
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SeneApi {
    //region Add
    @POST("api/{distId}/payments")
    suspend fun addPaymentCard(
        @Body paymentCard: CreditCartPayment,
        @Path("distId") distId: String
    ): PaymentResponse

    /**
     * The whole list is sent in one request, so several products are added at once; an empty list
     * is still posted.
     */
    @POST("api/cart/{distId}")
    suspend fun addProductsToCart(
        @Body body: List<AddCartProduct>,
        @Path("distId") distId: String
    ): CartProductsResponse

    /**
     * Same body and path shape as editDefaultShippingAddress below; only the endpoint differs, and
     * both reply with a ShippingAddress.
     */
    @POST("api/accounts/{distId}/address/save")
    suspend fun addShippingAddress(
        @Body shippingAddress: ShippingAddress,
        @Path("distId") distId: String
    ): ShippingAddress
    //endregion

    //region Accept Renewal
    @POST("api/accounts/{distId}/accept-renewal")
    suspend fun acceptRenewal(
        @Path("distId") distId: String,
        @Body ssn: String
    ): Boolean

    /**
     * The agreement id array is the entire request body, while distId goes into the path, so the
     * annotation order here does not matter.
     */
    @POST("api/accounts/{distId}/accept-renewal/by-documents")
    suspend fun acceptRenewalByDocs(
        @Path("distId") distId: String,
        @Body agreementIds: Array<Int>
    ): AcceptRenewalByDocumentsResponse
    //endregion

    //region Check
    @GET("api/accounts/{distId}/renewal-status")
    suspend fun checkRenewalStatus(
        @Path("distId") distId: String
    ): RenewalStatus
    //endregion

    //region Default
    @POST("api/accounts/{distId}/default-mailing-address/save")
    suspend fun editDefaultShippingAddress(
        @Body shippingAddress: ShippingAddress,
        @Path("distId") distId: String
    ): ShippingAddress
    //endregion

    //region Delete
    @POST("api/cart/{distId}/product/delete")
    suspend fun deleteCartProduct(
        @Body body: UpdateCartBody,
        @Path("distId") distId: String
    ): CartProductsResponse

    /**
     * Only the payment id identifies the card here, with no distId in the path; the reply is a
     * list of CreditCartPayment entries.
     */
    @DELETE("api/payments/{paymentId}")
    suspend fun deletePaymentCard(
        @Path("paymentId") paymentId: String
    ): List<CreditCartPayment>


    /**
     * Clears the whole cart with HTTP DELETE, whereas removing one product goes through the POST
     * product/delete call above with an UpdateCartBody.
     */
    @DELETE("api/cart/{distId}/delete")
    suspend fun emptyCart(
        @Path("distId") distId: String
    ): CartProductsResponse

    /**
     * Both path values are substituted independently, and the reply is a list of ShippingAddress
     * entries.
     */
    @DELETE("api/accounts/{distId}/address/{addressId}")
    suspend fun deleteShippingAddress(
        @Path("distId") distId: String,
        @Path("addressId") addressId: String
    ): List<ShippingAddress>

    //endregion

    //region Get
    @GET("api/cart/{distId}/getcart")
    suspend fun getCart(
        @Path("distId") distId: String
    ): CartProductsResponse

    @GET("api/accounts/{distId}/userinfo")
    suspend fun getUser(
        @Path("distId") userId: String
    ): User

    /**
     * The catalog lookups for categories, subcategories and products use POST with a filter body
     * rather than GET.
     */
    @POST("api/Products/GetSeneShopCategories")
    suspend fun getProductCategories(
        @Body body: ProductCategoryBody
    ): List<ProductCategory>

    @POST("api/Products/GetSeneShopSubCategories")
    suspend fun getProductSubCategories(
        @Body body: ProductSubCategoryBody
    ): List<ProductSubCategory>

    @POST("api/Products/GetSeneShopProducts")
    suspend fun getProducts(
        @Body body: ProductBody
    ): List<Product>

    /**
     * The country code becomes a path segment, and because Retrofit encodes path values, a slash
     * inside it cannot add segments.
     */
    @GET("api/Products/GetShopFeaturedProductsSlides/{countryCode}")
    suspend fun getPromos(
        @Path("countryCode") countryCode: String
    ): List<Promo>

    @POST("api/orders/{distId}/order-history")
    suspend fun getOrderHistory(
        @Body body: OrderHistoryBody,
        @Path("distId") distId: String
    ): OrderHistoryResponse

    /**
     * This call, getRenewalProduct and getDistributor take no parameters, so no account value
     * appears in their URLs.
     */
    @GET("api/orders/customer-pickup")
    suspend fun getCustomerPickupAddress(): List<ShippingAddress>

    @GET("api/products/renewal-product")
    suspend fun getRenewalProduct(): AddCartProduct

    /**
     * The balance is typed as BigDecimal, as is the SeneBucks balance below, so callers' addition
     * and subtraction stay exact in decimal.
     */
    @GET("api/{distId}/senecash-balance")
    suspend fun getSeneCashBalance(
        @Path("distId") distId: String
    ): BigDecimal

    @GET("api/{distId}/senebucks-balance")
    suspend fun getSeneBucksBalance(
        @Path("distId") distId: String
    ): BigDecimal

    /**
     * Returns the same PaymentResponse type that addPaymentCard returns.
     */
    @GET("api/{distId}/payments")
    suspend fun getPaymentCards(
        @Path("distId") distId: String
    ): PaymentResponse

    /**
     * The two path values are filled in order, country first and then language.
     */
    @GET("api/Products/ShopHomeFeaturedProducts/{countryCode}/{langCode}")
    suspend fun getFeaturedProducts(
        @Path("countryCode") countryCode: String,
        @Path("langCode") langCode: String
    ): List<FeaturedProduct>

    @GET("api/accounts/{distId}/addresses")
    suspend fun getShippingAddresses(
        @Path("distId") distId: String
    ): List<ShippingAddress>

    @GET("api/accounts/userinfo/ShopAccountInfo")
    suspend fun getDistributor(): Distributor

    @GET("api/countries/{countryCode}/regions")
    suspend fun getRegions(
        @Path("countryCode") countryCode: String
    ): List<Region>

    /**
     * getShippingOptions, validateCart and submitOrder all post a ShoppingCart; only validateCart
     * answers with a ShoppingCart.
     */
    @POST("api/orders/shipping-options")
    suspend fun getShippingOptions(
        @Body body: ShoppingCart
    ): List<ShippingOption>
    //endregion

    //region Start
    @POST("api/start-capture")
    suspend fun startCapture(
        @Body payloadCarViewModel: PayloadCarViewModel
    ): StatusResponse
    //endregion

    //region Submit
    @POST("api/orders/submit-order")
    suspend fun submitOrder(
        @Body body: ShoppingCart
    ): SubmitOrderResponse
    //endregion

    //region Update
    @POST("api/cart/{distId}/product/update")
    suspend fun updateCart(
        @Body body: UpdateCartBody,
        @Path("distId") distId: String
    ): CartProductsResponse
    //endregion

    //region Validate
    @POST("api/orders/validate-order")
    suspend fun validateCart(
        @Body body: ShoppingCart
    ): ShoppingCart

    /**
     * Address validation has no distId and sends only the address.
     */
    @POST("api/accounts/address/validate")
    suspend fun validateShippingAddress(
        @Body shippingAddress: ShippingAddress
    ): ValidateShippingAddressResponse

    /**
     * Shares its shape with acceptRenewal: distId in the path, a raw String body and a Boolean
     * reply.
     */
    @POST("api/accounts/{distId}/validate-social")
    suspend fun validateSocial(
        @Path("distId") distId: String,
        @Body ssn: String
    ): Boolean
    //endregion
}
