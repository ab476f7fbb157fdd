/*
 * Drives each sign-in API call against the stub backend and checks both its success answers and
 * its error messages. Every call is an anonymous subclass whose onResult and onError fill the
 * shared one-slot mAnswer. After fetch is called on a path under the backend base, answer() pumps
 * the main looper until that slot is filled, then returns its "response" object. Tests chain calls
 * in order, such as sending an OTP, checking a wrong code, registering twice and then logging in.
 * Later steps depend on state the backend kept from earlier ones, such as issued codes, created
 * users and changed passwords.
 */
package com.jalnelin.theme.app.venus.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnelin.theme.app.venus.api.auth.social.VtnApiSocialLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AuthHandlers;
import backend.StubBackend;

/**
 * The sign-in calls the forms make, against the stub backend: its answers for good input and
 * its error answers (the message the forms show).
 */
@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {

    private static final String B = StubBackend.BASE;
    private Context mContext;
    /**
     * One slot shared by the callbacks and answer(): null means the current call has not answered
     * yet.
     */
    private final JSONObject[] mAnswer = new JSONObject[1];

    @Before
    public void setUp() {
        StubBackend.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** The "response" of the answer to the call just started; fails after 10 s. */
    private JSONObject answer() throws Exception {
        // The deadline is 10000 ms from now; polling stops as soon as the slot is filled.
        long end = System.currentTimeMillis() + 10000;
        while (mAnswer[0] == null && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper only run when it is idled; the short sleep gives
            // background work time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (mAnswer[0] == null) {
            fail("no answer in 10 s");
        }
        // onError stores an empty object, so this lookup throws a JSONException there and the test
        // fails at this point.
        JSONObject response = mAnswer[0].getJSONObject("response");
        // Clearing the slot makes the next call wait for its own answer instead of returning this
        // one.
        mAnswer[0] = null;
        return response;
    }

    private JSONObject login(String email, String password) throws Exception {
        new ApiUserLogin(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setEmail(email).setPassword(password).fetch(B + "/auth/login");
        return answer();
    }

    @Test
    public void loginAnswersUserAndTokensOrTheBackendsError() throws Exception {
        // Both the access token and the refresh token returned must map to user "1" in the
        // backend, and the expiry must be positive.
        JSONObject ok = login("viewer@example.com", "secret123");
        assertEquals("Success", ok.getString("type"));
        JSONObject data = ok.getJSONObject("data");
        assertEquals("1", data.getJSONObject("user").getJSONObject("data").getString("user_id"));
        assertEquals("1", StubBackend.start().userForToken(data.getString("token")));
        assertEquals("1", StubBackend.start().userForToken(data.getString("refresh_token")));
        assertTrue(data.getInt("token_expiry_min") > 0);

        // The same email with a wrong password gives type "Error" and the backend's message.
        JSONObject wrong = login("viewer@example.com", "nope");
        assertEquals("Error", wrong.getString("type"));
        assertEquals("The email or password is not correct.", wrong.getJSONObject("data").getString("message"));
    }

    @Test
    public void registerWithOtpCreatesTheUserOnceAndSignsIn() throws Exception {
        String email = "otp-new@example.com";
        new GetMobileOTPCode(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setName("Nia").setEmail(email).setPhone("5550111").setDialCode("+1").setPassword("longpass1")
                .fetch(B + "/auth/otp/send");
        assertEquals("Success", answer().getString("type"));
        // The code the backend issued for this email, read from the backend handlers rather than
        // from an SMS.
        String code = AuthHandlers.codeFor(email);
        assertNotNull(code);

        new SendVerifyMobileOTPCode(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setEmail(email).setPhone("5550111").setDialCode("+1").setVerificationCode("x" + code)
                .fetch(B + "/auth/otp/verify");
        assertEquals("The verification code is not correct.", answer().getJSONObject("data").getString("message"));

        // Registering twice with identical details: the first attempt creates the user, and the
        // second must fail because the email is already taken.
        for (String expected : new String[] {"Success", "Error"}) {
            new ApiUserRegister(mContext) {
                protected void onResult(JSONObject json) { mAnswer[0] = json; }
                protected void onError() { mAnswer[0] = new JSONObject(); }
            }.setName("Nia").setEmail(email).setPhone("5550111").setDialCode("+1").setPassword("longpass1")
                    .setVerificationCode(code).fetch(B + "/auth/register");
            JSONObject registered = answer();
            assertEquals(expected, registered.getString("type"));
            if (expected.equals("Error")) {
                assertEquals("An account with this email already exists.",
                        registered.getJSONObject("data").getString("message"));
            }
        }
        // The password given at registration signs the new user in.
        assertEquals("Success", login(email, "longpass1").getString("type"));
    }

    @Test
    public void forgotPasswordStoresTheNewPassword() throws Exception {
        JSONObject user = new JSONObject().put("email", "forgetful@example.com").put("password", "oldpass12");
        // The user is seeded straight into the backend so the forgot-password flow has an account
        // to find.
        StubBackend.start().addUser(user);

        // An email with no account gets the not-found message.
        new ApiForgotPassword(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setEmail("nobody@example.com").setPhone("").setDialCode("").fetch(B + "/auth/forgot/send");
        assertEquals("No account was found for these details.", answer().getJSONObject("data").getString("message"));

        new ApiForgotPassword(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setEmail("forgetful@example.com").setPhone("").setDialCode("").fetch(B + "/auth/forgot/send");
        assertEquals("Success", answer().getString("type"));

        new VtnApiVerifyOTPURL(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setEmail("forgetful@example.com").setPhone("").setDialCode("")
                .setVerificationCode(AuthHandlers.codeFor("forgetful@example.com")).fetch(B + "/auth/forgot/verify");
        // Verifying the issued code yields a verification_id, which the update call below needs.
        String verificationId = answer().getJSONObject("data").getString("verification_id");

        new VtnApiUpdatePassword(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setEmail("forgetful@example.com").setVerificationId(verificationId).setPassword("newpass12")
                .fetch(B + "/auth/forgot/update");
        assertEquals("Success", answer().getString("type"));

        // After the update, the old password is refused and only the new one works.
        assertEquals("Error", login("forgetful@example.com", "oldpass12").getString("type"));
        assertEquals("Success", login("forgetful@example.com", "newpass12").getString("type"));
    }

    @Test
    public void socialLoginSignsInTheAccountItIsGiven() throws Exception {
        // A first Google sign-in creates the account. The returned token must belong to the
        // returned user_id, and the stored first_name comes from the "name" field of the data.
        new VtnApiSocialLogin(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setType("google").setData(new JSONObject().put("userId", "g-1").put("email", "gmail-user@example.com")
                .put("name", "Gia").toString()).fetch(B + "/auth/social");
        JSONObject data = answer().getJSONObject("data");
        String userId = data.getJSONObject("user").getJSONObject("data").getString("user_id");
        assertEquals(userId, StubBackend.start().userForToken(data.getString("token")));
        assertEquals("Gia", StubBackend.start().userByEmail("gmail-user@example.com").getString("first_name"));

        // Data without an email is refused with the backend's message.
        new VtnApiSocialLogin(mContext) {
            protected void onResult(JSONObject json) { mAnswer[0] = json; }
            protected void onError() { mAnswer[0] = new JSONObject(); }
        }.setType("google").setData("{}").fetch(B + "/auth/social");
        assertEquals("The social account did not give an email.", answer().getJSONObject("data").getString("message"));
    }
}
