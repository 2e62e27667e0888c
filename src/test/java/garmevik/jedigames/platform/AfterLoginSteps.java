package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.view;
import static com.calnelia.survivordangerzone.TestSupport.waitForDialog;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Steps shared by the after-login, announcement, security and agreement tests. */
final class AfterLoginSteps {

    /** What the game's login callback received; userId stays null until it is called. */
    static class Login implements GarmeVikCallback {
        volatile int code = -1;
        volatile String userId;
        volatile String token;
        volatile String nickName;
        volatile int isReg = -1;

        @Override
        public void callback(int code, String userId, String token, String nickName, String headUrl, String time, String sign, String isIdcard, int isReg) {
            this.code = code;
            this.token = token;
            this.nickName = nickName;
            this.isReg = isReg;
            this.userId = userId;
        }
    }

    /** Every action report, as "userId code desc". */
    static class Actions implements GarmeVikActionCallback {
        final List<String> reports = new ArrayList<>();

        @Override
        public synchronized void callback(String account, int actionCode, String actionDesc, long actionTime) {
            reports.add(account + " " + actionCode + " " + actionDesc);
        }

        synchronized boolean has(String report) {
            return reports.contains(report);
        }
    }

    private AfterLoginSteps() {
    }

    /** The game's activity with the platform initialised on it, as the game starts it. */
    static Activity startPlatform() throws ReflectiveOperationException {
        forgetCachedScreens();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarmeVikPlatform.getInstance().init(activity);
        return activity;
    }

    /**
     * Dialogs and preferences the code keeps in statics belong to an earlier test's activity (and
     * Robolectric's window manager of that test): drop them, as a new process would.
     */
    private static void forgetCachedScreens() throws ReflectiveOperationException {
        for (Class<?> owner : new Class<?>[] {GarmeVikShowUi.class, GarmeVikLoginTokenUser.class}) {
            for (Field field : owner.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && (Dialog.class.isAssignableFrom(field.getType()) || field.getType() == SharedPreferences.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** From the entrance: other login, then account login. */
    static Dialog toLoginScreen() {
        click(waitForDialog(GarmeVikActivityEntrance.class), "garmevik_other_login");
        click(waitForDialog(GarmeVikActivityCodeLogin.class), "garmevik_acconut_login");
        return waitForDialog(GarmeVikActivityLogin.class);
    }

    /** Guest register from the entrance; closes the account-info dialog. Returns {account, password}. */
    static String[] guestRegister() {
        Dialog login = toLoginScreen();
        ((CheckBox) view(login, "garmevik_checkbox")).setChecked(true);
        click(login, "garmevik_quick_register");
        Dialog info = waitForDialog(GarmeVikDialogAcc.class);
        assertNotNull(info);
        String[] account = {text(info, "garmevik_account"), text(info, "garmevik_password")};
        click(info, "garmevik_login");
        return account;
    }

    static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
    }

    /** Lets the main looper's clock run on by the given time. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The floating ball in the activity's windows, or null. */
    static View floatBall(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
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
        T result = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
