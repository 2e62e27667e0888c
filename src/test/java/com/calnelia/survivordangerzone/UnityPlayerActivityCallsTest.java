/*
 * Checks the game activity's calls that work without a login. setUp starts the server, grants
 * READ_PHONE_STATE, gives the telephony shadow an IMEI, and sets ANDROID_ID and the build model
 * and brand. Only then does it build the activity, so the values GetSdkParam reports match the
 * constants here. One test checks that ExitApp kills the process until Authorize succeeds, and
 * afterward only sends EXIT_SUCCESS to Unity. The others check the privacy page's URL and every
 * parameter getter.
 */
package com.calnelia.survivordangerzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import garmevik.jedigames.platform.GarmeVikWebDialog;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game activity's calls that need no login: Authorize and ExitApp, GreementPrivacy, the
 * parameter getters and the notch reading.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityCallsTest {

    /**
     * GetSdkParam reports this value both as imei and as device_num.
     */
    private static final String IMEI = "861234567890123";
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";

    private UnityPlayerActivity activity;

    /** Turns System.exit into a SecurityException, so QuitApp can run in the test JVM. */
    private static class NoExit extends SecurityManager {
        /**
         * Allowing every other permission check keeps the rest of the JVM working while this
         * manager is installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the exit status, so the test can check that ExitApp asked for
            // status 0.
            throw new SecurityException("exit " + status);
        }
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so that reading the IMEI set next is permitted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, IMEI);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setBrand("google");
        // Built last, after every device value is in place, because the parameters checked below
        // must equal these values.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent()).setup().get();
    }

    @Test
    public void exitQuitsBeforeTheFirstAuthorizationAndReachesUnityAfterIt() {
        activity.Authorize("zh", false);
        // A refused authorization sends only FIRST_AUTHORIZATION_FAIL with the language to Unity.
        assertEquals(Collections.singletonList("FIRST_AUTHORIZATION_FAIL#{\"language\":\"zh\"}"), TestSupport.unityMessages());

        // The previous manager is restored in finally, so later code can exit normally whatever
        // happens here.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            activity.ExitApp();
            // Reached only if ExitApp returned without calling System.exit.
            fail("QuitApp did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        // Before a successful authorization, exiting finishes the activity and kills the process
        // without sending Unity anything; the message count stays at one.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, TestSupport.unityMessages().size());

        // Once authorization has succeeded, ExitApp no longer exits the process and sends
        // EXIT_SUCCESS to Unity instead.
        activity.Authorize("en", true);
        activity.ExitApp();
        assertEquals(Arrays.asList("FIRST_AUTHORIZATION_FAIL#{\"language\":\"zh\"}", "FIRST_AUTHORIZATION_SUCCESS#{\"language\":\"en\"}",
                "EXIT_SUCCESS#{}"), TestSupport.unityMessages());
        // The success is remembered: this parameter reads 1 here, against 0 in
        // sdkParamsPackageChannelAndNotch.
        assertEquals("1", activity.GetSdkParam("IsFirstAuthorizationSuccess"));
    }

    @Test
    public void greementPrivacyShowsThePolicyPage() {
        activity.GreementPrivacy();

        // The policy opens in a web dialog, so the test waits for the dialog to appear.
        GarmeVikWebDialog dialog = TestSupport.waitForDialog(GarmeVikWebDialog.class);
        WebView page = TestSupport.view(dialog, "garmevik_web_dialog_view");
        assertEquals("http://www.privacy-docs.example/100117/policy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void sdkParamsPackageChannelAndNotch() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Each pair is a key and its expected value. device_screen is width*height from the
        // activity's own display metrics, and an unknown key reads as an empty string.
        String[][] params = {{"imei", IMEI}, {"device_num", IMEI}, {"device_os", "Pixel 9"}, {"device_system", Build.VERSION.RELEASE},
                {"device_factory", "google"}, {"device_screen", metrics.widthPixels + "*" + metrics.heightPixels}, {"net_work", "mobile"},
                {"gameID", "1001"}, {"thirdChannelID", "17"}, {"thirdChannelFlag", "garmevik"}, {"packageId", "1001"},
                {"packageName", "com.calnelia.survivordangerzone"}, {"android_id", ANDROID_ID}, {"oaid", ""},
                {"IsFirstAuthorizationSuccess", "0"}, {"unknown_key", ""}};
        for (String[] param : params) {
            // The key serves as the failure message, so a failing pair names itself.
            assertEquals(param[0], param[1], activity.GetSdkParam(param[0]));
        }
        assertEquals("1001", activity.GetPackageId());
        assertEquals("17", activity.GetChannelId());
        // The expected reading is false followed by four zeros, joined with '#'.
        assertEquals("false#0#0#0#0", activity.NotchScreen());
    }
}
