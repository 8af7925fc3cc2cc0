/*
 * Declares an empty payment class with no fields or methods.
 */
package com.lorlabex.sdk.Payment;

public class KGGooglePlayIAP {
}
