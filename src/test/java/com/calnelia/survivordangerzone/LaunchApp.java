package com.calnelia.survivordangerzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jedi.cabbagesdk.module.view.IntentToAvtivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServerStandIn;

/**
 * The README's start command (mvn -q test -Dtest=LaunchApp): starts the app from its launcher
 * activity with the server stand-in and prints what a user sees. Not a test of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * Set by the lifecycle callback on every resume, so it always names the activity resumed last.
     */
    private Activity foreground;

    @Test
    public void launch() throws Exception {
        TestSupport.startServer();
        // Registered before the launcher is built, so the launcher's own resume is recorded.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                foreground = activity;
            }
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }
            @Override
            public void onActivityStarted(Activity activity) {
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityStopped(Activity activity) {
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        IntentToAvtivity launcher = TestSupport.launch();
        // The splash delay has passed inside launch; this waits for the dialog that follows it.
        TestSupport.waitFor(() -> TestSupport.dialog() != null);
        Dialog dialog = TestSupport.dialog();
        screen("App started");

        View agree = TestSupport.view(dialog, "cbg_btn_agree");
        System.out.println("\n>>> The user taps [" + ((TextView) agree).getText() + "]");
        agree.performClick();
        // Robolectric records started activities without creating them, so the next activity is
        // taken from the shadow and built by hand.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Snapshot of the request count, so the wait below ends only when a new request has been
        // served.
        int served = SdkServerStandIn.served();
        // setup drives create, start and resume, and the resume sets foreground.
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        TestSupport.waitFor(() -> SdkServerStandIn.served() > served);
        screen("Game started");
    }

    private void screen(String title) {
        System.out.println("\n=== " + title + " ===");
        System.out.println("Foreground activity: " + (foreground == null ? "(none)" : foreground.getClass().getName()));
        Dialog dialog = TestSupport.dialog();
        System.out.println("Dialog on screen: " + (dialog == null ? "(none)" : dialog.getClass().getName()));
        if (dialog != null) {
            printTexts(dialog.getWindow().getDecorView());
        }
        String toast = TestSupport.toast();
        System.out.println("Toast: " + (toast == null ? "(none)" : toast));
        List<String> messages = TestSupport.unityMessages();
        System.out.println("Unity messages: " + (messages.isEmpty() ? "(none)" : ""));
        for (String message : messages) {
            System.out.println("  " + message);
        }
        System.out.println("Server stand-in answered: " + SdkServerStandIn.answered());
    }

    /**
     * Walks the view tree depth first and skips any invisible subtree. Texts of views with click
     * listeners are printed as buttons. Line breaks are indented so multi-line texts stay under
     * their marker.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace("\n", "\n    ");
            System.out.println(view.hasOnClickListeners() ? "  [button] " + text : "  | " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
