/*
 * Runs the steps the platform inserts between a successful login and the game's login callback.
 * Each test sets SdkServerStandIn flags to require phone binding, real-name verification, an ID
 * check or a notice page. It then logs in as a guest and fills in each dialog as it appears. The
 * game's Login must have no user id until the last required step passes. The tests then check the
 * reported user, the saved token and local data, the toasts that refuse bad input, and the reports
 * that reach the action callback.
 */
package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.startServer;
import static com.calnelia.survivordangerzone.TestSupport.toast;
import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static com.calnelia.survivordangerzone.TestSupport.waitForDialog;
import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServerStandIn;

/** doCpLoginCallback and on: bind phone, real-name verification, notice page, real-name check, the game's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginFlowTest {

    /**
     * Eleven digits starting with 1; a later test sends ten digits to check the length rule.
     */
    private static final String PHONE = "13912345678";
    private static final String NAME = "张三";
    /**
     * An 18-character ID number; the refusal test drops its first character or changes its last
     * two.
     */
    private static final String ID = "11010519491231002X";

    /**
     * Records what the game's callback receives; the tests treat a null userId as no callback yet.
     */
    private final Login login = new Login();
    private Activity activity;

    @Before
    public void setUp() {
        startServer();
        SdkServerStandIn.floatUrl = "";
    }

    private String[] loginAsGuest() throws Exception {
        activity = startPlatform();
        GarmeVikPlatform.getInstance().doLogin(login);
        // guestRegister's result gives the guest's name in guest[0] and password in guest[1].
        return guestRegister();
    }

    private static void verify(Dialog dialog, String name, String id) {
        type(dialog, "garmevik_et_name", name);
        type(dialog, "garmevik_et_idCard", id);
        // Used for both the real-name dialog and the check-user dialog, which share these view
        // ids.
        click(dialog, "garmevik_name_checkout");
    }

    private static boolean toastIs(String text) {
        // Polls because toasts that depend on a server reply come later; local input checks are
        // read with toast() at once.
        return waitFor(() -> text.equals(toast()));
    }

    @Test
    public void requiredStepsAndNoticeRunBeforeTheGameGetsTheUser() throws Exception {
        SdkServerStandIn.bindPhoneRequired = true;
        SdkServerStandIn.realNameRequired = true;
        SdkServerStandIn.checkIdcard = true;
        SdkServerStandIn.noticeUrl = SdkServerStandIn.PAGE_HOST + "/page/notice";
        String[] guest = loginAsGuest();

        Dialog bind = waitForDialog(GarmeVikActivityBind.class);
        type(bind, "garmevik_et_name", PHONE);
        click(bind, "garmevik_get_code");
        // The code is read back from the server's record for this phone once the request has
        // arrived.
        assertTrue(waitFor(() -> SdkServerStandIn.lastCode(PHONE) != null));
        type(bind, "garmevik_et_code", SdkServerStandIn.lastCode(PHONE));
        click(bind, "garmevik_bind");

        Dialog realName = waitForDialog(GarmeVikActivityRealVerify.class);
        verify(realName, NAME, ID);
        assertTrue(toastIs("认证成功"));
        assertFalse(realName.isShowing());

        // The notice starts between 400 and 600 ms after verification: nothing has started at 400,
        // and the activity has started by 600.
        later(400);
        assertNull(shadowOf(activity).getNextStartedActivity());
        later(200);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GarmeVikNotice.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the notice activity is built from it
        // here.
        GarmeVikNotice notice = Robolectric.buildActivity(GarmeVikNotice.class, intent).setup().get();
        WebView page = notice.findViewById(GarmeVikRESFinder.getId(notice, "id", "garmevik_notice_webview"));
        assertEquals(SdkServerStandIn.noticeUrl, shadowOf(page).getLastLoadedUrl());
        // The game still has no user while the notice is open.
        assertNull(login.userId);
        // Backing out of the notice finishes it and opens the ID check.
        notice.onBackPressed();

        Dialog check = waitForDialog(GarmeVikActivityCheckUser.class);
        assertTrue(notice.isFinishing());
        verify(check, NAME, ID);
        assertTrue(waitFor(() -> login.userId != null));
        assertFalse(check.isShowing());
        assertEquals(0, login.code);
        assertEquals(guest[0], login.nickName);
        assertEquals(1, login.isReg);
        // The saved token user must hold exactly the user id and token the game was given.
        assertEquals(login.userId, GarmeVikLoginTokenUser.getTokenUser(activity).get("userId"));
        assertEquals(login.token, GarmeVikLoginTokenUser.getTokenUser(activity).get("token"));

        // The guest is stored locally, and the SDK bean keeps the password, phone and ID number
        // entered along the way.
        assertTrue(GarmeVikLoginUIUser.searchLocalUserInfo(activity, guest[0]));
        assertEquals(guest[1], GarmeVikSDKBean.currentPassword);
        assertEquals(PHONE, GarmeVikSDKBean.currentPhoneNumber);
        assertEquals(ID, GarmeVikSDKBean.currentIDCardNumber);

        // The next login's reply carries the ID number; the log does not.
        long logins = loggedIn();
        doLogin();
        assertTrue(waitFor(() -> loggedIn() > logins));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(ID)));
    }

    private static long loggedIn() {
        // Counts log lines that equal the login-success message exactly, so a new login shows up
        // as a higher count.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.equals("登录成功")).count();
    }

    @Test
    public void badPhoneCodeNameAndIdAreRefusedOnTheWayIn() throws Exception {
        SdkServerStandIn.bindPhoneRequired = true;
        SdkServerStandIn.realNameRequired = true;
        SdkServerStandIn.checkIdcard = true;
        loginAsGuest();

        Dialog bind = waitForDialog(GarmeVikActivityBind.class);
        // A ten-digit number is refused before any request is sent, so its toast is already there.
        type(bind, "garmevik_et_name", "1391234567");
        click(bind, "garmevik_get_code");
        assertEquals("请输入正确的手机号", toast());
        type(bind, "garmevik_et_name", PHONE);
        // A three-digit code fails the local length check, while a four-digit code reaches the
        // server and is refused there.
        type(bind, "garmevik_et_code", "123");
        click(bind, "garmevik_bind");
        assertEquals("请输入正确的验证码", toast());
        type(bind, "garmevik_et_code", "1234");
        click(bind, "garmevik_bind");
        assertTrue(toastIs("验证码错误"));
        assertTrue(bind.isShowing());
        // Backing out of binding moves on to real-name verification even though no phone was
        // bound.
        click(bind, "garmevik_back");

        Dialog realName = waitForDialog(GarmeVikActivityRealVerify.class);
        // Local checks, in order: a one-character name, an empty ID, then a 17-character ID. The
        // last variant has the right length and is refused by the server.
        verify(realName, "张", ID);
        assertEquals("请输入正确姓名", toast());
        verify(realName, NAME, "");
        assertEquals("身份证身份证号码不能为空", toast());
        verify(realName, NAME, ID.substring(1));
        assertEquals("非法身份证号", toast());
        verify(realName, NAME, "1101051949123100ZZ");
        assertTrue(toastIs("身份信息错误"));
        assertTrue(realName.isShowing());
        // The correct pair closes verification and leads on to the ID check.
        verify(realName, NAME, ID);

        Dialog check = waitForDialog(GarmeVikActivityCheckUser.class);
        // A different name with the same ID does not match the verified identity, so the check
        // stays open and the game still has no user.
        verify(check, "李四", ID);
        assertTrue(toastIs("身份信息与实名信息不一致"));
        assertTrue(check.isShowing());
        assertNull(login.userId);
        verify(check, NAME, ID);
        assertTrue(waitFor(() -> login.userId != null));
    }

    @Test
    public void roleInfoAndScreenActionsReachTheActionCallback() throws Exception {
        Actions actions = new Actions();
        // Set before login so that the login's own reports are captured as well.
        GarmeVikPlatform.getInstance().setActionCallback(actions);
        SdkServerStandIn.bindPhoneRequired = true;
        loginAsGuest();
        // Skipping the bind still completes login, and both the login and the bind screen are
        // reported with their action codes.
        click(waitForDialog(GarmeVikActivityBind.class), "garmevik_back");
        assertTrue(waitFor(() -> login.userId != null));
        assertTrue(actions.has(login.userId + " 7117 login_success"));
        assertTrue(actions.has(login.userId + " 7112 bind_phone_ui"));

        GarmeVikRoleInfo role = new GarmeVikRoleInfo();
        role.cpServerId = "s3";
        role.cpUid = "r42";
        role.cpUserLevel = "12";
        role.cpVip = 2;
        role.cpUserName = "勇者";
        GarmeVikPlatform.getInstance().submitRoleInfo(role);
        // Reports read as user id, action code and payload; code 7118 carries the role as JSON.
        String last = actions.reports.get(actions.reports.size() - 1);
        assertTrue(last.startsWith(login.userId + " 7118 "));
        JSONObject reported = new JSONObject(last.substring((login.userId + " 7118 ").length()));
        // The report renames the role fields: cpServerId to server_id, cpUid to role_id,
        // cpUserLevel to role_level, cpVip to vip and cpUserName to role_name.
        assertEquals(login.userId, reported.getString("user_id"));
        assertEquals("s3", reported.getString("server_id"));
        assertEquals("r42", reported.getString("role_id"));
        assertEquals(12, reported.getInt("role_level"));
        assertEquals("2", reported.getString("vip"));
        assertEquals("勇者", reported.getString("role_name"));
    }
}
