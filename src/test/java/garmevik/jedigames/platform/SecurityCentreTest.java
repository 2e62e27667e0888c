package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.startServer;
import static com.calnelia.survivordangerzone.TestSupport.toast;
import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static com.calnelia.survivordangerzone.TestSupport.waitForDialog;
import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServerStandIn;

/** The security centre, opened from the login screen's link for a saved account. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCentreTest {

    private static final String PHONE = "13800001111";
    private static final String ID = "11010519491231002X";

    private Activity activity;
    private String account;

    @Before
    public void setUp() {
        startServer();
        SdkServerStandIn.floatUrl = "";
    }

    /** A guest account (with real-name data or a bound phone when asked), logged out, back on the login screen. */
    private Dialog savedAccountOnLoginScreen(boolean realName, boolean phone) throws Exception {
        // These flags decide which dialogs follow the guest register. The bind dialog is handled
        // before the real-name dialog.
        SdkServerStandIn.realNameRequired = realName;
        SdkServerStandIn.bindPhoneRequired = phone;
        activity = startPlatform();
        Login first = new Login();
        GarmeVikPlatform.getInstance().doLogin(first);
        account = guestRegister()[0];
        if (phone) {
            Dialog bind = waitForDialog(GarmeVikActivityBind.class);
            type(bind, "garmevik_et_name", PHONE);
            type(bind, "garmevik_et_code", code(bind, "garmevik_get_code"));
            click(bind, "garmevik_bind");
        }
        if (realName) {
            Dialog verify = waitForDialog(GarmeVikActivityRealVerify.class);
            type(verify, "garmevik_et_name", "张三");
            type(verify, "garmevik_et_idCard", ID);
            click(verify, "garmevik_name_checkout");
        }
        // The first login's callback gets a userId only when the whole register flow ends, so the
        // logout waits for it.
        assertTrue(waitFor(() -> first.userId != null));
        GarmeVikPlatform.getInstance().doLogout();
        GarmeVikPlatform.getInstance().doLogin(new Login());
        Dialog login = toLoginScreen();
        // The filled-in account shows that the guest account was saved before logout.
        assertEquals(account, text(login, "garmevik_et_account"));
        return login;
    }

    private static Dialog security(Dialog login) {
        click(login, "garmevik_security_setting");
        return waitForDialog(GarmeVikActivitySecurity.class);
    }

    private static String code(Dialog dialog, String idName) {
        click(dialog, idName);
        assertTrue(waitFor(() -> SdkServerStandIn.lastCode(PHONE) != null));
        return SdkServerStandIn.lastCode(PHONE);
    }

    @Test
    public void bindPhoneBeforeLoginSavesItWithTheAccount() throws Exception {
        Dialog login = savedAccountOnLoginScreen(false, false);
        Dialog security = security(login);
        // With no phone bound, the link reads "绑定手机"; with one bound, it reads "更换手机", as checked
        // in changeBind.
        assertEquals("绑定手机", text(security, "garmevik_phone"));
        click(security, "garmevik_phone");

        Dialog bind = waitForDialog(GarmeVikActivityBindPre.class);
        type(bind, "garmevik_et_name", PHONE);
        type(bind, "garmevik_et_code", code(bind, "garmevik_get_code"));
        click(bind, "garmevik_bind");
        // Binding returns to the login screen with the same account, keeps it saved locally and
        // sets currentPhoneNumber to PHONE.
        assertTrue(waitFor(login::isShowing));
        assertFalse(bind.isShowing());
        assertEquals(account, text(login, "garmevik_et_account"));
        assertTrue(GarmeVikLoginUIUser.searchLocalUserInfo(activity, account));
        assertEquals(PHONE, GarmeVikSDKBean.currentPhoneNumber);
    }

    @Test
    public void changeBindUnbindsThePhoneAfterTwoClicks() throws Exception {
        Dialog security = security(savedAccountOnLoginScreen(false, true));
        assertEquals("更换手机", text(security, "garmevik_phone"));
        click(security, "garmevik_phone");
        Dialog change = waitForDialog(GarmeVikActivityChangeBind.class);
        assertEquals(account, text(change, "garmevik_et_name"));
        type(change, "garmevik_et_phone", PHONE);
        type(change, "garmevik_et_code", code(change, "garmevik_get_code"));
        // The first next-click only shows the toast asking for a second click. The second click
        // unbinds and opens the bind dialog.
        click(change, "garmevik_next");
        assertEquals("再次点击确认解绑手机号", toast());
        click(change, "garmevik_next");

        Dialog bindAgain = waitForDialog(GarmeVikActivityBindPre.class);
        assertFalse(change.isShowing());
        click(bindAgain, "garmevik_back");
        // Going back from the bind dialog shows the security centre with the unbound label again.
        assertEquals("绑定手机", text(waitForDialog(GarmeVikActivitySecurity.class), "garmevik_phone"));
    }

    @Test
    public void refusedUnbindShowsTheServersMessage() throws Exception {
        click(security(savedAccountOnLoginScreen(false, true)), "garmevik_phone");
        Dialog change = waitForDialog(GarmeVikActivityChangeBind.class);
        type(change, "garmevik_et_phone", PHONE);
        // Types a code sure to differ from the one sent: "1111" if the real code is "0000",
        // otherwise "0000".
        type(change, "garmevik_et_code", code(change, "garmevik_get_code").equals("0000") ? "1111" : "0000");
        click(change, "garmevik_next");
        click(change, "garmevik_next");
        assertTrue(waitFor(() -> "验证码错误".equals(toast())));
        assertTrue(change.isShowing());
    }

    @Test
    public void deleteAccountAfterIdAndConfirmLeavesLoginWithoutIt() throws Exception {
        // The account needs real-name data here, because deletion checks the ID given against it.
        Dialog login = savedAccountOnLoginScreen(true, false);
        click(security(login), "garmevik_delete");
        Dialog delete = waitForDialog(GarmeVikActivityDeleteAccount.class);
        assertTrue(text(delete, "garmevik_content").contains(account));
        type(delete, "garmevik_idCard", ID);
        click(delete, "garmevik_confirm");
        // Deletion takes two confirmations: the ID dialog, then the separate confirm dialog.
        click(waitForDialog(GarmeVikActivityDeleteConfirm.class), "garmevik_confirm");

        Dialog tips = waitForDialog(GarmeVikActivityDeleteTips.class);
        assertEquals("账号" + account + "已删除", text(tips, "garmevik_title"));
        assertFalse(delete.isShowing());
        click(tips, "garmevik_back");
        assertTrue(waitFor(login::isShowing));
        // After deletion the login screen's account field is empty and no local entry is left.
        assertEquals("", text(login, "garmevik_et_account"));
        assertFalse(GarmeVikLoginUIUser.searchLocalUserInfo(activity, account));
    }

    @Test
    public void deleteNeedsAnIdOfEighteenThatTheServerKnows() throws Exception {
        Dialog login = savedAccountOnLoginScreen(true, false);
        click(security(login), "garmevik_delete");
        Dialog delete = waitForDialog(GarmeVikActivityDeleteAccount.class);
        // Dropping the first character leaves 17 characters, which is refused on the device with a
        // toast, before any confirm dialog.
        type(delete, "garmevik_idCard", ID.substring(1));
        click(delete, "garmevik_confirm");
        assertEquals("请输入正确身份证号", toast());
        type(delete, "garmevik_idCard", "110105194912310011");
        click(delete, "garmevik_confirm");
        click(waitForDialog(GarmeVikActivityDeleteConfirm.class), "garmevik_confirm");
        assertTrue(waitFor(() -> "身份证号与实名信息不一致".equals(toast())));
        // After the refusal, the delete dialog stays open and the account stays saved.
        assertTrue(delete.isShowing());
        assertTrue(GarmeVikLoginUIUser.searchLocalUserInfo(activity, account));
    }
}
