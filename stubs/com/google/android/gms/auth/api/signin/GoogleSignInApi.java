// Stand-in for Google sign-in (a sign-in service; its screen lives in the Google Play services app).
// getSignInIntent names the screen and carries the options: EXTRA_REQUEST_EMAIL, EXTRA_SERVER_CLIENT_ID.
// The host's part, as the screen would, returns to the activity an intent with the account's
// EXTRA_ID, EXTRA_DISPLAY_NAME, EXTRA_EMAIL and EXTRA_ID_TOKEN; one without EXTRA_ID is a failure.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions();
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE)
                .putExtra(EXTRA_REQUEST_EMAIL, options.emailRequested)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN));
        return new GoogleSignInResult(GoogleSignIn.lastSignedInAccount);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.lastSignedInAccount = null;
        return new PendingResult<Status>(new Status());
    }
}
