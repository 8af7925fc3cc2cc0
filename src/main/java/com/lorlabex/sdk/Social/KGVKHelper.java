/*
 * Wraps VK login as a lazily created singleton that reports results to a KGSDK.SocialAuthHandler
 * as JSON strings. vkHelperInit must run first: it registers this object as the SDK's activity
 * callback and initializes VKSdk with the configured app id. vkLogin ends any current session,
 * stores the handler and starts the VK login flow. The activity result arrives in
 * onActivityResult. When a token is granted, it fetches the user's profile and reports errorCode 0
 * with id, name, email and token, or 43002 if that request fails. A failed login reports 43001.
 * The handler lives in a static field that all callbacks read.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import org.json.JSONObject;

@SuppressWarnings("all")
public class KGVKHelper implements IActivityCallback {

    private static final String LOG_TAG = KGVKHelper.class.getSimpleName();
    /**
     * Permission scopes requested by vkLogin.
     */
    private static final String[] SCOPES = new String[]{"friends", "wall", "email", "photos"};
    /**
     * Profile fields requested from users.get; only id and names are read from the profile, while
     * the email comes from the access token.
     */
    private static final String PROFILE_FIELDS = "id,email,last_name,first_name,sex,photo_50";

    private static KGVKHelper instance;
    /**
     * Static, so vkLogin's assignment through this replaces the handler for any flow still in
     * progress.
     */
    private static KGSDK.SocialAuthHandler socialAuthHandler = null;

    private boolean isVKHelperInit = false;

    public static KGVKHelper getInstance() {
        if (KGVKHelper.instance == null) {
            KGVKHelper.instance = new KGVKHelper();
        }

        return KGVKHelper.instance;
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
        // VKSdk.onActivityResult checks whether the result belongs to VK login and calls onResult
        // with the token or onError.
        VKSdk.onActivityResult(requestCode, resultCode, intent, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // A granted token triggers a second request, users.get with no ids, which returns
                // the logged-in user.
                VKRequest request = VKApi.users().get(VKParameters.from("fields", PROFILE_FIELDS));
                request.secure = true;

                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onError(VKError error) {
                        Log.i(LOG_TAG, "[KGVKHelper] onActivityResult vk request error = " + error.toString());
                        try {
                            JSONObject vkAuthResultJObj = new JSONObject();
                            // 43002 marks a failed profile request, which keeps it separate from a
                            // failed login (43001).
                            vkAuthResultJObj.put("errorCode", 43002);
                            vkAuthResultJObj.put("errorMessage", error.toString());

                            socialAuthHandler.socialAuthFinish(vkAuthResultJObj.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(VKResponse response) {
                        // The parsed model is a list of users, and the first entry is the
                        // logged-in user.
                        VKApiUserFull user = ((VKList<VKApiUserFull>) response.parsedModel).get(0);

                        Log.i(LOG_TAG, "[KGVKHelper] onActivityResult user.id = " + user.id);
                        Log.i(LOG_TAG, "[KGVKHelper] onActivityResult user.name = " + user.first_name + " " + user.last_name);
                        // The email is read from the current access token, not from the profile.
                        Log.i(LOG_TAG, "[KGVKHelper] onActivityResult user.email = " + VKAccessToken.currentToken().email);

                        try {
                            JSONObject vkAuthResultJObj = new JSONObject();
                            vkAuthResultJObj.put("errorCode", 0);
                            // socialId is always included; the name, email and token are added
                            // only when present.
                            vkAuthResultJObj.put("socialId", user.id);

                            if (user.first_name != null && !user.first_name.isEmpty()) {
                                // Only first_name is checked; last_name is appended as it stands,
                                // with a space between the two.
                                vkAuthResultJObj.put("socialName", user.first_name + " " + user.last_name);
                            }

                            if (VKAccessToken.currentToken().email != null && !VKAccessToken.currentToken().email.isEmpty()) {
                                vkAuthResultJObj.put("socialEmail", VKAccessToken.currentToken().email);
                            }

                            // The VK access token is passed on as socialToken so the receiver can
                            // use it for its own checks.
                            if (VKAccessToken.currentToken().accessToken != null && !VKAccessToken.currentToken().accessToken.isEmpty()) {
                                vkAuthResultJObj.put("socialToken", VKAccessToken.currentToken().accessToken);
                            }

                            socialAuthHandler.socialAuthFinish(vkAuthResultJObj.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                Log.i(LOG_TAG, "[KGVKHelper] onActivityResult error = " + error.toString());
                try {
                    JSONObject vkAuthResultJObj = new JSONObject();
                    // 43001 means the login step itself reported an error, so no profile request
                    // was made.
                    vkAuthResultJObj.put("errorCode", 43001);
                    vkAuthResultJObj.put("errorMessage", error.toString());

                    socialAuthHandler.socialAuthFinish(vkAuthResultJObj.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) {
    }
    // -------------------------------------------------------------------------------------------

    public void vkHelperInit(Activity context) {
        if (!isVKHelperInit) {
            KGSDK.getInstance().setActivityCallback(this);

            // The configured app id is parsed with Integer.valueOf; a non-numeric id throws before
            // the init flag is set.
            VKSdk.customInitialize(context, Integer.valueOf(KGSDK.getInstance().getConfig().getVkAppId()), "5.21");
            isVKHelperInit = true;
        }
    }

    public void vkLogin(KGSDK.SocialAuthHandler socialAuthHandler) {
        Log.i(LOG_TAG, "[KGVKHelper] vkLogin");
        // Logging out first means each login starts a new session instead of reusing a stored
        // token.
        VKSdk.logout();
        this.socialAuthHandler = socialAuthHandler;
        // Starts VK login from the SDK's activity; the result returns to onActivityResult through
        // the activity callback registered in init.
        VKSdk.login(KGSDK.getInstance().getContext(), SCOPES);
    }
}
