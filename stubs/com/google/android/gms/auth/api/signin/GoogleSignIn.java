// Stand-in for Google sign-in's record of the account signed in on this device.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount lastSignedInAccount;

    /**
     * The context is ignored here, unlike Google's, which reads that app's stored sign-in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
