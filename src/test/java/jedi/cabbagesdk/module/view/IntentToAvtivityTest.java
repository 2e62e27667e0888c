/*
 * Checks the launcher's privacy flow when the start-up request fails. It checks the dialog's text
 * and buttons, that every link in either dialog opens GarmeVikWebDialog at the page for the
 * manifest's ids, and that agreeing from either dialog starts UnityPlayerActivity. pageOpenedBy
 * wraps one link click. assertGameOpened is the shared end check, also used by
 * IntentToAvtivityServerTest.
 */
package jedi.cabbagesdk.module.view;

import static com.calnelia.survivordangerzone.TestSupport.launch;
import static com.calnelia.survivordangerzone.TestSupport.view;
import static com.calnelia.survivordangerzone.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnelia.survivordangerzone.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import garmevik.jedigames.platform.GarmeVikWebDialog;
import jedi.cabbagesdk.module.util.CabbageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch with no server reachable: the start-up request fails and the privacy dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentToAvtivityTest {

    /** gameID 1001 and channel id 17 from the manifest. */
    static final String PAGES = "http://www.privacy-docs.example/100117/";

    /**
     * Passes only if the next started activity is UnityPlayerActivity, the launcher is finishing
     * and checkIsAgreePrivacy reads "0". Robolectric's getNextStartedActivity removes the intent
     * it returns, so a later call sees the following one or null.
     */
    static void assertGameOpened(IntentToAvtivity launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertEquals("0", CabbageUtil.checkIsAgreePrivacy(launcher));
    }

    /** Clicks a link, returns the url the web-page dialog loaded and closes that dialog. */
    private static String pageOpenedBy(Runnable click) {
        click.run();
        GarmeVikWebDialog web = waitForDialog(GarmeVikWebDialog.class);
        WebView webView = view(web, "garmevik_web_dialog_view");
        String url = shadowOf(webView).getLastLoadedUrl();
        // Closing it leaves no web dialog showing when the next link or button is clicked.
        view(web, "garmevik_web_dialog_close").performClick();
        assertFalse(web.isShowing());
        return url;
    }

    @Test
    public void privacyDialogShowsItsLinksAndAgreeOpensTheGame() {
        IntentToAvtivity launcher = launch();
        CabbagePrivacyDialog dialog = waitForDialog(CabbagePrivacyDialog.class);
        TextView content = view(dialog, "cbg_content");
        // Only the opening of the text is pinned; the link titles are checked through their spans
        // below.
        assertTrue(content.getText().toString().startsWith("请您在使用本游戏前充分阅读《用户协议》《隐私政策》各条款"));
        assertEquals("同意并继续", ((TextView) view(dialog, "cbg_btn_agree")).getText().toString());
        assertEquals("不同意", ((TextView) view(dialog, "cbg_btn_disagree")).getText().toString());

        // Each page is keyed by the exact text its span covers; for example, 《用户协议》 maps to PAGES
        // + "agreement.html".
        Spanned text = (Spanned) content.getText();
        Map<String, String> pages = new HashMap<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String title = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // Calling the span's onClick acts as a tap on the linked text.
            pages.put(title, pageOpenedBy(() -> span.onClick(content)));
        }
        // Exactly two links: a third span fails here, and so do two spans over the same title,
        // which would share one map key.
        assertEquals(2, pages.size());
        assertEquals(PAGES + "agreement.html", pages.get("《用户协议》"));
        assertEquals(PAGES + "policy.html", pages.get("《隐私政策》"));
        // Opening the pages must not start the game.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        view(dialog, "cbg_btn_agree").performClick();
        assertFalse(dialog.isShowing());
        assertGameOpened(launcher);
    }

    @Test
    public void declineShowsTheConfirmDialogWhoseLinksAndAgreeWork() {
        IntentToAvtivity launcher = launch();
        CabbagePrivacyDialog dialog = waitForDialog(CabbagePrivacyDialog.class);
        view(dialog, "cbg_btn_disagree").performClick();
        CabbagePrivacyConfirm confirm = waitForDialog(CabbagePrivacyConfirm.class);
        // Declining swaps the first dialog for the confirm dialog.
        assertFalse(dialog.isShowing());
        // INVISIBLE, not GONE, so the hidden view still takes its space in the layout.
        assertEquals(View.INVISIBLE, view(confirm, "cbg_xm_rule").getVisibility());

        assertEquals(PAGES + "agreement.html", pageOpenedBy(() -> view(confirm, "cbg_rule").performClick()));
        assertEquals(PAGES + "policy.html", pageOpenedBy(() -> view(confirm, "cbg_policy").performClick()));
        // The confirm dialog stays open after both pages are closed, so its agree button can still
        // be clicked.
        assertTrue(confirm.isShowing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        view(confirm, "cbg_btn_agree").performClick();
        assertFalse(confirm.isShowing());
        assertGameOpened(launcher);
    }
}
