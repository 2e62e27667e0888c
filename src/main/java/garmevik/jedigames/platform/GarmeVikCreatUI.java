/*
 * Sizes the one-key login dialog from the screen size cached by init. init must run before
 * dialogConfig or getTxtHeight: until then both sizes stay 0 and the dialog would measure 0 by 0.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.ucloud.unvs.sdk.AuthThemeConfig;

/**
 * The operator one-key login page: a dialog of 80% of the screen in each direction, with the
 * supporter text ("the service is provided by ...") near its bottom.
 */
public class GarmeVikCreatUI {

    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The cached size is the one at init time; a later rotation does not update it.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static AuthThemeConfig.Builder dialogConfig(Context context) {
        return new AuthThemeConfig.Builder()
                .setDialogSize(getDialogWidth(), getDialogHeight());
    }

    //supporter text: at 85% of the dialog's height, under the login button
    public static float getTxtHeight(Context context) {
        // For a screen 1920 pixels tall, the dialog is (int)(1920*0.8) = 1536 high and the text
        // sits at 1305.6.
        return getDialogHeight() * 0.85f;
    }

    private static int getDialogWidth() {
        return (int) (screenWidth * 0.8f);
    }

    private static int getDialogHeight() {
        return (int) (screenHeight * 0.8f);
    }
}
