// Stand-in for Google Play services' API key, with its options type O.
package com.google.android.gms.common.api;

public final class Api<O> {
}
