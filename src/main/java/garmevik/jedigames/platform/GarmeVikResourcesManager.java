/*
 * Both helpers turn a resource name into its numeric id at run time through GarmeVikRESFinder. A
 * view lookup searches only the activity's current content view.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Layouts and views looked up by name (through GarmeVikRESFinder).
 */
public class GarmeVikResourcesManager {

    public static int getLayoutId(Context context, String name) {
        return GarmeVikRESFinder.getId(context, "layout", name);
    }

    public static View getViewTypeId(Activity activity, String idName) {
        return activity.findViewById(GarmeVikRESFinder.getId(activity, "id", idName));
    }
}
