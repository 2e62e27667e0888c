/*
 * Follows the floating ball shown after a login, in one long test whose steps depend on their
 * order. A first login that is logged out before the ball's delay must leave no ball, while a
 * second login through the login screen adds one. The test then checks that the ball tucks half
 * off the left edge when idle and follows the platform's pause and resume. It checks that a tap
 * opens the user centre dialog, whose web page and JS bridge calls it drives. Last, two drags
 * check where the ball snaps.
 */
package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.dialog;
import static com.calnelia.survivordangerzone.TestSupport.startServer;
import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AfterLoginFloatBallTest {

    @Test
    public void ballComesAfterLoginHidesWithTheGameAndOpensTheUserCentre() throws Exception {
        startServer();
        Activity activity = startPlatform();
        // Logged out before the ball is added (500 ms after the login): it does not come.
        Login first = new Login();
        GarmeVikPlatform.getInstance().doLogin(first);
        guestRegister();
        assertTrue(waitFor(() -> first.userId != null));
        GarmeVikPlatform.getInstance().doLogout();
        // 600 ms runs past the delay, so a ball would be present by now if the logout had not
        // stopped it.
        later(600);
        assertNull(floatBall(activity));
        assertFalse(GarmeVikFloatView.ISSHOW);

        Login login = new Login();
        GarmeVikPlatform.getInstance().doLogin(login);
        Dialog screen = toLoginScreen();
        agree(screen);
        click(screen, "garmevik_login");
        assertTrue(waitFor(() -> login.userId != null));
        later(600);
        View ball = floatBall(activity);
        assertNotNull(ball);
        assertTrue(ball.isShown());

        // After 2600 ms idle the ball slides half out of view, so x is minus half its width: -60
        // for a 120 px ball.
        later(2600);
        int x = ((WindowManager.LayoutParams) ball.getLayoutParams()).x;
        assertTrue(x < 0);
        assertEquals(-ball.getWidth() / 2, x);

        GarmeVikPlatform.getInstance().onPause();
        assertEquals(View.INVISIBLE, ball.getVisibility());
        GarmeVikPlatform.getInstance().onResume();
        assertEquals(View.VISIBLE, ball.getVisibility());

        tap(ball);
        GarmeVikShowCenter centre = (GarmeVikShowCenter) dialog();
        assertNotNull(centre);
        // The ball hides while the centre is open.
        assertEquals(View.INVISIBLE, ball.getVisibility());
        WebView web = centre.findViewById(GarmeVikRESFinder.getId(activity, "id", "garmevik_dialog_web"));
        assertEquals(SdkServerStandIn.PAGE_HOST + "/page/center", shadowOf(web).getLastLoadedUrl());

        GarmeVikShowCenter page = (GarmeVikShowCenter) shadowOf(web).getJavascriptInterface("Garmevik");
        // fromPage runs the call as the page would; page reports that the centre was opened from
        // the float.
        assertEquals("float", fromPage(page::page));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Pay links are taken over by the client and loaded in the same web view with the
        // platform's Referer header, so the last loaded URL is the link itself.
        for (String pay : new String[] {"https://wx.tenpay.com/pay?id=1", "https://wx.tenpay.com/pay?id=2"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, pay));
            assertEquals(pay, shadowOf(web).getLastLoadedUrl());
            assertEquals("http://sdk.server.platform.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
            client.onPageFinished(web, pay);
        }
        // The page's calls come on its bridge thread; the web view is used on the main thread only.
        Thread bridge = new Thread(() -> {
            // JavaBridge is the name of the thread a web view uses to deliver its page's JS calls.
            page.openUrl(0, "");
            page.setOpenStatus(0);
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        // These calls only post work: until the main looper runs, the web view still shows the
        // last pay link and its cache is untouched.
        assertEquals("https://wx.tenpay.com/pay?id=2", shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).wasClearCacheCalled());
        // Running the main looper carries out the posted work, reloading the centre page with its
        // cache cleared.
        later(0);
        assertEquals(SdkServerStandIn.PAGE_HOST + "/page/center", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        fromPage(() -> {
            page.openUrl(1, "https://sdk-server.platform.example/page/help");
            return null;
        });
        // openUrl with 1 opens the link outside the app through an ACTION_VIEW intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sdk-server.platform.example/page/help", browser.getDataString());
        fromPage(() -> {
            page.hidePage();
            return null;
        });
        // hidePage closes the centre and shows the ball again; hideFloat below closes it and
        // leaves the ball hidden.
        assertFalse(centre.isShowing());
        assertEquals(View.VISIBLE, ball.getVisibility());

        // A second tap shows the same centre dialog again.
        tap(ball);
        assertTrue(centre.isShowing());
        fromPage(() -> {
            page.hideFloat();
            return null;
        });
        assertFalse(centre.isShowing());
        assertEquals(View.INVISIBLE, ball.getVisibility());

        // Let go right of the middle, then dragged during that snap to 5 px from the left edge and
        // let go: the ball ends at the left edge and stays there.
        drag(ball, activity.getResources().getDisplayMetrics().widthPixels / 2 + 1);
        drag(ball, 5);
        // Sleeps in real time before running the main looper, to give the snap time to finish.
        Thread.sleep(1000);
        later(0);
        // An x of 0 is the left edge itself, not the half-hidden idle position.
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
    }

    /** Drags the ball to the left edge, then x px to the right, and lets it go after 200 ms. */
    private static void drag(View ball, int x) {
        long now = SystemClock.uptimeMillis();
        // The move to -10000 is far past any screen's left edge, so the drag always starts from
        // the edge wherever the ball was.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -10000, 0, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - 10000, 0, 0));
        later(200);
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - 10000, 0, 0));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // The wait's result is not checked here; callers assert on dialog() afterward.
        waitFor(() -> dialog() instanceof GarmeVikShowCenter);
    }
}
