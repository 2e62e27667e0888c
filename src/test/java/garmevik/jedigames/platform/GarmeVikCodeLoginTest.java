/*
 * Tests the SMS-code login and find-password screens while the device reports Wi-Fi as its active
 * network. setUp sets that network before startPlatform, so the platform sees Wi-Fi from the
 * start. The helpers open code login from the entrance, request a code for PHONE, or move through
 * account login to find-password. SdkServerStandIn.lastCode supplies the issued code, and wrong
 * derives a code that must fail. The tests cover the fallback from phone login, the countdown,
 * length checks that refuse before any request, refused codes and the support text.
 */
package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.await;
import static com.calnelia.survivordangerzone.TestSupport.shown;
import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static garmevik.jedigames.platform.LoginSteps.agree;
import static garmevik.jedigames.platform.LoginSteps.click;
import static garmevik.jedigames.platform.LoginSteps.doLogin;
import static garmevik.jedigames.platform.LoginSteps.refused;
import static garmevik.jedigames.platform.LoginSteps.text;
import static garmevik.jedigames.platform.LoginSteps.toast;
import static garmevik.jedigames.platform.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.calnelia.survivordangerzone.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import sdkserver.SdkServerStandIn;

/** SMS-code login with Wi-Fi as the active network (no operator one-key login), and the code checks. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikCodeLoginTest {

    /**
     * An eleven-digit number. The send toast shows it masked as 139****5678.
     */
    private static final String PHONE = "13912345678";

    private Activity activity;

    @Before
    public void setUp() {
        // This must run before startPlatform so the connectivity seen during startup is already
        // Wi-Fi.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TestSupport.startServer();
        activity = LoginSteps.startPlatform();
    }

    private GarmeVikActivityCodeLogin codeLogin() {
        // Code login is reached through the entrance's other-login button, which the entrance test
        // shows works without the agreement tick.
        GarmeVikActivityEntrance entrance = await(GarmeVikActivityEntrance.class);
        click(entrance, "garmevik_other_login");
        return await(GarmeVikActivityCodeLogin.class);
    }

    /** The code-login dialog after a code was sent to PHONE. */
    private GarmeVikActivityCodeLogin codeSent() {
        GarmeVikActivityCodeLogin codeLogin = codeLogin();
        type(codeLogin, "garmevik_et_phone", PHONE);
        click(codeLogin, "garmevik_tv_code");
        toast("验证码已发送至139****5678");
        return codeLogin;
    }

    private GarmeVikActivityFindPwd findPassword(GarmeVikActivityCodeLogin codeLogin, String account) {
        // Passes from code login to account login, types the account and opens forgot password. An
        // empty account is allowed here so the find-password checks can be tried.
        click(codeLogin, "garmevik_acconut_login");
        GarmeVikActivityLogin login = await(GarmeVikActivityLogin.class);
        type(login, "garmevik_et_account", account);
        click(login, "garmevik_forget_password");
        return await(GarmeVikActivityFindPwd.class);
    }

    private static String wrong(String code) {
        // Returns a code that cannot match: 0000 becomes 1111, and any other code becomes 0000.
        return code.equals("0000") ? "1111" : "0000";
    }

    @Test
    public void phoneLoginOnWifiFallsBackToTheCodeLogin() {
        doLogin();
        GarmeVikActivityEntrance entrance = await(GarmeVikActivityEntrance.class);
        agree(entrance);
        click(entrance, "garmevik_login");

        GarmeVikActivityCodeLogin codeLogin = await(GarmeVikActivityCodeLogin.class);
        assertNull(shown(GarmeVikActivityEntrance.class));
        // On the fallback screen the phone-login button is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, TestSupport.view(codeLogin, "garmevik_phone_login").getVisibility());
    }

    @Test
    public void codeRequestCountsDownAndTheCodeLogsIn() {
        LoginSteps.Login login = doLogin();
        GarmeVikActivityCodeLogin codeLogin = codeSent();
        View button = TestSupport.view(codeLogin, "garmevik_tv_code");
        assertFalse(button.isEnabled());
        // Ten seconds of main-looper time must leave 49 or 50 on the label. Accepting both values
        // allows one tick of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(text(codeLogin, "garmevik_tv_code").matches("已发送（(49|50)\\)"));

        type(codeLogin, "garmevik_et_code", SdkServerStandIn.lastCode(PHONE));
        agree(codeLogin);
        click(codeLogin, "garmevik_next");
        login.await();
        assertEquals(PHONE, login.nickName);
        assertEquals(1, login.isReg);
        assertNull(shown(GarmeVikActivityCodeLogin.class));
        // Logging in stops the countdown and restores both the button and its text.
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", text(codeLogin, "garmevik_tv_code"));
        // The countdown was stopped: a tick later the button is still free for the next phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", text(codeLogin, "garmevik_tv_code"));
    }

    @Test
    public void phoneAndCodeLengthsAreCheckedBeforeAnyRequest() {
        LoginSteps.Login login = doLogin();
        GarmeVikActivityCodeLogin codeLogin = codeLogin();
        // A ten-digit phone is refused before any code is requested.
        type(codeLogin, "garmevik_et_phone", "1391234567");
        refused(codeLogin, "garmevik_tv_code", "请输入正确手机号");
        agree(codeLogin);
        type(codeLogin, "garmevik_et_code", "1234");
        // A four-digit code with a ten-digit phone is refused, and so is a valid phone with an
        // empty code. The code button stays enabled, so no request went out.
        refused(codeLogin, "garmevik_next", "请输入正确的手机号或者验证码");
        type(codeLogin, "garmevik_et_phone", PHONE);
        type(codeLogin, "garmevik_et_code", "");
        refused(codeLogin, "garmevik_next", "请输入正确的手机号或者验证码");
        assertTrue(TestSupport.view(codeLogin, "garmevik_tv_code").isEnabled());

        GarmeVikActivityFindPwd findPwd = findPassword(codeLogin, "");
        refused(findPwd, "garmevik_get_code", "请输入游戏账号!");
        type(findPwd, "garmevik_et_code", "123");
        // Codes of three and five digits are refused. Four digits passes the code check, so the
        // empty account refuses the last try, which shows the code is checked before the account.
        refused(findPwd, "garmevik_next", "请输入正确的验证码");
        type(findPwd, "garmevik_et_code", "12345");
        refused(findPwd, "garmevik_next", "请输入正确的验证码");
        type(findPwd, "garmevik_et_code", "1234");
        refused(findPwd, "garmevik_next", "请输入游戏账号");
        assertEquals(findPwd, shown(GarmeVikActivityFindPwd.class));
        // None of these refusals fired the login callback.
        assertEquals(0, login.calls);
    }

    @Test
    public void refusedCodeKeepsTheScreenWithTheServersMessage() throws Exception {
        // A phone account exists so that find-password has a phone to send a code to.
        String account = LoginSteps.phoneAccount(activity, "13700001111").getString("account");
        LoginSteps.Login login = doLogin();
        GarmeVikActivityCodeLogin codeLogin = codeSent();
        type(codeLogin, "garmevik_et_code", wrong(SdkServerStandIn.lastCode(PHONE)));
        agree(codeLogin);
        // The server's refusal message is shown and the dialog stays up.
        refused(codeLogin, "garmevik_next", "验证码错误");
        assertEquals(codeLogin, shown(GarmeVikActivityCodeLogin.class));

        GarmeVikActivityFindPwd findPwd = findPassword(codeLogin, account);
        click(findPwd, "garmevik_get_code");
        toast("验证码已发送至137****1111");
        type(findPwd, "garmevik_et_code", wrong(SdkServerStandIn.lastCode("13700001111")));
        click(findPwd, "garmevik_next");
        toast("验证码错误");
        assertEquals(findPwd, shown(GarmeVikActivityFindPwd.class));
        assertNull(shown(GarmeVikActivityNewPwd.class));
        assertEquals(0, login.calls);
    }

    @Test
    public void supportTextWithoutABracketShowsWhole() {
        // A support text with no bracket. isInited is cleared so init runs again and fetches it.
        SdkServerStandIn.kefuQQ = "客服QQ:4000000000";
        GarmeVikPlatform.isInited = false;
        LoginSteps.startPlatform();
        // Waits until init has stored the new text before any screen is opened.
        assertTrue(waitFor(() -> "客服QQ:4000000000".equals(GarmeVikSDKBean.kefuQQ)));
        doLogin();
        GarmeVikActivityFindPwd findPwd = findPassword(codeLogin(), "");
        assertEquals("客服QQ:4000000000", text(findPwd, "garmevik_kefu"));
    }
}
