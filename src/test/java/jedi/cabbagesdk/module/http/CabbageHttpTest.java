package jedi.cabbagesdk.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.calnelia.survivordangerzone.TestSupport;
import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import garmevik.jedigames.platform.GarmeVikSDKBean;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;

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
        CabbageSDKAPP.appKey = "not-the-key";
        String badlySigned = CabbageClientParams.firstActivation();
        CabbageSDKAPP.appKey = key;
        Reply refused = send(CabbageConf.CABBAGE_SDK_FIRST, badlySigned);
        assertEquals(" HTTP_REQUEST_FAIL", refused.code);
        assertNotEquals(0, refused.data.getInt("code"));
        assertFalse(refused.data.getString("msg").isEmpty());
    }

    @Test
    public void replyWithoutCodeMsgDataAndTransportFailureTakeTheErrorPaths() throws Exception {
        // A page is no JSON reply: the request is answered, but no callback fires.
        int served = SdkServerStandIn.served();
        Reply page = new Reply();
        new CabbageHttp().sendGet(SdkServerStandIn.PAGE_HOST + "/page/center", "", CabbageConf.MAX_HTTP_CONNECTION_TIME, page);
        assertTrue(TestSupport.waitFor(() -> SdkServerStandIn.served() > served));
        assertFalse(page.await(1000));
        assertNull(page.code);

        Reply failed = send("https://sdk-server.example:1/api/user/first_up", CabbageClientParams.firstActivation());
        assertEquals(" HTTP_REQUEST_FAIL", failed.code);
        assertEquals(-100, failed.data.getInt("code"));
    }

    @Test
    public void buildersNoFlowSendsSignTheirFields() throws Exception {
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
            Map<String, String> q = signed(CabbageClientParams.pushEventData(event));
            assertEquals(String.valueOf(type), q.get("event_type"));
            assertEquals("u1", q.get("user_id"));
            assertEquals("hero", q.get("role_name"));
            for (int other = 1; other <= 5; other++) {
                assertEquals(other == type, q.containsKey(eventFields[other]));
            }
        }
        Map<String, String> levelUp = signed(CabbageClientParams.pushEventData(achv(3)));
        assertTrue(levelUp.keySet().containsAll(Arrays.asList("level_old", "level_new")));
        Map<String, String> yuanbao = signed(CabbageClientParams.pushEventData(achv(4)));
        assertTrue(yuanbao.keySet().containsAll(Arrays.asList("yuanbao_old", "yuanbao_change", "yuanbao_type", "yuanbao_change_msg")));

        Bundle pay = new Bundle();
        pay.putString("sdk_info", "{\"sdk_info\":\"channel-info\"}");
        pay.putString("purchase_data", "p");
        pay.putString("signature", "s");
        pay.putString("v", "1");
        pay.putString("jh_trade_no", "JH1");
        Map<String, String> quest = signed(CabbageClientParams.questPayResult(pay));
        assertEquals("channel-info", quest.get("sdk_info"));
        assertEquals("JH1", quest.get("jh_trade_no"));
        assertTrue(quest.containsKey("time"));

        Bundle error = new Bundle();
        error.putString("event", "crash");
        error.putString("content", "a b&c");
        Map<String, String> report = signed(CabbageClientParams.reportError(error));
        assertEquals("a b&c", report.get("content"));
        assertFalse(report.containsKey("time"));

        String userId = CabbageSDKAPP.jh_userid;
        String token = CabbageSDKAPP.accesstoken;
        CabbageSDKAPP.jh_userid = "JH42";
        CabbageSDKAPP.accesstoken = "tok";
        Map<String, String> orders = signed(CabbageClientParams.ordersCallClient());
        Map<String, String> heart = signed(CabbageClientParams.heartReport());
        CabbageSDKAPP.jh_userid = userId;
        CabbageSDKAPP.accesstoken = token;
        assertEquals("JH42", orders.get("user_id"));
        assertTrue(orders.containsKey("time"));
        assertEquals("JH42", heart.get("user_id"));
        assertEquals("tok", heart.get("access_token"));

        // Only the device fields: no time and no sign.
        Map<String, String> certification = parse(CabbageClientParams.submitCertificationInfo());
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

    /** The query's fields, after checking its sign over every other field with the Cabbage key. */
    private static Map<String, String> signed(String query) throws Exception {
        Map<String, String> q = parse(query);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        text.append(CabbageSDKAPP.appKey);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex.toString(), q.get("sign"));
        assertEquals("1.7.0", q.get("channel_version"));
        return q;
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
