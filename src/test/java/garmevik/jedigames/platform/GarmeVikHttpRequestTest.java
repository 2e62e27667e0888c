/*
 * Calls the SDK's HTTP requests directly against SdkServerStandIn, without the platform or its
 * screens. setUp starts the server with both app keys and builds a bare activity as the context.
 * post and request from LoginSteps send one request each: post returns the parsed reply, while
 * request returns the success and error outcomes. The tests cover guest registration and login,
 * registration with a phone code, and the two error paths.
 */
package garmevik.jedigames.platform;

import static garmevik.jedigames.platform.LoginSteps.post;
import static garmevik.jedigames.platform.LoginSteps.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServerStandIn;

/**
 * GarmeVikHttpRequest against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikHttpRequestTest {

    private Activity activity;

    @Before
    public void setUp() {
        SdkServerStandIn.start(CabbageSDKAPP.appKey, GarmeVikSDKBean.appKey);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void guestRegisterThenLoginGetTheStandInsAnswers() throws Exception {
        JSONObject guest = post(activity, GarmeVikPlatformConst.URL_GUEST_REGISTER, GarmeVikHttpParams.guestrRegister());
        assertEquals(0, guest.getInt("code"));
        JSONObject account = guest.getJSONObject("data");
        // is_reg is 1 for a freshly registered guest.
        assertEquals(1, account.getInt("is_reg"));

        JSONObject login = post(activity, GarmeVikPlatformConst.URL_LOGIN,
                GarmeVikHttpParams.userLogin(account.getString("account"), account.getString("password")));
        assertEquals(0, login.getInt("code"));
        // Logging in with the guest's credentials returns the same account and user_id.
        assertEquals(account.getString("account"), login.getJSONObject("data").getString("account"));
        assertEquals(account.getString("user_id"), login.getJSONObject("data").getString("user_id"));

        JSONObject refused = post(activity, GarmeVikPlatformConst.URL_LOGIN,
                GarmeVikHttpParams.userLogin(account.getString("account"), "not-the-password"));
        // A wrong password gives a non-zero code and a non-empty message.
        assertNotEquals(0, refused.getInt("code"));
        assertFalse(refused.getString("msg").isEmpty());
    }

    @Test
    public void accountRegisteredWithAPhoneCodeIsFoundAndLogsIn() throws Exception {
        String phone = "13600002222";
        // Requests a code for the phone, which lastCode then reads back. The wrong code is derived
        // so it can never match: 0000 becomes 1111, and anything else becomes 0000.
        post(activity, "https://sdk-server.gamesdk.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(4, phone, phone, ""));
        String code = SdkServerStandIn.lastCode(phone);
        String wrong = code.equals("0000") ? "1111" : "0000";
        JSONObject refused = post(activity, GarmeVikPlatformConst.URL_REGISER_ACCOUNT, GarmeVikHttpParams.registerAccount("player7", "secret7", wrong, phone));
        // The refusal carries the server's wrong-code message.
        assertEquals("验证码错误", refused.getString("msg"));
        // The refused registration creates no account, so the name check fails.
        assertNotEquals(0, post(activity, GarmeVikPlatformConst.URL_CHECK_ACCOUNT, GarmeVikHttpParams.checkAccount("player7")).getInt("code"));

        JSONObject registered = post(activity, GarmeVikPlatformConst.URL_REGISER_ACCOUNT, GarmeVikHttpParams.registerAccount("player7", "secret7", code, phone));
        assertEquals(0, registered.getInt("code"));
        JSONObject found = post(activity, GarmeVikPlatformConst.URL_CHECK_ACCOUNT, GarmeVikHttpParams.checkAccount("player7"));
        assertEquals(0, found.getInt("code"));
        JSONObject login = post(activity, GarmeVikPlatformConst.URL_LOGIN, GarmeVikHttpParams.userLogin("player7", "secret7"));
        // The checked account, the login and the phone bound at registration must all agree.
        assertEquals(found.getJSONObject("data").getString("user_id"), login.getJSONObject("data").getString("user_id"));
        assertEquals(phone, login.getJSONObject("data").getString("phone"));
    }

    @Test
    public void replyWithoutCodeMsgDataAndTransportFailureTakeTheErrorPaths() throws Exception {
        // A page is no JSON reply: it takes the error path.
        LoginSteps.Reply page = request(activity, SdkServerStandIn.PAGE_HOST + "/page/center", "");
        assertNull(page.success);
        assertTrue(page.error != null);

        // Port 1 on that host gives a transport failure rather than a reply, which also ends in
        // the error path with no success.
        LoginSteps.Reply failed = request(activity, "https://sdk-server.platform.example:1/api/user/login", GarmeVikHttpParams.userLogin("a", "b"));
        assertNull(failed.success);
        assertTrue(failed.error != null);
    }
}
