/*
 * Wraps Google Sign-In as a lazily created singleton that reports every outcome to a
 * KGSDK.SocialAuthHandler as a JSON string. googlePlusHelperInit must run first. It registers this
 * object as the SDK's activity callback and builds and connects the GoogleApiClient that
 * googleLogin and googleLogout depend on. googleLogin stores the handler and starts the sign-in
 * activity with RC_SIGN_IN. The result returns through onActivityResult, which reports errorCode 0
 * with account fields, or 42002 on failure; connection failures report 42001 to the same handler.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;

import org.json.JSONObject;

@SuppressWarnings("all")
public class KGGooglePlusHelper implements GoogleApiClient.OnConnectionFailedListener, IActivityCallback {

    private static final String LOG_TAG = KGGooglePlusHelper.class.getSimpleName();
    /**
     * Request code used to tell this sign-in's result apart from other activity results in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static KGGooglePlusHelper instance;

    private boolean isGooglePlusHelperInit = false;
    /**
     * Set by googleLogin; onActivityResult and onConnectionFailed both report to whichever handler
     * was set last.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler = null;
    private GoogleApiClient googleApiClient;

    public static KGGooglePlusHelper getInstance() {
        if (KGGooglePlusHelper.instance == null) {
            KGGooglePlusHelper.instance = new KGGooglePlusHelper();
        }

        return KGGooglePlusHelper.instance;
    }

    // IActivityCallback method implementation
    // -------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
    }

    /**
     * Apart from onActivityResult, the lifecycle hooks do nothing for this helper.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any exception, including a JSONException, is only printed, and the handler is not
        // called.
        try {
            JSONObject googleAuthResultJObj = new JSONObject();

            // Results with other request codes are ignored and no handler is notified.
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();

                    // Zero marks success; each field below is added only when non-empty, so
                    // consumers must treat all of them as optional.
                    googleAuthResultJObj.put("errorCode", 0);

                    if (acct.getDisplayName() != null && !acct.getDisplayName().isEmpty()) {
                        googleAuthResultJObj.put("socialName", acct.getDisplayName());
                    }

                    if (acct.getEmail() != null && !acct.getEmail().isEmpty()) {
                        googleAuthResultJObj.put("socialEmail", acct.getEmail());
                    }

                    if (acct.getId() != null && !acct.getId().isEmpty()) {
                        googleAuthResultJObj.put("socialId", acct.getId());
                    }

                    // An ID token can appear here because init requested one for the configured
                    // client id.
                    if (acct.getIdToken() != null && !acct.getIdToken().isEmpty()) {
                        googleAuthResultJObj.put("socialToken", acct.getIdToken());
                    }

                } else {
                    // A null result and an unsuccessful result both map to the same code, 42002.
                    googleAuthResultJObj.put("errorCode", 42002);
                    googleAuthResultJObj.put("errorMessage", "GooglePlus: authorization error.");
                }

                socialAuthHandler.socialAuthFinish(googleAuthResultJObj.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) {
    }
    // -------------------------------------------------------------------------------------------

    public void googlePlusHelperInit(Activity context) {
        if (!isGooglePlusHelperInit) {
            // Registering as the activity callback is how onActivityResult reaches this object.
            KGSDK.getInstance().setActivityCallback(this);

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(KGSDK.getInstance().getConfig().getGoogleClientId())
                    .build();

            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(this)
                    .build();

            // connect runs asynchronously; a failure arrives later in onConnectionFailed.
            googleApiClient.connect();
            // The flag turns repeated init calls into no-ops, so the client is built only once.
            isGooglePlusHelperInit = true;
        }
    }

    public void googleLogin(KGSDK.SocialAuthHandler socialAuthHandler) {
        Log.i(LOG_TAG, "[KGGooglePlusHelper] googleLogin");
        this.socialAuthHandler = socialAuthHandler;

        // Clears the previously chosen default account and reconnects, so the sign-in does not
        // reuse it.
        googleApiClient.clearDefaultAccountAndReconnect();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back through the SDK's activity callback to onActivityResult with
        // RC_SIGN_IN.
        KGSDK.getInstance().getContext().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void googleLogout() {
        // The sign-out outcome is ignored and no handler is notified.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            JSONObject googleAuthResultJObj = new JSONObject();
            googleAuthResultJObj.put("errorCode", 42001);
            googleAuthResultJObj.put("errorMessage", "GooglePlus: connection error.");

            // If no login has set the handler yet, this call throws, and the catch only prints the
            // trace.
            socialAuthHandler.socialAuthFinish(googleAuthResultJObj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
