/*
 * Static helpers for the app's Robolectric tests. startServer and launch prepare a run. waitFor
 * and CallbackLatch bridge the gap between OkHttp threads and the paused main looper. The
 * remaining methods read dialogs, views, toasts and Unity messages the way a user or the game
 * would see them. Every wait idles the main looper, so work posted with runOnUiThread gets run.
 */
package com.calnelia.survivordangerzone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import garmevik.jedigames.platform.GarmeVikRESFinder;
import garmevik.jedigames.platform.GarmeVikSDKBean;

import jedi.cabbagesdk.module.view.IntentToAvtivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServerStandIn;

/**
 * Shared steps of the Robolectric tests: the server stand-in, waiting for replies that arrive on
 * OkHttp threads, and reading what the user sees.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts (or keeps) the server stand-in with the app's configured keys and clears its state. */
    public static void startServer() {
        SdkServerStandIn.start(CabbageSDKAPP.appKey, GarmeVikSDKBean.appKey);
        SdkServerStandIn.reset();
        // Cleared so that messages left from an earlier test do not show up in this one.
        UnityPlayer.sentMessages().clear();
    }

    /** Starts the launcher activity and lets its splash finish (the start-up request goes out). */
    public static IntentToAvtivity launch() {
        IntentToAvtivity activity = Robolectric.buildActivity(IntentToAvtivity.class).setup().get();
        // One second of idling covers the splash's 800 ms delay, so onSplashFinish has run when
        // this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The main looper is paused in Robolectric; idling runs whatever background threads
            // have posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms pause gives background threads time to finish before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; an older dialog still showing beneath it is not found
        // here.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits until a dialog of the given class is on screen and returns it. */
    public static <T extends Dialog> T waitForDialog(Class<T> type) {
        waitFor(() -> type.isInstance(dialog()));
        // If the wait timed out, dialog() may be null or of another class; cast then returns null
        // or throws.
        return type.cast(dialog());
    }

    /** The most recently shown dialog of this type that is still on screen, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so a loading dialog shown on top does not hide the
        // one asked for.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** Waits until a dialog of this type is on screen (a loading dialog may be newer) and returns it. */
    public static <T extends Dialog> T await(Class<T> type) {
        waitFor(() -> shown(type) != null);
        T dialog = shown(type);
        // Fails the test with the type's name if the dialog never appeared within waitFor's 10 s.
        assertNotNull(type.getSimpleName() + " on screen", dialog);
        return dialog;
    }

    /** The one call a request callback gets: the recorders count it, await waits for it a while. */
    public static class CallbackLatch {
        /**
         * A count of one: the first called() releases every await, and later calls change nothing.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        protected void called() {
            done.countDown();
        }

        /** True if the call came within the time; then runs what the main looper has. */
        public boolean await(long millis) throws InterruptedException {
            boolean called = done.await(millis, TimeUnit.MILLISECONDS);
            // Idling after the wait runs the UI work that the callback posted, so the caller sees
            // its effects.
            shadowOf(Looper.getMainLooper()).idle();
            return called;
        }
    }

    /** A view of a dialog, looked up by its id name as the code does. */
    public static <T extends View> T view(Dialog dialog, String idName) {
        return dialog.findViewById(GarmeVikRESFinder.getId(dialog.getContext(), "id", idName));
    }

    public static String toast() {
        // The latest toast's text, or null when no toast has been shown.
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The messages Unity received on GameSDK/SDKCallback. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Copied under the list's lock, since messages may be added from other threads while this
        // reads.
        synchronized (UnityPlayer.sentMessages()) {
            for (String[] message : UnityPlayer.sentMessages()) {
                // Element 2 of each sent message is the message text.
                messages.add(message[2]);
            }
        }
        return messages;
    }
}
