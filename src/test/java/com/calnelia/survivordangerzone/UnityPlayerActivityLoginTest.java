/*
 * Checks Unity's Login and Logout through the game activity. setUp starts the server, builds the
 * activity and waits until the server has answered the Cabbage first_up report with code 0, so
 * login starts only after the start-up report. loginOnTheEntrance calls Login, ticks the agreement
 * on the entrance dialog, clicks login and waits for the first Unity message. Each test then reads
 * LOGIN_SUCCESS or LOGIN_FAIL and compares it with the static user fields in GarmeVikSDKBean and
 * CabbageSDKAPP.
 */
package com.calnelia.survivordangerzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import garmevik.jedigames.platform.GarmeVikActivityEntrance;
import garmevik.jedigames.platform.GarmeVikFloatView;
import garmevik.jedigames.platform.GarmeVikSDKBean;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServerStandIn;

/**
 * Unity's Login and Logout from the game activity: the channel's entrance and one-key login, then
 * the Cabbage server login; the result reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityLoginTest {

    /**
     * Kept so the login test can pause and resume the activity.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent()).setup();
        activity = controller.get();
        // Each answered() entry reads as server, path and the code it returned.
        TestSupport.waitFor(() -> SdkServerStandIn.answered().contains("cabbage /api/user/first_up 0"));
    }

    /** Unity's Login, then the entrance's one-key login with the agreement ticked. */
    private void loginOnTheEntrance() {
        activity.Login();
        GarmeVikActivityEntrance entrance = TestSupport.waitForDialog(GarmeVikActivityEntrance.class);
        TestSupport.<CheckBox>view(entrance, "garmevik_checkbox").setChecked(true);
        TestSupport.view(entrance, "garmevik_login").performClick();
        // Any first message ends the wait, success or failure, which is why both tests can share
        // this step.
        assertTrue(TestSupport.waitFor(() -> !TestSupport.unityMessages().isEmpty()));
    }

    @Test
    public void loginReachesUnityWithTheUserAndLogoutToo() throws Exception {
        loginOnTheEntrance();

        String message = TestSupport.unityMessages().get(0);
        assertTrue(message, message.startsWith("LOGIN_SUCCESS#"));
        JSONObject user = new JSONObject(message.substring("LOGIN_SUCCESS#".length()));
        // openid is the channel's current user id, and user_id is that id prefixed with JH; both
        // must match the static fields the SDKs keep.
        assertEquals(GarmeVikSDKBean.currentUserId, user.getString("openid"));
        assertEquals("JH" + GarmeVikSDKBean.currentUserId, user.getString("user_id"));
        assertEquals(user.getString("user_id"), CabbageSDKAPP.jh_userid);
        assertEquals(user.getString("access_token"), CabbageSDKAPP.accesstoken);
        // No dialog may be left open after a successful login.
        assertNull(TestSupport.dialog());

        // The floating ball follows the activity's pause and resume.
        assertTrue(GarmeVikFloatView.ISSHOW);
        // ISSHOW is static, so it can be read directly as the activity pauses and resumes.
        controller.pause();
        assertFalse(GarmeVikFloatView.ISSHOW);
        controller.resume();
        assertTrue(GarmeVikFloatView.ISSHOW);

        activity.Logout();
        // Logout's message is the second one, after LOGIN_SUCCESS, and Logout clears both user ids
        // to empty strings.
        assertEquals("LOGOUT_SUCCESS#{}", TestSupport.unityMessages().get(1));
        assertEquals("", GarmeVikSDKBean.currentUserId);
        assertEquals("", CabbageSDKAPP.jh_userid);
    }

    @Test
    public void cabbageLoginRefusedByTheServerGivesLoginFail() throws Exception {
        // Restarts the server with a different first key and the channel's appKey. The server then
        // answers the channel login with 0 and the Cabbage login with 1001, as the last assertion
        // checks.
        SdkServerStandIn.start("not-the-cabbage-key", GarmeVikSDKBean.appKey);

        loginOnTheEntrance();

        List<String> messages = TestSupport.unityMessages();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("LOGIN_FAIL#"));
        // Unity receives the server's code 1001 unchanged.
        assertEquals(1001, new JSONObject(messages.get(0).substring("LOGIN_FAIL#".length())).getInt("code"));
        assertTrue(SdkServerStandIn.answered().containsAll(Arrays.asList("channel /api/user/login_unvs 0", "cabbage /api/user/login 1001")));
    }
}
