/*
 * Checks the game activity's start-up as one flow. The test builds the activity and checks that a
 * focused UnityPlayer is its content and that three permissions were requested in one request. It
 * also checks that device and package parameters are filled, then waits for the channel's
 * activation flag and the Cabbage first_up report. Next it sends touch, motion and key events
 * through the activity. Finally it drives pause, stop and destroy, and reads the UnityPlayer log
 * tag to check that the player saw each lifecycle step in order.
 */
package com.calnelia.survivordangerzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import garmevik.jedigames.platform.GarmeVikSDKBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServerStandIn;

/**
 * The game activity's start as the launcher's jump starts it: Unity player, permissions, device
 * and manifest fields, channel init and the first-activation reports; events reach the player.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityStartTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Set before the activity is built, because the start-up requests are made while it is
        // built.
        SdkServerStandIn.noticeOn = true;
    }

    @Test
    public void startShowsThePlayerInitialisesTheSdksAndForwardsEvents() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent()).setup();
        UnityPlayerActivity activity = controller.get();

        // The first child of the content frame is the view the activity set, and it must be the
        // player.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof UnityPlayer);
        assertTrue(content.isFocused());
        // Only the last request is read, so all three permissions must be asked for in one
        // request, in this order.
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        assertEquals("1001", activity.GetSdkParam("packageId"));
        for (String key : new String[]{"packageName", "device_os", "device_system", "device_factory", "device_screen", "net_work"}) {
            assertFalse(key, activity.GetSdkParam(key).isEmpty());
        }

        // Channel init: announcements fetched and the channel's first-up stored; the Cabbage
        // first-activation report accepted by the server.
        assertTrue(TestSupport.waitFor(() -> "1".equals(GarmeVikSDKBean.isActivation)
                && SdkServerStandIn.answered().contains("cabbage /api/user/first_up 0")));
        assertTrue(SdkServerStandIn.answered().containsAll(Arrays.asList("channel /api/user/start_up 0", "channel /api/user/first_up 0")));
        assertEquals(2, GarmeVikSDKBean.announcements.length);

        // One ACTION_DOWN at (10, 10) serves both the touch and the generic-motion dispatch, and
        // each must be reported as handled.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(activity.dispatchTouchEvent(touch));
        assertTrue(activity.dispatchGenericMotionEvent(touch));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // This constructor builds an ACTION_MULTIPLE event carrying characters, the third kind of
        // key event the player must accept.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "text", 0, 0)));
        // Unity takes the back key: the activity stays.
        assertFalse(activity.isFinishing());

        // Destroy must reach the player as quit, after pause and stop.
        controller.pause().stop().destroy();
        List<String> lifecycle = Arrays.asList("start", "resume", "pause", "stop", "quit");
        List<String> player = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Other player log lines are dropped, so only the lifecycle messages are compared, in
            // order.
            if (lifecycle.contains(item.msg)) {
                player.add(item.msg);
            }
        }
        assertEquals(lifecycle, player);
    }
}
