/*
 * Drives the login entrance and the agreement screen under Robolectric to check which pages their
 * links load. The entrance test starts the server and the platform, then calls doLogin to raise
 * the entrance dialog. openLink then clicks each linked phrase in the rule text, reads the URL
 * that the web dialog's WebView loaded, and closes that dialog. The agreement-screen test builds
 * the activity directly and checks its URL. It then shortens the page timeout by reflection and
 * closes the screen before that timeout can fire.
 */
package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.startServer;
import static com.calnelia.survivordangerzone.TestSupport.view;
import static com.calnelia.survivordangerzone.TestSupport.waitForDialog;
import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The service-agreement and privacy-policy pages. */
@RunWith(RobolectricTestRunner.class)
public class AgreementLinksTest {

    @Test
    public void entranceRuleTextOpensAgreementAndPolicyPages() throws Exception {
        startServer();
        startPlatform();
        GarmeVikPlatform.getInstance().doLogin(new Login());
        Dialog entrance = waitForDialog(GarmeVikActivityEntrance.class);
        TextView rule = view(entrance, "garmevik_tips");

        assertEquals(GarmeVikPlatformConst.URL_AGREEMENT, openLink(rule, "《服务条例》"));
        assertEquals(GarmeVikPlatformConst.URL_POLICY, openLink(rule, "《隐私协议》"));
        // The two pages must differ, so links that both open the same URL cannot pass.
        assertNotEquals(GarmeVikPlatformConst.URL_AGREEMENT, GarmeVikPlatformConst.URL_POLICY);
        // Closing each web dialog must leave the entrance showing underneath it.
        assertTrue(entrance.isShowing());
    }

    /** Clicks the link on the given words, reads the page the web dialog loads, closes it. */
    private static String openLink(TextView rule, String words) {
        Spanned text = (Spanned) rule.getText();
        // One past the phrase's first character lands inside its link span, so a span that ends
        // exactly where the phrase begins is not picked up. If the phrase is missing, indexOf
        // gives -1 and the lookup falls to position 0.
        int at = text.toString().indexOf(words) + 1;
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(rule);
        Dialog page = waitForDialog(GarmeVikWebDialog.class);
        String url = shadowOf((WebView) view(page, "garmevik_web_dialog_view")).getLastLoadedUrl();
        click(page, "garmevik_web_dialog_close");
        // The close button must dismiss the web dialog before the next phrase is clicked.
        assertFalse(page.isShowing());
        return url;
    }

    @Test
    public void agreementActivityLoadsItsPageAndCloses() throws Exception {
        startPlatform();
        ActivityController<GarmeVikActivityAgreement> screen = Robolectric.buildActivity(GarmeVikActivityAgreement.class).setup();
        GarmeVikActivityAgreement agreement = screen.get();
        WebView page = (WebView) GarmeVikResourcesManager.getViewTypeId(agreement, "garmevik_webView1");
        assertEquals("http://www.sdk-host.example/10011001/protocol.html", shadowOf(page).getLastLoadedUrl());
        // The page starts loading (its timeout cut to 50 ms) and the user closes the screen first.
        Field timeout = GarmeVikActivityAgreement.class.getDeclaredField("mTimeout");
        timeout.setAccessible(true);
        timeout.setLong(agreement, 50);
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        GarmeVikResourcesManager.getViewTypeId(agreement, "garmevik_btnClose").performClick();
        assertTrue(agreement.isFinishing());
        screen.pause().stop().destroy();
        // The count is taken only after destroy. Then 300 ms of real time, six times the 50 ms
        // timeout, and an idle main looper let any pending timeout callback post its toast, so the
        // count must not grow.
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
