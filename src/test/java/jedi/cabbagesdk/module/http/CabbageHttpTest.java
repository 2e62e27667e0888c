package jedi.cabbagesdk.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.calnelia.survivordangerzone.TestSupport;
import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import garmevik.jedigames.platform.GarmeVikHttpParams;
import garmevik.jedigames.platform.GarmeVikPlatformConst;
import garmevik.jedigames.platform.GarmeVikSDKBean;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServerStandIn;

/**
 * CabbageHttp against the SDK server stand-in, and the request builders no flow sends.
 */
@RunWith(RobolectricTestRunner.class)
public class CabbageHttpTest {

    /** Records the one callback a request gets. */
    static class Reply extends TestSupport.CallbackLatch implements CabbageSDKCallback {
        /**
         * code is the status string; data is the reply JSON, or the error JSON on failure.
         */
        volatile String code;
        volatile JSONObject data;

        @Override
        public void onResult(String code, JSONObject data) {
            this.code = code;
            this.data = data;
            called();
        }
    }

    @Before
    public void setUp() {
        SdkServerStandIn.start(CabbageSDKAPP.appKey, GarmeVikSDKBean.appKey);
    }

    private Reply send(String url, String params) throws InterruptedException {
        Reply reply = new Reply();
        new CabbageHttp().sendGet(url, params, CabbageConf.MAX_HTTP_CONNECTION_TIME, reply);
        assertTrue(reply.await(10000));
        return reply;
    }

    @Test
    public void firstActivationAndStartUpGetTheStandInsAnswers() throws Exception {
        Reply first = send(CabbageConf.CABBAGE_SDK_FIRST, CabbageClientParams.firstActivation());
        assertEquals("HTTP_REQUEST_SUCCESS", first.code);
        assertEquals(0, first.data.getInt("code"));

        Reply startUp = send(CabbageConf.CABBAGE_START_UP, CabbageClientParams.firstActivation());
        assertEquals("HTTP_REQUEST_SUCCESS", startUp.code);
        assertEquals(SdkServerStandIn.policyShow, new JSONObject(startUp.data.getString("data")).getString("is_policy_show"));

        // Signed with another key: refused with a code and a message.
        String key = CabbageSDKAPP.appKey;
        // The key is swapped only while the parameters are built and is restored before sending.
        // Only the signature differs, and later requests sign with the right key again.
        CabbageSDKAPP.appKey = "not-the-key";
        String badlySigned = CabbageClientParams.firstActivation();
        CabbageSDKAPP.appKey = key;
        Reply refused = send(CabbageConf.CABBAGE_SDK_FIRST, badlySigned);
        // The failure code starts with a space, so the comparison must include it.
        assertEquals(" HTTP_REQUEST_FAIL", refused.code);
        assertNotEquals(0, refused.data.getInt("code"));
        assertFalse(refused.data.getString("msg").isEmpty());
    }

    @Test
    public void eachReplyReachesItsOwnCallbackAndBadRepliesTakeTheErrorPaths() throws Exception {
        // Both in flight together; the page is no JSON reply and fails like a transport error.
        Reply first = new Reply();
        Reply page = new Reply();
        // Both requests are in flight before either wait, so each Reply must receive only the
        // answer to its own request.
        new CabbageHttp().sendGet(CabbageConf.CABBAGE_SDK_FIRST, CabbageClientParams.firstActivation(), CabbageConf.MAX_HTTP_CONNECTION_TIME, first);
        new CabbageHttp().sendGet(SdkServerStandIn.PAGE_HOST + "/page/center", "", CabbageConf.MAX_HTTP_CONNECTION_TIME, page);
        assertTrue(first.await(10000) && page.await(10000));
        assertEquals("HTTP_REQUEST_SUCCESS", first.code);
        assertEquals(" HTTP_REQUEST_FAIL", page.code);
        assertEquals(-100, page.data.getInt("code"));

        // This address cannot be reached, so the request takes the same -100 failure path as the
        // page above.
        Reply failed = send("https://sdk-server.example:1/api/user/first_up", CabbageClientParams.firstActivation());
        assertEquals(" HTTP_REQUEST_FAIL", failed.code);
        assertEquals(-100, failed.data.getInt("code"));
    }

