package garmevik.jedigames.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelia.survivordangerzone.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServerStandIn;

/**
 * The platform's own test screens: GarmeVikStartActivity (login, pay the typed amount, logout) and
 * GarmeVikSecondActivity (the user id it was given, pay, logout).
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    @Test
    public void startAndSecondScreensLogInPayAndLogOut() {
        TestSupport.startServer();
        GarmeVikStartActivity start = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();
        EditText amount = (EditText) GarmeVikResourcesManager.getViewTypeId(start, "etAmount");
        Button login = (Button) GarmeVikResourcesManager.getViewTypeId(start, "btnStart");

        // An empty amount and "." are both refused with the same toast, before any login check.
        click(start, "支付", "请输入充值金额");
        amount.setText(".");
        click(start, "支付", "请输入充值金额");
        amount.setText("6");
        // "6" passes the amount check, so this refusal comes only from being logged out.
        click(start, "支付", "请先登录");

        login.performClick();
        GarmeVikActivityEntrance entrance = TestSupport.await(GarmeVikActivityEntrance.class);
        LoginSteps.agree(entrance);
        LoginSteps.click(entrance, "garmevik_login");
        assertTrue(TestSupport.waitFor(() -> "登录成功，点击进入游戏!".equals(TestSupport.toast())));
        // A successful login leaves the login button no longer clickable.
        assertFalse(login.isClickable());

        amount.setText("0");
        // After login, "0" gets past the empty check but is refused as a wrong amount.
        click(start, "支付", "金额错误");
        amount.setText("6");
        // A null toast means no wait: a valid pay opens the page instead of a toast.
        click(start, "支付", null);
        GarmeVikWebView page = TestSupport.await(GarmeVikWebView.class);
        WebView web = TestSupport.view(page, "garmevik_web_view");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(SdkServerStandIn.PAGE_HOST + "/page/pay?trade_no="));
        ((GarmeVikWebView) shadowOf(web).getJavascriptInterface("Garmevik")).onPayResult(1, "cancelled");
        assertTrue(TestSupport.waitFor(() -> !page.isShowing()));

        // The logged-in user id is handed to the second screen as the "userId" extra, and its
        // textView3 must show it after "用户id =".
        String userId = GarmeVikSDKBean.currentUserId;
        Intent intent = new Intent(start, GarmeVikSecondActivity.class).putExtra("userId", userId);
        GarmeVikSecondActivity second = Robolectric.buildActivity(GarmeVikSecondActivity.class, intent).setup().get();
        assertEquals("用户id =" + userId, ((TextView) GarmeVikResourcesManager.getViewTypeId(second, "textView3")).getText().toString());

        click(second, "支付", null);
        TestSupport.await(GarmeVikWebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(SdkServerStandIn.markPaid(url.substring(url.indexOf("trade_no=") + "trade_no=".length())));
        ((GarmeVikWebView) shadowOf(web).getJavascriptInterface("Garmevik")).onBack(0, "");
        // Once the order is marked paid, onBack leads to the success toast with code 0.
        assertTrue(TestSupport.waitFor(() -> "支付结果code=0; msg=支付成功".equals(TestSupport.toast())));

        click(second, "注销", null);
        // Logging out on the second screen finishes it and clears currentUserId to "".
        assertTrue(second.isFinishing());
        assertEquals("", GarmeVikSDKBean.currentUserId);
        ((Button) GarmeVikResourcesManager.getViewTypeId(start, "btnLogout")).performClick();
        // The start screen's logout makes login clickable again, and pay is once more refused
        // before login.
        assertTrue(login.isClickable());
        click(start, "支付", "请先登录");
    }

    /** Clicks the screen's button with this text and, if given, waits for this toast. */
    private static void click(Activity activity, String text, String toast) {
        // Counts toasts before the click, so only a new toast satisfies the wait.
        int toasts = ShadowToast.shownToastCount();
        button(activity.findViewById(android.R.id.content), text).performClick();
        if (toast != null) {
            assertTrue(toast, TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts));
            assertEquals(toast, TestSupport.toast());
        }
    }

    /**
     * Depth-first: returns the first Button whose text equals the given text, searching each child
     * group before moving to the next sibling, and null if no button matches.
     */
    private static View button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return child;
            }
            View found = child instanceof ViewGroup ? button((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
