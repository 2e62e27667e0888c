package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.dialog;
import static com.calnelia.survivordangerzone.TestSupport.startServer;
import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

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
        Login login = new Login();
        GarmeVikPlatform.getInstance().doLogin(login);
        guestRegister();
        assertTrue(waitFor(() -> login.userId != null));
        later(600);
        View ball = floatBall(activity);
        assertNotNull(ball);
        assertTrue(ball.isShown());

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
        assertEquals(View.INVISIBLE, ball.getVisibility());
        WebView web = centre.findViewById(GarmeVikRESFinder.getId(activity, "id", "garmevik_dialog_web"));
        assertEquals(SdkServerStandIn.PAGE_HOST + "/page/center", shadowOf(web).getLastLoadedUrl());

        GarmeVikShowCenter page = (GarmeVikShowCenter) shadowOf(web).getJavascriptInterface("Garmevik");
        assertEquals("float", fromPage(page::page));
        fromPage(() -> {
            page.openUrl(1, "https://sdk-server.platform.example/page/help");
            return null;
        });
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sdk-server.platform.example/page/help", browser.getDataString());
        fromPage(() -> {
            page.hidePage();
            return null;
        });
        assertFalse(centre.isShowing());
        assertEquals(View.VISIBLE, ball.getVisibility());

        tap(ball);
        assertTrue(centre.isShowing());
        fromPage(() -> {
            page.hideFloat();
            return null;
        });
        assertFalse(centre.isShowing());
        assertEquals(View.INVISIBLE, ball.getVisibility());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> dialog() instanceof GarmeVikShowCenter);
    }
}
