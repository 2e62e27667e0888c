/*
 * Starts from a logged-in UnityPlayerActivity with an open switch-pay page and ends each order
 * unpaid in a different way. It then checks that the game receives PAY_FAIL with the expected code
 * and trade numbers, and that the page closes. It also checks three orders that never reach the
 * page: one the page will not take, one the Cabbage server refuses, and one the channel refuses.
 */
package com.calnelia.survivordangerzone;

import static com.calnelia.survivordangerzone.UnityPayTest.js;
import static com.calnelia.survivordangerzone.UnityPayTest.pay;
import static com.calnelia.survivordangerzone.UnityPayTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.unity3d.player.UnityPlayer;

import garmevik.jedigames.platform.GarmeVikWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServerStandIn;

/**
 * Unity's Pay ending unpaid on the switch-pay page, and orders the servers refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPayFailTest {

    @Test
    public void unpaidAndRefusedOrdersReachUnityAsPayFail() throws Exception {
        UnityPlayerActivity activity = UnityPayTest.logIn();
        String openId = UnityPayTest.openId();

        // Each pay call opens a fresh page for a new order worth "6".
        GarmeVikWebView page = pay(activity, openId, "6");
        String firstTradeNo = UnityPayTest.tradeNo(page);
        // Reaching the pay-return address with this order's number still ends as code -3.
        js(page).clientPay("trade_no=" + firstTradeNo, SdkServerStandIn.PAGE_HOST + "/page/pay_return");
        assertFailure(-3, page);

        // Another order of the same user is paid; the one on the page is not.
        page = pay(activity, openId, "6");
        // A different order of the same user is paid, yet success reported on this page is still
        // checked against this page's order, giving -1.
        assertTrue(SdkServerStandIn.markPaid(firstTradeNo));
        js(page).onPayResult(0, "");
        assertFailure(-1, page);

        page = pay(activity, openId, "6");
        // Backing out of the page counts as unpaid, code -1.
        js(page).onBack(0, "");
        assertFailure(-1, page);

        page = pay(activity, openId, "6");
        // The channel's code and message are passed through unchanged: 2 and "cancelled".
        js(page).onPayResult(2, "cancelled");
        assertEquals("cancelled", assertFailure(2, page).getString("msg"));

        // No names given, and an order the switch-pay page does not take.
        SdkServerStandIn.canSwitch = 0;
        UnityPlayer.sentMessages().clear();
        activity.Pay(openId, null, "g1", "6", "game-7", "s1", null, "r1", null, 3);
        JSONObject noPage = result("PAY_FAIL");
        assertEquals(-1, noPage.getInt("code"));
        assertTrue(noPage.getString("jh_trade_no").startsWith("JH"));

        UnityPlayer.sentMessages().clear();
        // Amount "0" is refused by the Cabbage server with code 15. The channel is never called,
        // so payResult gets a null jhTradeNo and the key is absent.
        activity.Pay(openId, "Gems", "g1", "0", "game-7", "s1", "Server 1", "r1", "Hero", 3);
        JSONObject cabbage = result("PAY_FAIL");
        assertEquals(15, cabbage.getInt("code"));
        assertFalse(cabbage.has("jh_trade_no"));

        UnityPlayer.sentMessages().clear();
        // An unknown open id passes the Cabbage server but is refused by the channel with code 3,
        // and the same message appears as a toast.
        activity.Pay(openId + "0", "Gems", "g1", "6", "game-7", "s1", "Server 1", "r1", "Hero", 3);
        JSONObject channel = result("PAY_FAIL");
        assertEquals(3, channel.getInt("code"));
        assertEquals(channel.getString("msg"), TestSupport.toast());
        assertTrue(channel.getString("jh_trade_no").startsWith("JH"));
    }

    /**
     * Checks the code and the game's trade number, "game-7", then waits until the page has closed.
     */
    private static JSONObject assertFailure(int code, Dialog page) throws Exception {
        JSONObject failed = result("PAY_FAIL");
        assertEquals(code, failed.getInt("code"));
        assertEquals("game-7", failed.getString("game_trade_no"));
        assertTrue(TestSupport.waitFor(() -> !page.isShowing()));
        return failed;
    }
}
