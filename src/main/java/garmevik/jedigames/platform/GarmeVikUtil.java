/*
 * Static helpers used across the platform. The only state is the cached loading dialog and the
 * activity that owns it, both touched only on the UI thread. The preference helpers handle two
 * kinds of value, long and text, and getParam must be given a default of the kind that was stored.
 * The time helpers work in the device's default zone. Network and device helpers wrap the Android
 * calls and turn a missing permission or missing hardware into a plain result instead of an
 * exception.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * Toasts, the HTTP loading dialog, small preference store, time texts, network state and device
 * fields. Device fields that can't be had give "".
 */
public class GarmeVikUtil {

    /**
     * Format of getStringDate; GarmeVikFormatCurrentData.getTimeRange reads it back.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Reused across calls so that repeated showHttpLoading never stacks dialogs; it is replaced
     * only when the caller's activity differs.
     */
    private static GarmeVikLoading sLoading;
    /**
     * Records which activity owns sLoading, because a dialog belongs to the window of the activity
     * it was built with.
     */
    private static Activity sLoadingActivity;

    /**
     * Shows a short toast from any thread. GarmeVikPlatform.doPay passes a null activity before
     * init; that message only goes to the log.
     */
    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            Log.d("garmevik", "toast without context: " + msg);
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast must be made on a Looper thread: on the main thread it is shown at once,
        // otherwise it is posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Shows the one loading dialog (built again when the activity changes).
     */
    public static void showHttpLoading(final Activity activity) {
        // The work is posted to the UI thread, so calling from a network thread is fine, and the
        // static fields are only read and written on that thread, with no locks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sLoading == null || sLoadingActivity != activity) {
                    // A dialog still on screen belongs to the previous activity, so it is closed
                    // before the new one is built.
                    if (sLoading != null && sLoading.isShowing()) {
                        sLoading.dismiss();
                    }
                    sLoading = new GarmeVikLoading(activity);
                    sLoadingActivity = activity;
                }
                // A call while the dialog is already showing does nothing, so shows and hides need
                // not be paired: one hide closes it after any number of shows.
                if (!sLoading.isShowing()) {
                    sLoading.show();
                }
            }
        });
    }

    public static void hideHttpLoading(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sLoading != null && sLoading.isShowing()) {
                    sLoading.dismiss();
                }
            }
        });
    }

    /**
     * Reads a long (for a long default) or a text value from the preference file.
     */
    public static Object getParam(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultObject instanceof Long) {
            // SharedPreferences throws ClassCastException when the stored value is of the other
            // kind, so a Long default reads a long and any other default reads a string.
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // An absent key with a null default gives null; an Integer default of 5 gives the text
            // "5", not an Integer.
            return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
        }
    }

    /**
     * Stores a long, or any other value as text, in the preference file.
     */
    public static void setParam(Context context, String fileName, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // An Integer 5 is stored as the text "5", so it can only be read back with a non-Long
            // default.
            editor.putString(key, object == null ? null : object.toString());
        }
        // commit writes synchronously, so the value is on disk when the method returns.
        editor.commit();
    }

    /**
     * Epoch ms of the coming midnight (the start of tomorrow).
     */
    public static long getTimesnight() {
        Calendar cal = Calendar.getInstance();
        // Adding the day first means a call on the last day of a month rolls into the next month.
        // Zeroing the time fields then gives that day's 00:00:00.000 in the default zone.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Now in epoch ms.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringDate() {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as disconnected; the call needs the
        // ACCESS_NETWORK_STATE permission.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "wifi" or "mobile" for the active connection, "" for none or another kind.
     */
    public static String isWifiOrMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other connection types, such as ethernet, give "" just as no connection does.
        return "";
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and 3-9.
     */
    public static boolean isPhone(Context context, String phone) {
        // For example, "13900000000" passes; "12900000000" fails on the second digit, and
        // "+8613900000000" fails because the whole text must match.
        return phone != null && phone.matches("1[3-9][0-9]{9}");
    }

    /**
     * Only ASCII digits, at least one; false for null.
     */
    public static boolean isNumeric(String str) {
        // Leading zeros are allowed: "007" is numeric.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * Hardware address of wlan0, e.g. "02:00:00:00:00:00"; "" when there is none.
     */
    public static String getLocalMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A device without Wi-Fi, or one where the system hides the address, gets "" here.
            if (wlan == null || wlan.getHardwareAddress() == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : wlan.getHardwareAddress()) {
                if (sb.length() > 0) {
                    sb.append(":");
                }
                // Masking keeps bytes above 127 as 80..ff, and %02x pads single digits, so 2
                // becomes "02".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * First IPv4 address that is not a loopback; "" when there is none.
     */
    public static String getPhoneIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Interfaces come in the order the system lists them, so with Wi-Fi and mobile
                    // both up, the address of whichever is listed first is returned. IPv6
                    // addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("garmevik", "getPhoneIp: " + e);
        }
        return "";
    }

    /**
     * Build serial; from Android 8 it needs the phone-state permission (Android 10: privileged), else "".
     */
    public static String getSerialNumber() {
        try {
            String serial;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 Build.SERIAL no longer gives the real serial, so getSerial is used.
                // It throws SecurityException without the permission, which the catch turns into
                // "".
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        // From Android 8 this value differs per app signing key and per user.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A UUID derived from the build fields of the device; the same on every call on one device.
     */
    public static String getUniquePsuedoID() {
        // Only build constants go in, so devices of the same model and build share one value.
        // nameUUIDFromBytes builds an MD5-based version 3 UUID.
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * "width*height" in pixels.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: "1080*2340". Areas the system reserves, such as a navigation bar, may be left
        // out, so the result can be smaller than the panel.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * MD5 (32 lower-case hex digits) of the app's first signing certificate; "" when there is none.
     */
    public static String getSignMd5Str(Activity activity) {
        try {
            // Only the first certificate is hashed; with several signers the rest are ignored.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // The encoded certificate is hashed, so the result equals the certificate's MD5
            // fingerprint in lower case without colons.
            return GarmeVikMD5.md5Hex(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
