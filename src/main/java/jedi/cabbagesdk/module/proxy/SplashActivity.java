/*
 * Any launcher activity that extends this shows the splash layout. It must implement
 * onSplashFinish to decide what happens once the delay has run out.
 */
package jedi.cabbagesdk.module.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import jedi.cabbagesdk.module.util.CabbageResFinder;

/**
 * Shows the splash layout, then calls onSplashFinish once after a short delay.
 */
public abstract class SplashActivity extends Activity {

    /**
     * In milliseconds; the tests idle the main looper for one second, which covers these 800 ms.
     */
    private static final long SPLASH_TIME = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name, so a resource named cbg_splash must exist in the app's
        // package.
        setContentView(CabbageResFinder.getId(this, "layout", "cbg_splash"));
        // A Handler made in onCreate uses the main looper, so onSplashFinish runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashFinish();
            }
        }, SPLASH_TIME);
    }

    public abstract void onSplashFinish();
}
