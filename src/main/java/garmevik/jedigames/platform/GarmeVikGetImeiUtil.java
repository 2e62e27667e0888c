/*
 * Three public getters share one routine and differ only in the SIM slot and in asking for MEID
 * instead of IMEI. The routine checks the permission first, then picks the TelephonyManager call
 * the running Android version offers. It turns null or any exception into "", so callers never see
 * null.
 */
package garmevik.jedigames.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

/**
 * IMEI / MEID from TelephonyManager; "" when the permission is missing or the value can't be had.
 */
public class GarmeVikGetImeiUtil {

    public static String getImei1(Context context) {
        return getDeviceId(context, 0, false);
    }

    public static String getImei2(Context context) {
        return getDeviceId(context, 1, false);
    }

    public static String getMeid(Context context) {
        return getDeviceId(context, 0, true);
    }

    private static String getDeviceId(Context context, int slot, boolean meid) {
        // checkPermission with this process's pid and uid asks whether the app itself holds the
        // runtime permission.
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the two ids have separate calls: getMeid for CDMA and getImei for
                // GSM.
                id = meid ? tm.getMeid(slot) : tm.getImei(slot);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23 to 25 only offer the per-slot getDeviceId, which returns whichever id the
                // slot's phone type uses.
                id = tm.getDeviceId(slot);
            } else {
                // Before API 23 there is a single id, so slot 1 gets "". Below API 26 the meid
                // flag has no effect.
                id = slot == 0 ? tm.getDeviceId() : "";
            }
            return id == null ? "" : id;
        } catch (Exception e) {
            // From Android 10 only privileged apps may read these ids: a SecurityException.
            return "";
        }
    }
}
