// Stand-in for the launch hook of an unknown outside SDK (cc.oogm.MainActivity.Start), injected
// into the game activity's onCreate: it only logs.
package cc.oogm;

import android.app.Activity;
import android.util.Log;

public class MainActivity {

    public static void Start(Activity activity) {
        Log.d("cc.oogm", "Start " + activity.getClass().getName());
    }
}
