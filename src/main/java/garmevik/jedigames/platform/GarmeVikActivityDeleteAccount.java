/*
 * Shows a full-screen account-deletion dialog that the back key and outside taps cannot close. The
 * dialog names GarmeVikSDKBean.currentAccont and asks for an 18-character ID number. A second
 * confirmation comes from GarmeVikActivityDeleteConfirm, and only its confirm button sends the
 * deletion request. On server code 0 the local saved user is removed, the deletion-tips dialog
 * opens and this dialog closes; on any other code the server's msg is toasted and the dialog stays
 * open. The back button returns to the security screen.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除账号
 */

public class GarmeVikActivityDeleteAccount extends Dialog {

    private AppCompatTextView tvContent,tvBack,tvDelete;
    /**
     * Host Activity used for resources, UI-thread posts and the other SDK screens; the
     * constructor's cast throws ClassCastException if the context is not an Activity.
     */
    private Activity sInstance;
    private EditText etIdCard;

    public GarmeVikActivityDeleteAccount(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_delete"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        tvContent = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_content"));
        tvBack = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_cancel"));
        tvDelete = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_confirm"));
        etIdCard = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_idCard"));

        tvBack.setOnClickListener(new backListener());
        tvDelete.setOnClickListener(new confirmListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start rather than in onCreate, so a reused dialog shows whichever account
        // is current when it appears.
        if (tvContent != null){
            tvContent.setText("您确认要删除账号："+GarmeVikSDKBean.currentAccont+"吗？确认删除后，账号数据不可以恢复，并且不能再以此账号进行登录（请谨慎操作）");
        }
    }

    @Override
    public void show() {
        // Ignoring a second show() while visible stops repeated taps from stacking a duplicate
        // dialog.
        if (isShowing()){
            return;
        }
        super.show();
    }

    private class backListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            GarmeVikShowUi.showSecurityUI(sInstance);
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Clears the ID field after closing so the number does not reappear the next time the
        // dialog opens.
        super.dismiss();
        sInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etIdCard.setText("");
            }
        });
    }

    private class confirmListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the length is checked, so an ID of 17 or 19 characters is rejected and any 18
            // characters pass.
            if (etIdCard.getText().toString().length() != 18){
                GarmeVikUtil.showToast(sInstance,"请输入正确身份证号");
                return;
            }
            GarmeVikShowUi.showDeleteConfirm(sInstance, new GarmeVikDialogTipsCallback() {
                @Override
                public void onConfirm() {
                    // The ID field is read again at confirm time; the 18-character check above ran
                    // on the text present when delete was tapped.
                    GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_DELETE_ACCOUNT, GarmeVikHttpParams.deleteAccount(etIdCard.getText().toString()), new GarmeVikRequestCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            GarmeVikPlatformLogger.doLogger(result);
                            JSONObject jsonObject = new JSONObject(result);
                            int resultCode = jsonObject.getInt("code");
                            String message = jsonObject.getString("msg");

                            if (resultCode == 0){
                                // The local entry is removed here, but GarmeVikSDKBean.currentAccont
                                // stays set because the tips dialog shows it and clears it later.
                                GarmeVikLoginUIUser.delLocalUser(sInstance,GarmeVikSDKBean.currentAccont);
                                // The tips dialog is shown and this one dismissed on the UI
                                // thread, because this code runs inside the network callback.
                                sInstance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GarmeVikShowUi.showDeleteTips(sInstance);
                                        dismiss();
                                    }
                                });
                            } else {
                                GarmeVikUtil.showToast(sInstance,message);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            GarmeVikUtil.showToast(sInstance, error);
                        }
                    });
                }

                // Cancelling does nothing here, so this dialog stays open with the entered ID.
                @Override
                public void onCancel() {

                }
            });
        }
    }
}
