package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.startServer;
import static com.calnelia.survivordangerzone.TestSupport.view;
import static com.calnelia.survivordangerzone.TestSupport.waitForDialog;
import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertNotEquals(GarmeVikPlatformConst.URL_AGREEMENT, GarmeVikPlatformConst.URL_POLICY);
        assertTrue(entrance.isShowing());
    }

    /** Clicks the link on the given words, reads the page the web dialog loads, closes it. */
    private static String openLink(TextView rule, String words) {
        Spanned text = (Spanned) rule.getText();
        int at = text.toString().indexOf(words) + 1;
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(rule);
        Dialog page = waitForDialog(GarmeVikWebDialog.class);
        String url = shadowOf((WebView) view(page, "garmevik_web_dialog_view")).getLastLoadedUrl();
        click(page, "garmevik_web_dialog_close");
        assertFalse(page.isShowing());
        return url;
    }

    @Test
    public void agreementActivityLoadsItsPageAndCloses() throws Exception {
        startPlatform();
        GarmeVikActivityAgreement agreement = Robolectric.buildActivity(GarmeVikActivityAgreement.class).setup().get();
        WebView page = (WebView) GarmeVikResourcesManager.getViewTypeId(agreement, "garmevik_webView1");
        assertEquals("http://www.sdk-host.example/10011001/protocol.html", shadowOf(page).getLastLoadedUrl());
        GarmeVikResourcesManager.getViewTypeId(agreement, "garmevik_btnClose").performClick();
        assertTrue(agreement.isFinishing());
    }
}
