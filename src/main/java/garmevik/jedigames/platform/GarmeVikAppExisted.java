/*
 * Detects whether an app is installed by asking the package manager for its package info; a failed
 * lookup means it is not installed.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.content.pm.PackageManager;

public class GarmeVikAppExisted {

    /**
     * True when WeChat (package com.tencent.mm) is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // With flags 0 only existence matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
