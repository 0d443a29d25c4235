/*
 * Declares an empty public class with no members; only its type distinguishes its instances.
 */
package com.norralia.android.seneshop.models.database;

public class LoginDataMarker {
}
