/*
 * Shows a full-screen dialog that cannot be cancelled and displays the account and password
 * strings given to the constructor, looking up its style, layout and views by name through
 * GarmeVikRESFinder. The confirm view dismisses the dialog and then calls the close callback. The
 * underlined screenshot view passes the info container and the activity to
 * GarmeVikScreenshotUtil.saveScreenShot.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public class GarmeVikDialogAcc extends Dialog {

    private String accountInfo;
    private String passwordInfo;
    private  AppCompatTextView account;
    private  AppCompatTextView password;
    private AppCompatTextView btnConfirm;
    private AppCompatTextView screenshot;
    private closeCallback callback;

    /**
     * Static, so each new dialog overwrites it for all instances; the constructor casts its
     * context into it, so a non-Activity context throws ClassCastException there.
     */
    static Activity sInstance;
    int logoHeight;

    private ConstraintLayout clAccountInfo;

    public GarmeVikDialogAcc(Context context, String accountInfo, String passwordInfo, closeCallback callback) {
        super(context, GarmeVikRESFinder.getId(context,"style","garmevik_ui_doalog"));
        this.sInstance = (Activity) context;
        this.accountInfo = accountInfo;
        this.passwordInfo = passwordInfo;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_guest_info"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        // With cancel disabled, back and outside taps do nothing, so the confirm view is the only
        // way out that this dialog provides.
        setCancelable(false);

        account = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_account"));
        password = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_password"));

        account.setText(accountInfo);
        password.setText(passwordInfo);

        screenshot = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_screen_shot"));
        screenshot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clAccountInfo = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_info"));

        btnConfirm = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_login"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing.
                dismiss();
                callback.close();
            }
        });

        screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the info container is captured, not the whole dialog window.
                GarmeVikScreenshotUtil.saveScreenShot(clAccountInfo,sInstance);

            }
        });

    }

    public void showDialog() {
        this.show();
    }

    interface closeCallback {
        void close();
    }
}
