/*
 * Shows a full-screen dialog after an account is deleted, naming that account in its title. Its
 * back button runs the last-account check, deletes the stored token, blanks the session fields in
 * GarmeVikSDKBean and reopens the login screen. The order matters: currentAccont and currentToken
 * are passed to the account check and token delete before they are cleared.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 删除成功弹框
 */

public class GarmeVikActivityDeleteTips extends Dialog {

    private AppCompatTextView tvTitle,tvBack;
    private Activity sInstance;
    public GarmeVikActivityDeleteTips(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_dele_tips"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        tvTitle = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_title"));
        tvBack = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_back"));

        tvBack.setOnClickListener(new backListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (tvTitle != null){
            // Relies on GarmeVikSDKBean.currentAccont still naming the deleted account; it is only
            // cleared by the back button below.
            tvTitle.setText("账号" + GarmeVikSDKBean.currentAccont+"已删除");
        }
    }

    @Override
    public void show() {
        // A repeated show() while visible is ignored, so the tips dialog appears at most once at a
        // time.
        if (isShowing()){
            return;
        }
        super.show();
    }

    private class backListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Must run before the blanking below, because it and deleteToken take the deleted
            // account's name and token from GarmeVikSDKBean.
            GarmeVikLoginUIUser.checkDeleteIsLastAccount(sInstance, GarmeVikSDKBean.currentAccont);

            GarmeVikLoginTokenUser.deleteToken(sInstance, GarmeVikSDKBean.currentToken);
            GarmeVikSDKBean.currentAccont = "";
            GarmeVikSDKBean.currentUserId = "";
            GarmeVikSDKBean.currentPassword = "";
            GarmeVikSDKBean.currentPhoneNumber = "";
            GarmeVikSDKBean.currentIDCardName = "";
            GarmeVikSDKBean.currentIDCardNumber = "";
            GarmeVikSDKBean.currentToken = "";
            GarmeVikSDKBean.currentPassword = "";
            // Also blanks sLastLoginAccount, so the login screen opened next does not refer to the
            // deleted account.
            GarmeVikSDKBean.sLastLoginAccount = "";

            GarmeVikShowUi.showLoginUI(sInstance);
            dismiss();
        }
    }
}
