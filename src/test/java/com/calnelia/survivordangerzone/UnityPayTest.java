/*
 * Drives one pay flow from start to finish. logIn starts the server and the game activity and
 * completes the one-key login until Unity has LOGIN_SUCCESS. pay then calls Pay and waits for the
 * pay web page. The test reads the trade number from the page's last loaded URL, marks that order
 * paid on SdkServerStandIn, and reports the result through the page's JS interface as the page's
 * script would. find and result scan TestSupport.unityMessages for a message starting with its
 * code and a '#', so the calls must come in order: logIn before openId, and pay before tradeNo or
 * js.
 */
package com.calnelia.survivordangerzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.unity3d.player.UnityPlayer;

import garmevik.jedigames.platform.GarmeVikActivityEntrance;
import garmevik.jedigames.platform.GarmeVikWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServerStandIn;

/**
 * Unity's Pay through the Cabbage order, the channel order and the switch-pay page to the pay
 * result Unity receives. The app keeps its dialogs for the process, so one flow a class.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPayTest {

    @Test
    public void paidOrderReachesUnityAsPaySuccess() throws Exception {
        UnityPlayerActivity activity = logIn();
        GarmeVikWebView page = pay(activity, openId(), "6");
        // The page must load the server's pay page with a trade number starting GV, and tradeNo
        // below depends on trade_no being the URL's last parameter.
        String url = shadowOf((WebView) TestSupport.view(page, "garmevik_web_view")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SdkServerStandIn.PAGE_HOST + "/page/pay?trade_no=GV"));
        // The assertion holds only if the server recognises the trade number the page was given.
        assertTrue(SdkServerStandIn.markPaid(tradeNo(page)));

        // Reports code 0 with an empty message through the object registered as Garmevik, as the
        // page would after a paid order.
        js(page).onPayResult(0, "");
        JSONObject paid = result("PAY_SUCCESS");
        assertEquals(0, paid.getInt("code"));
        assertEquals("\u652f\u4ed8\u6210\u529f", paid.getString("msg"));
        // game-7 is the game order number that pay passes to Pay, so this checks it comes back
        // unchanged.
        assertEquals("game-7", paid.getString("game_trade_no"));
        assertTrue(paid.getString("jh_trade_no").startsWith("JH"));
        assertFalse(page.isShowing());
    }

    /** The game activity, logged in by the channel's one-key login and the Cabbage login. */
    static UnityPlayerActivity logIn() {
        TestSupport.startServer();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.Login();
        GarmeVikActivityEntrance entrance = TestSupport.await(GarmeVikActivityEntrance.class);
        TestSupport.<CheckBox>view(entrance, "garmevik_checkbox").setChecked(true);
        TestSupport.view(entrance, "garmevik_login").performClick();
        // Login returns before its result arrives, so this polls until LOGIN_SUCCESS shows among
        // Unity's messages.
        assertTrue(TestSupport.waitFor(() -> find("LOGIN_SUCCESS") != null));
        return activity;
    }

    /** The channel user id Unity got with LOGIN_SUCCESS. */
    static String openId() throws Exception {
        // Login messages have the form code#json, so skipping the prefix leaves the JSON, whose
        // openid field is the channel user id.
        return new JSONObject(find("LOGIN_SUCCESS").substring("LOGIN_SUCCESS#".length())).getString("openid");
    }

    static GarmeVikWebView pay(UnityPlayerActivity activity, String channelOpenId, String amount) {
        UnityPlayer.sentMessages().clear();
        // The channel open id must be the one Unity got at login, as openId gives it; game-7 is
        // the game's own order number.
        activity.Pay(channelOpenId, "Gems", "g1", amount, "game-7", "s1", "Server 1", "r1", "Hero", 3);
        return TestSupport.await(GarmeVikWebView.class);
    }

    static String tradeNo(GarmeVikWebView page) {
        String url = shadowOf((WebView) TestSupport.view(page, "garmevik_web_view")).getLastLoadedUrl();
        // Takes everything after trade_no=, so it assumes that parameter comes last: for
        // .../page/pay?trade_no=GV123 it returns GV123.
        return url.substring(url.indexOf("trade_no=") + "trade_no=".length());
    }

    /** The object the pay page's JS calls as window.Garmevik. */
    static GarmeVikWebView js(GarmeVikWebView page) {
        return (GarmeVikWebView) shadowOf((WebView) TestSupport.view(page, "garmevik_web_view")).getJavascriptInterface("Garmevik");
    }

    /** Waits for Unity's message with this code and returns its JSON part. */
    static JSONObject result(String code) throws Exception {
        assertTrue(code, TestSupport.waitFor(() -> find(code) != null));
        // Skips the code and the one '#' after it; for PAY_SUCCESS#{...} that is 11 + 1 = 12
        // characters.
        return new JSONObject(find(code).substring(code.length() + 1));
    }

    private static String find(String code) {
        for (String message : TestSupport.unityMessages()) {
            // Matching on the code plus '#' stops a code from matching a longer code that starts
            // with it, and the first match wins.
            if (message.startsWith(code + "#")) {
                return message;
            }
        }
        // Null means the message has not come yet; callers poll with waitFor.
        return null;
    }
}
