// Stand-in for the launch hook of an unknown outside SDK (top.niunaijun.pushnews.Newsoogm), injected
// into the game activity's onCreate: it only logs.
package top.niunaijun.pushnews;

import android.app.Activity;
import android.util.Log;

public class Newsoogm {

    public static void supoortsystem(Activity activity) {
        Log.d("pushnews", "supoortsystem " + activity.getClass().getName());
    }
}
