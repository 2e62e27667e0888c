/*
 * One static switch, shared by the whole process, gates every message; flipping it affects all
 * later calls from any class.
 */
package garmevik.jedigames.platform;

import android.util.Log;

/**
 * Debug log of the platform; silent until setDebug(true).
 */
public class GarmeVikPlatformLogger {

    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void doLogger(String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text "null".
            Log.d("garmevik", String.valueOf(msg));
        }
    }
}
