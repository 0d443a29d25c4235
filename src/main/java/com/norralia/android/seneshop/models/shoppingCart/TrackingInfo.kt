/*
 * Holds a shipment's tracking number and carrier; the ship date may be null.
 */
package com.norralia.android.seneshop.models.shoppingCart

class TrackingInfo(val trackingNumber: String, val carrier: String, val shipDate: String?)
