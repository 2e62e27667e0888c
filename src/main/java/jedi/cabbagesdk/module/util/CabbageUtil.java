/*
 * Helpers for the time stamp and the privacy-agreement flag. The flag is stored as a string in the
 * SDK's private SharedPreferences file.
 */
package jedi.cabbagesdk.module.util;

import android.content.Context;
import android.content.SharedPreferences;

import garmevik.jedigames.platform.GarmeVikUtil;

import jedi.cabbagesdk.module.conf.CabbageConf;

public class CabbageUtil {

    /**
     * Preference key holding the agreement flag, "0" or "1".
     */
    private static final String IS_AGREE_PRIVACY = "IS_AGREE_PRIVACY";

    /**
     * The channel's time stamp (epoch ms), so both layers send the same kind of time.
     */
    public static long getTimeStamp() {
        return GarmeVikUtil.getTimeStamp();
    }

    /**
     * "0" once the user has agreed to the privacy dialog, "1" before that.
     */
    public static String checkIsAgreePrivacy(Context context) {
        // When nothing is stored yet, this returns "1", meaning not agreed.
        SharedPreferences sp = context.getSharedPreferences(CabbageConf.PREFERCENT_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(IS_AGREE_PRIVACY, "1");
    }

    public static void setIsAgreePrivacy(Context context) {
        // commit writes synchronously, so a check made right after this call already reads "0".
        context.getSharedPreferences(CabbageConf.PREFERCENT_FILE_NAME, Context.MODE_PRIVATE).edit().putString(IS_AGREE_PRIVACY, "0").commit();
    }
}
