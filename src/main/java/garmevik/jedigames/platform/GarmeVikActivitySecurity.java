/*
 * Full-screen dialog that sends the user from the security center to one of three other screens
 * through GarmeVikShowUi, dismissing itself after each request. onCreate wires the views once.
 * onStart runs on every show, reloads the saved account and sets the phone button's label, so the
 * label and the phone listener agree with the phone that is bound now.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 安全中心: reached from the login screen after GarmeVikLoginUIUser.searchLocalUserInfo has filled
 * the current* fields of GarmeVikSDKBean with the saved account. Offers bind phone (no bound
 * phone) or change phone (bound phone), delete account, and back to login.
 */
public class GarmeVikActivitySecurity extends Dialog {

    /**
     * The context passed in must be an Activity; otherwise the cast in the constructor throws
     * ClassCastException. Every later GarmeVikShowUi call uses it.
     */
    private Activity sInstance;
    private ImageView btnBack;
    private AppCompatTextView tvPhone, tvDelete;

    public GarmeVikActivitySecurity(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_security"));
        // Stretches the window over the whole screen instead of the theme's default dialog size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Like the dialogs it leads to, it is left only through its buttons.
        setCancelable(false);

        btnBack = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_back"));
        tvPhone = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone"));
        tvDelete = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_delete"));

        btnBack.setOnClickListener(new backListener());
        tvPhone.setOnClickListener(new phoneListener());
        tvDelete.setOnClickListener(new deleteListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind and unbind rewrite the saved account, not the current* fields: read it again.
        GarmeVikLoginUIUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.currentAccont);
        // For example, a saved 11-character number shows 更换手机, while "0" after an unbind, or null,
        // shows 绑定手机.
        tvPhone.setText(hasBoundPhone() ? "更换手机" : "绑定手机");
    }

    /**
     * As in doCpLoginCallback, only an 11-character number counts as bound; an unbind stores "0".
     */
    private static boolean hasBoundPhone() {
        return GarmeVikSDKBean.currentPhoneNumber != null && GarmeVikSDKBean.currentPhoneNumber.length() == 11;
    }

    private class backListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Every button asks for the next screen first and dismisses this one after.
            GarmeVikShowUi.showLoginUI(sInstance);
            dismiss();
        }
    }

    private class phoneListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The check is made again at click time instead of relying on the label; both read the
            // same fields.
            if (hasBoundPhone()) {
                GarmeVikShowUi.showChangePhone(sInstance);
            } else {
                GarmeVikShowUi.showBindPre(sInstance);
            }
            dismiss();
        }
    }

    private class deleteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            GarmeVikShowUi.showDeleteAccount(sInstance);
            dismiss();
        }
    }
}
