/*
 * Declares an empty class that has no properties and no methods.
 */
package com.norralia.android.seneshop.models

class DeviceInfoResponse
