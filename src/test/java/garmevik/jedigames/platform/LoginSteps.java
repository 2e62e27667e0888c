package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnelia.survivordangerzone.TestSupport;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the login tests share: the game's activity with the platform on it, the screens, the login callback. */
final class LoginSteps {

    /** What the game's login callback received. */
    static class Login implements GarmeVikCallback {
        volatile int calls;
        volatile int code = -1;
        volatile String userId;
        volatile String token;
        volatile String nickName;
        volatile String time;
        volatile String sign;
        volatile String isIdcard;
        volatile int isReg = -1;

        @Override
        public void callback(int code, String userId, String token, String nickName, String headUrl, String time, String sign, String isIdcard, int isReg) {
            this.code = code;
            this.userId = userId;
            this.token = token;
            this.nickName = nickName;
            this.time = time;
            this.sign = sign;
            this.isIdcard = isIdcard;
            this.isReg = isReg;
            calls++;
        }

        void await() {
            assertTrue("login callback", waitFor(() -> calls > 0));
        }
    }

    private LoginSteps() {
    }

    /**
     * The game's activity with the platform initialised on it. The saved token and the screens an
     * earlier test of the class left in statics are forgotten, as in a new process.
     */
    static Activity start() {
        TestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> saved = GarmeVikLoginTokenUser.getTokenUser(activity);
        if (saved != null) {
            GarmeVikLoginTokenUser.deleteToken(activity, saved.get("token"));
        }
        GarmeVikShowUi.entrance = null;
        try {
            Field accountLogin = GarmeVikShowUi.class.getDeclaredField("accountLogin");
            accountLogin.setAccessible(true);
            accountLogin.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GarmeVikSDKBean.sLastLoginAccount = null;
        GarmeVikSDKBean.sLastLoginPwd = null;
        GarmeVikSDKBean.changeAccount = "";
        GarmeVikSDKBean.changePassword = "";
        GarmeVikPlatform.getInstance().init(activity);
        return activity;
    }

    static Login doLogin() {
        Login login = new Login();
        GarmeVikPlatform.getInstance().doLogin(login);
        waitFor(() -> true);
        return login;
    }

    /** The most recently shown dialog of this type that is still on screen, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    static <T extends Dialog> T await(Class<T> type) {
        waitFor(() -> shown(type) != null);
        T dialog = shown(type);
        assertNotNull(type.getSimpleName() + " on screen", dialog);
        return dialog;
    }

    static void click(Dialog dialog, String idName) {
        TestSupport.view(dialog, idName).performClick();
        waitFor(() -> true);
    }

    static void type(Dialog dialog, String idName, String text) {
        ((TextView) TestSupport.view(dialog, idName)).setText(text);
    }

    static String text(Dialog dialog, String idName) {
        return ((TextView) TestSupport.view(dialog, idName)).getText().toString();
    }

    static void agree(Dialog dialog) {
        ((CheckBox) TestSupport.view(dialog, "garmevik_checkbox")).setChecked(true);
    }

    /** Clicks and waits for the toast that refuses the click. */
    static void refused(Dialog dialog, String idName, String toast) {
        int shown = ShadowToast.shownToastCount();
        click(dialog, idName);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, TestSupport.toast());
    }

    /** Waits for the given toast text. */
    static void toast(String text) {
        waitFor(() -> text.equals(TestSupport.toast()));
        assertEquals(text, TestSupport.toast());
    }

    /** One request to the server stand-in, as the platform sends it; its JSON reply. */
    static JSONObject post(Activity activity, String url, String params) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        GarmeVikHttpRequest.doPost(activity, url, params, new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onError(String message) {
                reply.set("{\"code\":-1,\"msg\":" + JSONObject.quote(message) + "}");
            }
        });
        assertTrue(waitFor(() -> reply.get() != null));
        return new JSONObject(reply.get());
    }

    /** A new account of the server stand-in, bound to a phone by an SMS-code login; its data. */
    static JSONObject phoneAccount(Activity activity, String phone) throws Exception {
        post(activity, "https://sdk-server.gamesdk.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(4, phone, phone, ""));
        return post(activity, GarmeVikPlatformConst.URL_PHONE_LOGIN,
                GarmeVikHttpParams.phoneCodeLogin(phone, sdkserver.SdkServerStandIn.lastCode(phone), 0)).getJSONObject("data");
    }
}
