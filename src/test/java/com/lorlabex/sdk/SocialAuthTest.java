/*
 * Exercises the SDK's social sign-in through Google and VK: UnityBridge.socialAuth starts the
 * provider's login, the test answers it as the provider would, and then it checks the JSON
 * recorded under socialAuthCallback. One VkApiServer for the whole class knows token tok1, so a VK
 * login with that token resolves to its user, and any other token gets VK's error. VK is logged
 * out after each test so that no login carries into the next.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.vk.sdk.VKSdk;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vk.VkApiServer;

public class SocialAuthTest extends GameHost {
    private static VkApiServer vkApi;

    @BeforeClass
    public static void startVkApi() throws Exception {
        vkApi = new VkApiServer();
        // vkSignInSendsTheUserFromUsersGet answers with this token and id, so users.get must
        // return this user.
        vkApi.addUser("tok1", 53083705, "Ivan", "Petrov");
    }

    @AfterClass
    public static void stopVkApi() {
        vkApi.stop();
    }

    @After
    public void vkLogout() {
        VKSdk.logout();
    }

    private static String signedIn(JSONObject answer) throws Exception {
        return answer.getInt("errorCode") + " " + answer.get("socialId") + " " + answer.getString("socialName") + " "
                + answer.getString("socialEmail") + " " + answer.getString("socialToken");
    }

    @Test
    public void googleSignInSendsTheAccountAndSignOutForgetsIt() throws Exception {
        installGooglePlayServices();
        SDKManagerActivity game = launch().get();
        UnityBridge.socialAuth("google");

        // The SDK must have started the sign-in screen for a result, and that intent carries the
        // server client id it requested an id token for.
        Intent signIn = shadowOf(game).peekNextStartedActivityForResult().intent;
        assertEquals("000000000000-placeholder.apps.googleusercontent.com", signIn.getStringExtra(GoogleSignInApi.EXTRA_SERVER_CLIENT_ID));
        answerGoogleSignIn(game, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "104857600")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Anna Kim").putExtra(GoogleSignInApi.EXTRA_EMAIL, "anna@example.com")
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "id-token"));
        assertEquals("0 104857600 Anna Kim anna@example.com id-token", signedIn(new JSONObject(unityMessages("socialAuthCallback").get(0))));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(game));

        KGGooglePlusHelper.getInstance().googleLogout();
        // googleLogout must clear the account that GoogleSignIn keeps.
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }

    @Test
    public void googleWithoutPlayServicesIs42001AndAnAnswerWithoutAccountIs42002() throws Exception {
        SDKManagerActivity game = launch().get();
        UnityBridge.socialAuth("google");
        // Play services are not installed in this test, so the SDK reports 42001 first; the
        // canceled answer without data then gives 42002.
        answerGoogleSignIn(game, Activity.RESULT_CANCELED, null);

        List<String> answers = unityMessages("socialAuthCallback");
        assertEquals(2, answers.size());
        assertEquals(42001, new JSONObject(answers.get(0)).getInt("errorCode"));
        assertEquals(42002, new JSONObject(answers.get(1)).getInt("errorCode"));
    }

    private static JSONObject vkSignIn(Intent vkAnswer) throws Exception {
        // Counted before launching, so the wait below ends on this login's own callback even after
        // an earlier login in the same test.
        int answered = unityMessages("socialAuthCallback").size();
        SDKManagerActivity game = launch().get();
        UnityBridge.socialAuth("vk");
        answerVkLogin(game, vkAnswer);
        idleUntil(() -> unityMessages("socialAuthCallback").size() > answered);
        return new JSONObject(unityMessages("socialAuthCallback").get(answered));
    }

    @Test
    public void vkSignInSendsTheUserFromUsersGet() throws Exception {
        JSONObject answer = vkSignIn(new Intent().putExtra("access_token", "tok1").putExtra("user_id", "53083705")
                .putExtra("email", "ivan@example.com"));
        assertEquals("0 53083705 Ivan Petrov ivan@example.com tok1", signedIn(answer));
    }

    @Test
    public void vkRefusedLoginIs43001AndATokenUnknownToVkIs43002() throws Exception {
        assertEquals(43001, vkSignIn(new Intent().putExtra("error", "access_denied")).getInt("errorCode"));

        newProcess();
        // The token "revoked" was never given to addUser, so the server answers error 5 and the
        // SDK sends 43002.
        assertEquals(43002, vkSignIn(new Intent().putExtra("access_token", "revoked").putExtra("user_id", "1")).getInt("errorCode"));
    }
}
