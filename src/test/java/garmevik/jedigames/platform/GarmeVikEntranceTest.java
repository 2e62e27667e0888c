/*
 * Tests the entrance's paths into a login without overriding the network state. oneKeyLogin ticks
 * the agreement, taps login and waits for the callback. The tests check that this path logs in
 * with the operator's number, and that the token it saves lets the next doLogin succeed with no
 * screen. They also check that a recreated game activity gets fresh screens and that every login
 * button refuses until the agreement is ticked.
 */
package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.await;
import static com.calnelia.survivordangerzone.TestSupport.shown;
import static garmevik.jedigames.platform.LoginSteps.agree;
import static garmevik.jedigames.platform.LoginSteps.click;
import static garmevik.jedigames.platform.LoginSteps.doLogin;
import static garmevik.jedigames.platform.LoginSteps.refused;
import static garmevik.jedigames.platform.LoginSteps.toast;
import static garmevik.jedigames.platform.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;

import com.calnelia.survivordangerzone.TestSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServerStandIn;

/** The entrance with mobile data active: operator one-key login, token auto-login, the agreement boxes. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikEntranceTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = LoginSteps.startPlatform();
    }

    private LoginSteps.Login oneKeyLogin() {
        LoginSteps.Login login = doLogin();
        GarmeVikActivityEntrance entrance = await(GarmeVikActivityEntrance.class);
        agree(entrance);
        click(entrance, "garmevik_login");
        login.await();
        return login;
    }

    @Test
    public void phoneLoginTakesTheOperatorTokenToALogin() {
        LoginSteps.Login login = oneKeyLogin();

        assertEquals(0, login.code);
        // The nickname is the phone number SdkServerStandIn.unvsPhone hands out for the operator
        // token.
        assertEquals(SdkServerStandIn.unvsPhone, login.nickName);
        assertEquals(1, login.isReg);
        assertNull(shown(GarmeVikActivityEntrance.class));
        // The operator's auth page is picked out, among all dialogs ever shown, by its
        // change-account view, and it must be closed by now.
        Dialog authPage = ShadowDialog.getShownDialogs().stream()
                .filter(d -> TestSupport.view(d, "garmevik_txt_change_account") != null).findFirst().get();
        assertFalse(authPage.isShowing());
        // The login's userId and token are saved for use by the next doLogin.
        Map<String, String> saved = GarmeVikLoginTokenUser.getTokenUser(activity);
        assertEquals(login.userId, saved.get("userId"));
        assertEquals(login.token, saved.get("token"));
    }

    @Test
    public void savedTokenLogsInWithoutAScreenAndARefusedOneReturnsToTheEntrance() {
        LoginSteps.Login first = oneKeyLogin();

        LoginSteps.Login again = doLogin();
        again.await();
        assertEquals(first.userId, again.userId);
        // The saved token logs the same user in with a fresh token, and that new token replaces
        // the stored one.
        assertNotEquals(first.token, again.token);
        assertNull(shown(GarmeVikActivityEntrance.class));
        assertEquals(again.token, GarmeVikLoginTokenUser.getTokenUser(activity).get("token"));

        // reset clears the server's state, so the saved token is refused. The entrance returns
        // with a session-expired toast and no callback.
        SdkServerStandIn.reset();
        LoginSteps.Login refused = doLogin();
        await(GarmeVikActivityEntrance.class);
        toast("登录已失效，请重新登录");
        assertEquals(0, refused.calls);
    }

    @Test
    public void aRecreatedGameActivityGetsItsOwnEntranceAndLoginScreens() {
        GarmeVikShowUi.showEntrance(activity);
        GarmeVikShowUi.showLoginUI(activity);
        GarmeVikActivityLogin first = await(GarmeVikActivityLogin.class);
        // A second activity plays the role of the game activity after it is recreated.
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        GarmeVikShowUi.showEntrance(recreated);
        GarmeVikShowUi.showLoginUI(recreated);
        // The screens shown for the recreated activity are new instances, and their static
        // sInstance points at it.
        assertSame(recreated, await(GarmeVikActivityEntrance.class).sInstance);
        assertNotSame(first, await(GarmeVikActivityLogin.class));
        assertSame(recreated, GarmeVikActivityLogin.sInstance);
    }

    @Test
    public void agreementBoxBlocksEveryLoginUntilTicked() {
        String refusal = "请勾选下方的服务条例和隐私协议，方可继续";
        LoginSteps.Login login = doLogin();
        GarmeVikActivityEntrance entrance = await(GarmeVikActivityEntrance.class);
        // Until the box is ticked, the same refusal appears for entrance login, phone login, code
        // login, account login and quick register, and no callback fires.
        refused(entrance, "garmevik_login", refusal);

        click(entrance, "garmevik_other_login");
        GarmeVikActivityCodeLogin codeLogin = await(GarmeVikActivityCodeLogin.class);
        // Moving on to code login closes the entrance.
        assertNull(shown(GarmeVikActivityEntrance.class));
        refused(codeLogin, "garmevik_phone_login", refusal);
        type(codeLogin, "garmevik_et_phone", "13800000000");
        type(codeLogin, "garmevik_et_code", "1234");
        refused(codeLogin, "garmevik_next", refusal);

        click(codeLogin, "garmevik_acconut_login");
        GarmeVikActivityLogin accountLogin = await(GarmeVikActivityLogin.class);
        type(accountLogin, "garmevik_et_account", "gv00000000");
        type(accountLogin, "garmevik_et_password", "password1");
        refused(accountLogin, "garmevik_login", refusal);
        refused(accountLogin, "garmevik_quick_register", refusal);
        assertEquals(accountLogin, shown(GarmeVikActivityLogin.class));
        assertEquals(0, login.calls);
    }
}
