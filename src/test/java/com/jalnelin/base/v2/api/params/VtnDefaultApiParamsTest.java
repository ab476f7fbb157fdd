/*
 * Robolectric tests of the parameters added to every API call and of the legacy MD5 request token,
 * using the test build's client id and secret.
 */
package com.jalnelin.base.v2.api.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.utils.VtnApiSecurity;
import com.jalnelin.lib.VtnUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VtnDefaultApiParamsTest {

    @Test
    public void everyCallCarriesClientIdTimestampNonceAndTheJwt() {
        Context context = RuntimeEnvironment.getApplication();
        // Stores "t-jwt" as the access token, which is expected back below as the token parameter.
        new VtnUserProfile(context).setUserProfileToken("t-jwt", "r-jwt");
        HashMap<String, String> params = new HashMap<>();

        new VtnDefaultApiParams(context).addDefaultApiParams(params);

        assertEquals("test_client_id", params.get("client_id"));
        assertEquals("1", params.get("app_version"));
        // The nonce is exactly 32 characters.
        assertEquals(32, params.get("nonce").length());
        // The timestamp is in seconds, not milliseconds, and must be within 5 s of the current
        // time.
        assertTrue(Math.abs(Long.parseLong(params.get("timestamp")) - System.currentTimeMillis() / 1000) < 5);
        assertTrue(params.containsKey("did") && params.containsKey("guest_id") && params.containsKey("user_id"));
        // vtn_can_use_jwt_token_authentication is true: the stored JWT is the token.
        assertEquals("t-jwt", params.get("token"));
    }

    @Test
    public void legacyTokenHashesTimestampIdSecretNonceTimestamp() {
        Context context = RuntimeEnvironment.getApplication();
        String token = new VtnApiSecurity(context).getToken("1700000000", "n0nce");
        // The token is the MD5 of timestamp, client id, client secret, nonce and timestamp joined
        // with "||": "1700000000||test_client_id||test_client_secret||n0nce||1700000000".
        assertEquals(VtnUtils.md5("1700000000||test_client_id||test_client_secret||n0nce||1700000000"), token);
    }
}
