/*
 * A dialog that shows the HTTP loading layout with the SDK's dialog style, looked up by name
 * through GarmeVikRESFinder.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class GarmeVikLoading extends Dialog {

    private static Activity sInstance;

    public GarmeVikLoading(Context context) {
        super(context, GarmeVikRESFinder.getId(context,"style", "garmevik_ui_doalog"));
        // The cast throws ClassCastException if the context is not an Activity. The static field
        // keeps the most recently constructed dialog's activity.
        sInstance = (Activity)context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved against the stored activity rather than the dialog's own context.
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_http_loading"));
    }
}
