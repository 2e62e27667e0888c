/*
 * Exercises the account login screen end to end through the LoginSteps helpers. Each test calls
 * doLogin, walks to the login screen, types and clicks by view name, and waits on the returned
 * Login for the callback. Accounts are created up front by direct HTTP posts (guest or
 * phoneAccount), so the server knows them but the device's store does not. After each flow,
 * saved() rereads the store the login screen keeps, so a test can check which account and password
 * were kept, replaced or removed. newPassword is the forgot-password path that two tests share.
 */
package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.await;
import static com.calnelia.survivordangerzone.TestSupport.shown;
import static garmevik.jedigames.platform.LoginSteps.agree;
import static garmevik.jedigames.platform.LoginSteps.click;
import static garmevik.jedigames.platform.LoginSteps.doLogin;
import static garmevik.jedigames.platform.LoginSteps.post;
import static garmevik.jedigames.platform.LoginSteps.refused;
import static garmevik.jedigames.platform.LoginSteps.text;
import static garmevik.jedigames.platform.LoginSteps.toLoginScreen;
import static garmevik.jedigames.platform.LoginSteps.toast;
import static garmevik.jedigames.platform.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calnelia.survivordangerzone.TestSupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import sdkserver.SdkServerStandIn;

/** The account login screen: guest register, account + password login, saved accounts, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikAccountLoginTest {

    /**
     * The game activity from startPlatform, used as the context for direct posts and for reading
     * the local store.
     */
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = LoginSteps.startPlatform();
    }

    /** Forgot password from the login screen, with the code the server sent to the account's phone. */
    private GarmeVikActivityNewPwd newPassword(GarmeVikActivityLogin login, String phone) {
        // The phone typed into the account field is what forgot-password carries over to the
        // find-password screen's name field.
        type(login, "garmevik_et_account", phone);
        click(login, "garmevik_forget_password");
        GarmeVikActivityFindPwd findPwd = await(GarmeVikActivityFindPwd.class);
        assertEquals(phone, text(findPwd, "garmevik_et_name"));
        click(findPwd, "garmevik_get_code");
        // The toast masks the middle of the phone. For 13600002222, substring(0, 3) gives 136 and
        // substring(7) gives 2222, so the toast reads 136****2222.
        toast("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
        // The get-code button stays disabled once a code has been sent.
        assertFalse(TestSupport.view(findPwd, "garmevik_get_code").isEnabled());
        // SdkServerStandIn.lastCode returns the code last issued for that phone, so the test can
        // type it without any SMS.
        type(findPwd, "garmevik_et_code", SdkServerStandIn.lastCode(phone));
        click(findPwd, "garmevik_next");
        return await(GarmeVikActivityNewPwd.class);
    }

    /** The accounts the login screen's store keeps: account to password. */
    private Map<String, String> saved() throws Exception {
        // readLocalUser reloads sLocalUsers from the device store, so the map reflects what the
        // last flow wrote. If an account appears twice, its later entry wins in the map.
        GarmeVikLoginUIUser.readLocalUser(activity);
        Map<String, String> accounts = new HashMap<>();
        for (int i = 0; i < GarmeVikLoginUIUser.sLocalUsers.length(); i++) {
            JSONObject user = GarmeVikLoginUIUser.sLocalUsers.getJSONObject(i);
            accounts.put(user.getString("account"), user.getString("pwd"));
        }
        return accounts;
    }

    private JSONObject guest() throws Exception {
        // Registers a guest by a direct post and returns its data object, leaving the device's
        // account store untouched.
        return post(activity, GarmeVikPlatformConst.URL_GUEST_REGISTER, GarmeVikHttpParams.guestrRegister()).getJSONObject("data");
    }

    @Test
    public void guestRegisterShowsTheNewAccountAndSavesItsScreenshot() throws Exception {
        LoginSteps.Login login = doLogin();
        GarmeVikActivityLogin screen = toLoginScreen();
        agree(screen);
        click(screen, "garmevik_quick_register");
        GarmeVikDialogAcc info = await(GarmeVikDialogAcc.class);
        String account = text(info, "garmevik_account");
        String password = text(info, "garmevik_password");
        // The account and password shown in the dialog must really log in at the server.
        assertEquals(0, post(activity, GarmeVikPlatformConst.URL_LOGIN, GarmeVikHttpParams.userLogin(account, password)).getInt("code"));

        // Without the storage permission the screenshot is refused with a prompt to enable it. The
        // permission is then granted and external storage mounted, so the second tap reports
        // success.
        refused(info, "garmevik_screen_shot", "请到设置中打开读写内存权限再使用此功能");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        refused(info, "garmevik_screen_shot", "截屏成功");
        // Exactly one non-empty .jpg must land in DCIM, so a repeated or empty save fails.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);

        click(info, "garmevik_login");
        login.await();
        assertEquals(account, login.nickName);
        // isReg is 1 here because the account was just registered. The account-login test expects
        // 0 for an account that already existed.
        assertEquals(1, login.isReg);
        assertNull(shown(GarmeVikDialogAcc.class));
        // Both the account dialog and the login screen close on success, and the store keeps the
        // password the dialog showed.
        assertNull(shown(GarmeVikActivityLogin.class));
        assertEquals(password, saved().get(account));
    }

    @Test
    public void accountLoginWithTheEyeAndTheSavedAccounts() throws Exception {
        JSONObject user = guest();
        String account = user.getString("account");
        String password = user.getString("password");
        LoginSteps.Login login = doLogin();
        GarmeVikActivityLogin screen = toLoginScreen();
        EditText pwd = TestSupport.view(screen, "garmevik_et_password");
        CheckBox eye = TestSupport.view(screen, "garmevik_eye");
        // The eye box switches the password field from masked to plain and back again.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.setChecked(true);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.setChecked(false);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(screen, "garmevik_et_account", account);
        type(screen, "garmevik_et_password", password);
        agree(screen);
        click(screen, "garmevik_login");
        login.await();
        assertEquals(0, login.code);
        assertEquals(user.getString("user_id"), login.userId);
        assertEquals(account, login.nickName);
        // isIdcard comes back as a string, while isReg is compared as an integer.
        assertEquals("0", login.isIdcard);
        assertEquals(0, login.isReg);
        // The sign is checked by rebuilding it: md5 over user_id, token and time, keyed with
        // GarmeVikSDKBean.appKey.
        Map<String, Object> signed = new HashMap<>();
        signed.put("user_id", login.userId);
        signed.put("token", login.token);
        signed.put("time", login.time);
        assertEquals(GarmeVikMD5.md5(signed, GarmeVikSDKBean.appKey), login.sign);
        assertNull(shown(GarmeVikActivityLogin.class));
        // A successful login stores the account together with its password.
        assertEquals(password, saved().get(account));

        // After logout and a fresh doLogin, the login screen is prefilled with the last saved
        // account.
        GarmeVikPlatform.getInstance().doLogout();
        doLogin();
        screen = toLoginScreen();
        assertEquals(account, text(screen, "garmevik_et_account"));
        assertEquals(password, text(screen, "garmevik_et_password"));
        // The fields are cleared so the test can see the dropdown's choice refill them.
        type(screen, "garmevik_et_account", "");
        type(screen, "garmevik_et_password", "");
        click(screen, "garmevik_account_list");
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = dropdown.getContentView().findViewById(GarmeVikRESFinder.getId(activity, "id", "garmevik_show_acc"));
        View row = list.getAdapter().getView(0, null, list);
        // Tapping a row closes the dropdown and fills both fields.
        row.findViewById(GarmeVikRESFinder.getId(activity, "id", "garmevik_rl_acc")).performClick();
        assertFalse(dropdown.isShowing());
        assertEquals(account, text(screen, "garmevik_et_account"));
        assertEquals(password, text(screen, "garmevik_et_password"));

        // Reopening shows the same popup and list objects held from the first opening.
        click(screen, "garmevik_account_list");
        assertTrue(dropdown.isShowing());
        // The row's close button deletes the only saved account from both the list and the device
        // store.
        list.getAdapter().getView(0, null, list).findViewById(GarmeVikRESFinder.getId(activity, "id", "garmevik_close_row")).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(saved().containsKey(account));
    }

    @Test
    public void forgotPasswordSetsANewOneAndFillsTheLoginScreen() throws Exception {
        // A phone-registered account is needed because the forgot-password code goes to the
        // account's phone.
        String phone = LoginSteps.phoneAccount(activity, "13600002222").getString("account");
        LoginSteps.Login login = doLogin();
        GarmeVikActivityNewPwd newPwd = newPassword(toLoginScreen(), phone);
        assertNull(shown(GarmeVikActivityFindPwd.class));
        type(newPwd, "garmevik_et_password1", "newpass1");
        type(newPwd, "garmevik_et_password2", "newpass1");
        click(newPwd, "garmevik_name_checkout");
        toast("密码修改成功!");

        // After the change, the new-password screen closes and the login screen returns with the
        // phone and the new password filled in and saved.
        GarmeVikActivityLogin screen = await(GarmeVikActivityLogin.class);
        assertNull(shown(GarmeVikActivityNewPwd.class));
        assertEquals(phone, text(screen, "garmevik_et_account"));
        assertEquals("newpass1", text(screen, "garmevik_et_password"));
        assertEquals("newpass1", saved().get(phone));
        agree(screen);
        click(screen, "garmevik_login");
        login.await();
        assertEquals(phone, login.nickName);
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndNoCallback() throws Exception {
        // The guest exists at the server but was never saved locally, so a refused login must not
        // add it.
        String account = guest().getString("account");
        LoginSteps.Login login = doLogin();
        GarmeVikActivityLogin screen = toLoginScreen();
        type(screen, "garmevik_et_account", account);
        type(screen, "garmevik_et_password", "wrong-password");
        agree(screen);
        click(screen, "garmevik_login");
        toast("密码错误");
        assertEquals(screen, shown(GarmeVikActivityLogin.class));
        // A refusal fires no callback and leaves the login screen up.
        assertEquals(0, login.calls);
        assertFalse(saved().containsKey(account));
    }

    @Test
    public void passwordRules() throws Exception {
        String phone = LoginSteps.phoneAccount(activity, "13600003333").getString("account");
        doLogin();
        GarmeVikActivityLogin screen = toLoginScreen();
        EditText loginPwd = TestSupport.view(screen, "garmevik_et_password");
        // The space appended between ab and c is dropped, leaving abc, so the login password field
        // filters out spaces.
        loginPwd.getText().append("ab").append(" ").append("c");
        assertEquals("abc", loginPwd.getText().toString());
        type(screen, "garmevik_et_password", "");

        GarmeVikActivityNewPwd newPwd = newPassword(screen, phone);
        // The checks fire in order: empty, then fewer than six characters (abc12 has five), then
        // the two fields not matching.
        refused(newPwd, "garmevik_name_checkout", "密码不能为空");
        type(newPwd, "garmevik_et_password1", "abc12");
        type(newPwd, "garmevik_et_password2", "abc12");
        refused(newPwd, "garmevik_name_checkout", "密码至少需要6位");
        type(newPwd, "garmevik_et_password2", "abc123");
        type(newPwd, "garmevik_et_password1", "abc124");
        refused(newPwd, "garmevik_name_checkout", "两次密码不一致，请重新输入!");
        EditText first = TestSupport.view(newPwd, "garmevik_et_password1");
        // The first new-password field drops spaces too, so abc124 stays as it was.
        first.getText().append(" ");
        assertEquals("abc124", first.getText().toString());
        assertEquals(newPwd, shown(GarmeVikActivityNewPwd.class));
        // The server still rejects abc124, so none of the refused attempts changed the password.
        assertNotEquals(0, post(activity, GarmeVikPlatformConst.URL_LOGIN, GarmeVikHttpParams.userLogin(phone, "abc124")).getInt("code"));
    }
}
