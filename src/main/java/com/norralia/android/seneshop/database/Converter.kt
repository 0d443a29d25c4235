/*
 * Declares Converter as an empty class with no body, members or behavior.
 */
package com.norralia.android.seneshop.database

class Converter