    @Test
    public void requestsNoFlowSendsGetTheStandInsAnswers() throws Exception {
        // A channel account, its Cabbage login and one Cabbage order, as CabbageSDK makes them.
        JSONObject channel = data(send(GarmeVikPlatformConst.URL_GUEST_REGISTER, GarmeVikHttpParams.guestrRegister()));
        Bundle login = new Bundle();
        login.putString("openid", channel.getString("user_id"));
        login.putString("access_token", channel.getString("token"));
        login.putString("nickname", "hero");
        login.putString("headurl", "");
        JSONObject user = data(send(CabbageConf.CABBAGE_SDK_LOGIN, CabbageClientParams.getLoginData(login)));
        // Later builders sign with these statics, so they are set from this login's reply before
        // the order and event requests.
        CabbageSDKAPP.jh_userid = user.getString("user_id");
        CabbageSDKAPP.accesstoken = user.getString("access_token");
        Bundle pay = new Bundle();
        // Each field's value is its key plus "1", for example goods_id becomes "goods_id1".
        for (String key : new String[] {"goods_id", "goods_name", "game_trade_no", "server_id", "server_name", "role_id", "role_name"}) {
            pay.putString(key, key + "1");
        }
        pay.putString("channel_openid", channel.getString("user_id"));
        pay.putString("amount", "6");
        String jhTradeNo = data(send(CabbageConf.CABBAGE_SDK_PAY, CabbageClientParams.getPayData(pay))).getString("jh_trade_no");

        for (int type = 1; type <= 5; type++) {
            CabbageSDKACHV event = achv(type);
            event.setUser_id(CabbageSDKAPP.jh_userid);
            event.setRoleId("r1");
            assertEquals(type, data(send(CabbageConf.CABBAGE_EVENT_PUSH, CabbageClientParams.pushEventData(event))).getInt("events"));
        }
        Bundle error = new Bundle();
        error.putString("event", "crash");
        // The content holds a space and an '&', which the builder must encode to survive the query
        // string.
        error.putString("content", "a b&c");
        assertEquals(1, data(send(CabbageConf.CABBAGE_REPORT_ERROR, CabbageClientParams.reportError(error))).getInt("reported"));
        assertEquals("0", data(send(CabbageConf.CABBAGE_CHANNEL_CERTIFICATION, CabbageClientParams.submitCertificationInfo())).getString("need_idcard"));
        assertEquals("HTTP_REQUEST_SUCCESS", send(CabbageConf.CABBAGE_HEART_REPORT, CabbageClientParams.heartReport()).code);

        // Unpaid, the order is not lost; paid, it is listed until the client reports it.
        assertEquals("[]", send(CabbageConf.CABBAGE_ORDERS_CALL, CabbageClientParams.ordersCallClient()).data.getString("data"));
        assertTrue(SdkServerStandIn.markPaid(jhTradeNo));
        String lost = send(CabbageConf.CABBAGE_ORDERS_CALL, CabbageClientParams.ordersCallClient()).data.getString("data");
        assertEquals(jhTradeNo, new JSONArray(lost).getJSONObject(0).getString("jh_trade_no"));
        Bundle purchase = new Bundle();
        purchase.putString("purchase_data", "receipt");
        purchase.putString("jh_trade_no", jhTradeNo);
        JSONObject delivered = data(send(CabbageConf.CABBAGE_CLIENT_CALLBACK, CabbageClientParams.questPayResult(purchase)));
        assertEquals("delivered", delivered.getString("state"));
        assertEquals("receipt", delivered.getString("purchase_data"));
        assertEquals("[]", send(CabbageConf.CABBAGE_ORDERS_CALL, CabbageClientParams.ordersCallClient()).data.getString("data"));

        purchase.putString("jh_trade_no", "JH0");
        // An unknown trade number is refused, and after that a heartbeat with a wrong access token
        // is refused too.
        assertEquals(" HTTP_REQUEST_FAIL", send(CabbageConf.CABBAGE_CLIENT_CALLBACK, CabbageClientParams.questPayResult(purchase)).code);
        CabbageSDKAPP.accesstoken = "not-the-token";
        assertEquals(" HTTP_REQUEST_FAIL", send(CabbageConf.CABBAGE_HEART_REPORT, CabbageClientParams.heartReport()).code);
    }

