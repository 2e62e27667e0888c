package garmevik.jedigames.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** Records the one callback a request gets. */
    static class Reply implements GarmeVikRequestCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String success;
        volatile String error;

        @Override
        public void onSuccess(String response) {
            success = response;
            done.countDown();
        }

        @Override
        public void onError(String message) {
            error = message;
            done.countDown();
        }

        boolean await(long millis) throws InterruptedException {
            boolean called = done.await(millis, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            return called;
        }
    }

    @Before
    public void setUp() {
        SdkServerStandIn.start(CabbageSDKAPP.appKey, GarmeVikSDKBean.appKey);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Reply post(String url, String params) throws InterruptedException {
        Reply reply = new Reply();
        GarmeVikHttpRequest.doPost(activity, url, params, reply);
        assertTrue(reply.await(10000));
        return reply;
    }

    @Test
    public void guestRegisterThenLoginGetTheStandInsAnswers() throws Exception {
        JSONObject guest = new JSONObject(post(GarmeVikPlatformConst.URL_GUEST_REGISTER, GarmeVikHttpParams.guestrRegister()).success);
        assertEquals(0, guest.getInt("code"));
        JSONObject account = guest.getJSONObject("data");
        assertEquals(1, account.getInt("is_reg"));

        JSONObject login = new JSONObject(post(GarmeVikPlatformConst.URL_LOGIN,
                GarmeVikHttpParams.userLogin(account.getString("account"), account.getString("password"))).success);
        assertEquals(0, login.getInt("code"));
        assertEquals(account.getString("account"), login.getJSONObject("data").getString("account"));
        assertEquals(account.getString("user_id"), login.getJSONObject("data").getString("user_id"));

        JSONObject refused = new JSONObject(post(GarmeVikPlatformConst.URL_LOGIN,
                GarmeVikHttpParams.userLogin(account.getString("account"), "not-the-password")).success);
        assertNotEquals(0, refused.getInt("code"));
        assertFalse(refused.getString("msg").isEmpty());
    }

    @Test
    public void replyWithoutCodeMsgDataAndTransportFailureTakeTheErrorPaths() throws Exception {
        // A page is no JSON reply: the request is answered, but no callback fires.
        int served = SdkServerStandIn.served();
        Reply page = new Reply();
        GarmeVikHttpRequest.doPost(activity, SdkServerStandIn.PAGE_HOST + "/page/center", "", page);
        for (int i = 0; i < 100 && SdkServerStandIn.served() == served; i++) {
            Thread.sleep(100);
        }
        assertTrue(SdkServerStandIn.served() > served);
        assertFalse(page.await(1000));
        assertNull(page.success);

        Reply failed = post("https://sdk-server.platform.example:1/api/user/login", GarmeVikHttpParams.userLogin("a", "b"));
        assertNull(failed.success);
        assertTrue(failed.error != null);
    }
}
