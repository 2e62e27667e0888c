package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.await;
import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnelia.survivordangerzone.TestSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Steps the login and after-login tests share: the game's activity with the platform on it, the screens, the callbacks. */
final class LoginSteps {

    /** What the game's login callback received; userId stays null until it is called. */
    static class Login implements GarmeVikCallback {
        /**
         * Counts callbacks. It is volatile so that the polling in await, on the test thread, sees
         * the write.
         */
        volatile int calls;
        /**
         * -1 means no callback has arrived yet; isReg uses the same marker.
         */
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
            this.token = token;
            this.nickName = nickName;
            this.time = time;
            this.sign = sign;
            this.isIdcard = isIdcard;
            this.isReg = isReg;
            // userId is written after every other field, so a test that waits for userId != null
            // reads the other fields already set, because the volatile write and read order them.
            this.userId = userId;
            calls++;
        }

        void await() {
            // Fails with the message "login callback" if waitFor gives up before any call arrives.
            assertTrue("login callback", waitFor(() -> calls > 0));
        }
    }

    /** Every action report, as "userId code desc". */
    static class Actions implements GarmeVikActionCallback {
        /**
         * Guarded by this object's monitor: both the recording callback and has are synchronized
         * on it.
         */
        final List<String> reports = new ArrayList<>();

        @Override
        public synchronized void callback(String userId, int actionCode, String actionDesc, long actionTime) {
            // For example, userId "u1", code 2 and description "x" are stored as "u1 2 x", the
            // form has() is asked for.
            reports.add(userId + " " + actionCode + " " + actionDesc);
        }

        synchronized boolean has(String report) {
            return reports.contains(report);
        }
    }

    /** Records the one callback a request gets. */
    static class Reply extends TestSupport.CallbackLatch implements GarmeVikRequestCallback {
        /**
         * Only one of success and error is set per request. called() releases the latch that
         * request waits on.
         */
        volatile String success;
        volatile String error;

        @Override
        public void onSuccess(String response) {
            success = response;
            called();
        }

        @Override
        public void onError(String message) {
            error = message;
            called();
        }
    }

    private LoginSteps() {
    }

    /**
     * The game's activity with the platform initialised on it, as the game starts it. The dialogs,
     * preferences and last account the code keeps in statics belong to an earlier test's activity
     * (and Robolectric's window manager of that test): they are forgotten, as in a new process.
     */
    static Activity startPlatform() {
        try {
            // Nulls every static field of these two classes whose type is a Dialog subtype or
            // exactly SharedPreferences. Otherwise the next flow would reuse dialogs bound to a
            // destroyed activity and its window manager.
            for (Class<?> owner : new Class<?>[] {GarmeVikShowUi.class, GarmeVikLoginTokenUser.class}) {
                for (Field field : owner.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())
                            && (Dialog.class.isAssignableFrom(field.getType()) || field.getType() == SharedPreferences.class)) {
                        // setAccessible allows private fields; the null target is allowed because
                        // the fields are static.
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The remembered account and password are cleared as well, so a new test starts with no
        // last login.
        GarmeVikSDKBean.sLastLoginAccount = null;
        GarmeVikSDKBean.sLastLoginPwd = null;
        GarmeVikSDKBean.changeAccount = "";
        GarmeVikSDKBean.changePassword = "";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init runs only after the resets, so it builds its state on the new activity.
        GarmeVikPlatform.getInstance().init(activity);
        return activity;
    }

    static Login doLogin() {
        Login login = new Login();
        GarmeVikPlatform.getInstance().doLogin(login);
        waitFor(() -> true);
        return login;
    }

    /** Entrance, other login, then the code-login dialog's account-login link. */
    static GarmeVikActivityLogin toLoginScreen() {
        // Reaches the account-login screen through its path: entrance, then other login, then the
        // code-login dialog's account link.
        click(await(GarmeVikActivityEntrance.class), "garmevik_other_login");
        click(await(GarmeVikActivityCodeLogin.class), "garmevik_acconut_login");
        return await(GarmeVikActivityLogin.class);
    }

    /** Guest register from the entrance; closes the account-info dialog. Returns {account, password}. */
    static String[] guestRegister() {
        GarmeVikActivityLogin login = toLoginScreen();
        agree(login);
        click(login, "garmevik_quick_register");
        GarmeVikDialogAcc info = await(GarmeVikDialogAcc.class);
        // Reads the account and password before clicking garmevik_login, which closes the dialog.
        String[] account = {text(info, "garmevik_account"), text(info, "garmevik_password")};
        click(info, "garmevik_login");
        return account;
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
        // Takes the toast count before the click, so only a toast shown after it can end the wait,
        // even if its text matches an older one.
        int shown = ShadowToast.shownToastCount();
        click(dialog, idName);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, TestSupport.toast());
    }

    /** Waits for the given toast text. */
    static void toast(String text) {
        waitFor(() -> text.equals(TestSupport.toast()));
        // Asserts again after the wait, so a timeout fails with the expected and actual text
        // shown.
        assertEquals(text, TestSupport.toast());
    }

    /** One request to the server stand-in, as the platform sends it; its callback, which must come. */
    static Reply request(Activity activity, String url, String params) throws InterruptedException {
        Reply reply = new Reply();
        GarmeVikHttpRequest.doPost(activity, url, params, reply);
        // The callback must arrive within 10000 ms or the test fails.
        assertTrue(reply.await(10000));
        return reply;
    }

    /** One request to the server stand-in, as the platform sends it; its JSON reply. */
    static JSONObject post(Activity activity, String url, String params) throws Exception {
        Reply reply = request(activity, url, params);
        // An error is turned into {"code":-1,"msg":...} with the message quoted, so callers always
        // parse a reply of the same shape.
        return new JSONObject(reply.success != null ? reply.success : "{\"code\":-1,\"msg\":" + JSONObject.quote(reply.error) + "}");
    }

    /** A new account of the server stand-in, bound to a phone by an SMS-code login; its data. */
    static JSONObject phoneAccount(Activity activity, String phone) throws Exception {
        post(activity, "https://sdk-server.gamesdk.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(4, phone, phone, ""));
        return post(activity, GarmeVikPlatformConst.URL_PHONE_LOGIN,
                GarmeVikHttpParams.phoneCodeLogin(phone, sdkserver.SdkServerStandIn.lastCode(phone), 0)).getJSONObject("data");
    }

    /** Lets the main looper's clock run on by the given time. */
    static void later(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due, so delayed posts fire
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The floating ball in the activity's windows, or null. */
    static View floatBall(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // Takes the first TextView among the activity's window views as the ball; returns null
        // when there is none.
        for (View view : windows.getViews()) {
            if (view instanceof TextView) {
                return view;
            }
        }
        return null;
    }

    /** Runs a call on another thread, as a page's JavaScript calls a Java interface, and returns its result. */
    static <T> T fromPage(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        // get blocks until the call ends and rethrows its failure wrapped in ExecutionException.
        T result = task.get();
        // Runs whatever the call posted to the main thread before the result goes back.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
