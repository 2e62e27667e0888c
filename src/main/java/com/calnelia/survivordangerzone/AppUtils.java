/*
 * Reads one value from the meta-data entries of the app's own manifest, as text.
 */
package com.calnelia.survivordangerzone;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * An application meta-data value as text; a number becomes its decimal text.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.get returns the raw object, so an integer entry 42 becomes "42", and an
            // absent key becomes the text "null" rather than "".
            return String.valueOf(app.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
