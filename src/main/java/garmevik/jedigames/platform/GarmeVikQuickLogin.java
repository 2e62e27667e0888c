/*
 * Shows a full-screen, non-cancelable dialog whose style and layout are looked up by name through
 * GarmeVikRESFinder; it holds no logic beyond setting up its window.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class GarmeVikQuickLogin extends Dialog {
    private Activity sInstance;

    public GarmeVikQuickLogin(Context context, boolean flag, boolean flag1){
        super(context, GarmeVikRESFinder.getId(context,"style","garmevik_ui_doalog"));
        // The context must be an Activity, or this cast throws ClassCastException.
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_quicklogin"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(false);
    }
}
