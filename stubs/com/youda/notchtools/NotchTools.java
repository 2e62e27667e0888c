// Stand-in for the notch tools library (com.youda.notchtools.NotchTools): full-screen setup and the
// notch safe area, read from the window's display cutout.
package com.youda.notchtools;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public class NotchTools {

    private static final NotchTools sFullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return sFullScreenTools;
    }

    public boolean isNotchEnable(Activity activity) {
        return getCutout(activity) != null;
    }

    /** The window's bounds less the cutout's safe insets; an empty rect without a cutout. */
    public Rect getSafeArea(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        if (cutout == null) {
            return new Rect();
        }
        View decorView = activity.getWindow().getDecorView();
        return new Rect(cutout.getSafeInsetLeft(),
                cutout.getSafeInsetTop(),
                decorView.getWidth() - cutout.getSafeInsetRight(),
                decorView.getHeight() - cutout.getSafeInsetBottom());
    }

    /** Full screen without the status bar, with the content laid out into the notch area. */
    public void fullScreenUseStatusForActivityOnCreate(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    // The display cutout comes with API 28; before that, and while the window has no insets, there is none.
    private DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        return insets.getDisplayCutout();
    }
}