    @Test
    public void buildersPutEachEventTypesFieldsAndTheChannelsSdkInfo() throws Exception {
        // Indexed by event type: entry 0 is an unused "" so that eventFields[type] is that type's
        // time field.
        String[] eventFields = {"", "register_time", "login_time", "level_time", "yuanbao_time", "logout_time"};
        for (int type = 1; type <= 5; type++) {
            CabbageSDKACHV event = new CabbageSDKACHV();
            event.setDataType(type);
            event.setUser_id("u1");
            event.setRoleId("r1");
            event.setRoleName("hero");
            event.setLevel("7");
            event.setRoleCTime("t1");
            event.setLoginTime("t2");
            event.setLevelOld("6");
            event.setLevelNew("7");
            event.setRoleLevelMTime("t3");
            event.setYuanbaoTime("t4");
            event.setYuanbaoOld("10");
            event.setYuanbaoChange("5");
            event.setYuanbaoType("1");
            event.setYuanbaoChangeMsg("gift");
            event.setLogoutTime("t5");
            Map<String, String> q = parse(CabbageClientParams.pushEventData(event));
            assertEquals(String.valueOf(type), q.get("event_type"));
            assertEquals("u1", q.get("user_id"));
            assertEquals("hero", q.get("role_name"));
            for (int other = 1; other <= 5; other++) {
                // Each event type carries its own time field and none of the other four.
                assertEquals(other == type, q.containsKey(eventFields[other]));
            }
        }
        Map<String, String> levelUp = parse(CabbageClientParams.pushEventData(achv(3)));
        assertTrue(levelUp.keySet().containsAll(Arrays.asList("level_old", "level_new")));
        Map<String, String> yuanbao = parse(CabbageClientParams.pushEventData(achv(4)));
        assertTrue(yuanbao.keySet().containsAll(Arrays.asList("yuanbao_old", "yuanbao_change", "yuanbao_type", "yuanbao_change_msg")));

        Bundle pay = new Bundle();
        // The bundle's sdk_info holds JSON, and the builder sends the inner "sdk_info" value,
        // "channel-info".
        pay.putString("sdk_info", "{\"sdk_info\":\"channel-info\"}");
        assertEquals("channel-info", parse(CabbageClientParams.questPayResult(pay)).get("sdk_info"));

        // Only the device fields: no time and no sign.
        Map<String, String> certification = parse(CabbageClientParams.submitCertificationInfo());
        // Must be exactly these device fields, so any added time or sign key fails the comparison.
        assertEquals(new HashSet<>(Arrays.asList("package_name", "sign_md5", "package_id", "o_package_id", "channel",
                "game_id", "device_type", "imei", "device_num", "device_os", "device_system", "sdk_version",
                "device_factory", "device_screen", "android_id", "net_work", "uuid", "mac", "oaid", "vaid", "aaid",
                "channel_version")), certification.keySet());
        assertEquals(CabbageConf.SDK_VERSION, certification.get("sdk_version"));
    }

    private static CabbageSDKACHV achv(int type) {
        CabbageSDKACHV event = new CabbageSDKACHV();
        event.setDataType(type);
        return event;
    }

    /** The data of a reply that must have succeeded. */
    private static JSONObject data(Reply reply) throws Exception {
        // On failure the message shows the whole reply, which holds the server's code and msg.
        assertEquals(reply.data.toString(), "HTTP_REQUEST_SUCCESS", reply.code);
        return new JSONObject(reply.data.getString("data"));
    }

    /**
     * Splits on '&' and then on the first '=' of each pair, URL-decoding only the value. For
     * example, "role_name=hero&x=a%26b" gives role_name → "hero" and x → "a&b". A pair without '='
     * makes substring throw.
     */
    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
