/*
 * Runs a full-screen dialog where the user sets a new password for an account after the
 * find-password step. The caller supplies the account and a code, and both are kept in static
 * fields. The confirm button checks the two entries and posts the account, password and code to
 * the server. On success it saves the account locally with the new password and opens the login
 * UI. The back button reopens the find-password UI instead, and every dismiss clears both fields.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 重置密码
 **/

public class GarmeVikActivityNewPwd extends Dialog {

    /**
     * Static and overwritten by each constructor call, so every instance sends the code passed to
     * the most recently built dialog; currentAccount behaves the same way.
     */
    private static String pCode;

    Activity sInstance;
    static String currentAccount;

    EditText etPassword,etPasswordConfirm;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
     * the dialog style is looked up by resource name.
     */
    public GarmeVikActivityNewPwd(Context context, String account, String useCode) {
        super(context, GarmeVikRESFinder.getId(context,"style","garmevik_ui_doalog"));
        this.sInstance = (Activity) context;
        this.currentAccount = account;
        this.pCode = useCode;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_new_password"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back key and outside touches cannot close the dialog, so it only closes through the
        // confirm or back button.
        this.setCancelable(false);
        etPassword = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_et_password1"));
        etPasswordConfirm = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_et_password2"));

        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // setFilters replaces any filters declared in the layout, so the space-stripping filter
        // becomes the only one on each field.
        etPassword.setFilters(new InputFilter[]{filter});
        etPasswordConfirm.setFilters(new InputFilter[]{filter});

        AppCompatTextView appCompatTextView = (AppCompatTextView)findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_name_checkout"));
        appCompatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePwd();
            }
        });

        ImageView imageView = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_back"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The find-password UI is shown with the same account before this dialog closes,
                // so the user can change the code without typing the account again.
                GarmeVikShowUi.showFindPWDUI(sInstance,currentAccount);
                GarmeVikActivityNewPwd.this.dismiss();

            }
        });

    }


    /**
     *
     * 修改密码
     */
    private void doChangePwd() {


        // Final because the success callback later writes this exact value into the local user
        // record.
        final String strPwd1 = etPassword.getText().toString();
        String stPwd2 = etPasswordConfirm.getText().toString();

        if (!TextUtils.isEmpty(strPwd1) && !TextUtils.isEmpty(stPwd2)) {

            // Only the first entry is length-checked; the equality check that follows covers the
            // second. For example, "abc12" in both fields fails here with 5 characters.
            if (strPwd1.length()<6){
                GarmeVikUtil.showToast(sInstance,"密码至少需要6位");
                return;
            }

            if (!strPwd1.equals(stPwd2)){
                GarmeVikUtil.showToast(sInstance,"两次密码不一致，请重新输入!");
                return;
            }

            // The request is asynchronous, so this toast appears before any reply, and the dialog
            // stays open until the callback runs.
            GarmeVikUtil.showToast(sInstance,"修改中...");
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.platform.example/api/user/found", GarmeVikHttpParams.foundPassword(currentAccount,strPwd1, pCode), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(result);

                    JSONObject obj = new JSONObject(result);
                    // getInt throws JSONException when "code" is missing, and onSuccess declares
                    // it, so a malformed reply leaves the dialog open with no message.
                    int code = obj.getInt("code");
                    if (code == 0) {
                        String stringDate = GarmeVikUtil.getStringDate();
                        GarmeVikLoginUIUser.searchLocalUserInfo(sInstance,currentAccount);
                        // The local record gets the new password and a fresh timestamp, while
                        // phone, ID card, token and user id come from the shared GarmeVikSDKBean
                        // fields.
                        GarmeVikLoginUIUser.writeLocalUser(GarmeVikPlatform.sActivity,currentAccount, strPwd1,stringDate, GarmeVikSDKBean.currentPhoneNumber,GarmeVikSDKBean.currentIDCardNumber,GarmeVikSDKBean.currentIDCardName,GarmeVikSDKBean.currentToken,GarmeVikSDKBean.currentUserId);

                        GarmeVikSDKBean.changeAccount  = currentAccount;
                        // Records the new credentials in shared static fields before the login UI
                        // opens.
                        GarmeVikSDKBean.changePassword = strPwd1;

                        GarmeVikUtil.showToast(sInstance,"密码修改成功!");
                        GarmeVikShowUi.showLoginUI(sInstance);
                        GarmeVikActivityNewPwd.this.dismiss();

                    }else {
                        // A nonzero code shows the server's "msg" and keeps the dialog open, so
                        // the user can retry with the same code.
                        String msg = obj.getString("msg");
                        GarmeVikUtil.showToast(sInstance,msg);
                    }

                }

                @Override
                public void onError(final String result) {
                    GarmeVikPlatformLogger.doLogger(result);
                    GarmeVikUtil.showToast(sInstance, result);
                }
            });
        }else {
            GarmeVikUtil.showToast(sInstance,"密码不能为空");
        }


    }


    /**
     * Returning null accepts the inserted text unchanged. Otherwise the inserted slice is returned
     * without spaces, so pasting "ab c" (start 0, end 4) inserts "abc".
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.subSequence(start, end).toString().contains(" ")) {
                return source.subSequence(start, end).toString().replace(" ", "");
            }

            return null;
        }
    };


    @Override
    public void dismiss() {
        super.dismiss();
        // The fields are cleared on the UI thread after closing, so reopening this same instance
        // shows empty fields.
        sInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etPassword.setText("");
                etPasswordConfirm.setText("");
            }
        });

    }

    @Override
    public void show() {


        // Repeated show calls while the dialog is visible do nothing.
        if (isShowing()) return;

        super.show();
    }

}
