/*
 * Shows a full-screen real-name check dialog that the user cannot cancel. It checks the name and
 * ID number typed in, reports action 7115 and posts both fields to the ID-check endpoint. A
 * "status" of 0 clears GarmeVikSDKBean.showCheckIdcard, calls callback2CP on the platform and
 * closes the dialog; any other status only shows "status_msg". The back button logs out and
 * returns to the login screen.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityCheckUser extends Dialog {

    /**
     * The Activity this dialog was built with.
     */
    Activity sInstance;

    /**
     * Set from the input fields on each submit attempt in doRegist.
     */
    private String idCardName, idCardNumber;

    public GarmeVikActivityCheckUser(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The context must be an Activity, or this cast throws ClassCastException.
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_certification"));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setLayout(layoutParams.width, layoutParams.height);
        setCancelable(false);
        AppCompatTextView btnSubmit = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_name_checkout"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegist();
            }
        });
        AppCompatTextView btnBack = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_back"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first, then opens the login screen and closes this dialog.
                GarmeVikPlatform.getInstance().doLogout();
                GarmeVikShowUi.showLoginUI(sInstance);
                GarmeVikActivityCheckUser.this.dismiss();
            }
        });
    }

    /**
     * Reads both fields again on every click. The first failed check shows a toast and returns
     * without a request: a one-character name fails the first check, and a 17-character number
     * fails the length check.
     */
    private void doRegist() {
        idCardName = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_name"))).getText().toString();
        idCardNumber = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_idCard"))).getText().toString();
        if (TextUtils.isEmpty(idCardName) || idCardName.length() < 2) {
            GarmeVikUtil.showToast(sInstance, "请输入正确姓名");
            return;
        }
        if (TextUtils.isEmpty(idCardNumber)) {
            GarmeVikUtil.showToast(sInstance, "身份证身份证号码不能为空");
            return;
        }
        if (idCardNumber.length() != 18) {
            GarmeVikUtil.showToast(sInstance, "非法身份证号");
            return;
        }
        // Runs only after all local checks pass, so every request sent is reported once, whatever
        // the server later answers.
        GarmeVikPlatform.getInstance().reportAction(7115, "check_user", GarmeVikUtil.getTimeStamp());
        GarmeVikUtil.showToast(sInstance, "认证中...");
        GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_CHECK_IDCARD, GarmeVikHttpParams.checkUserInfo(idCardName, idCardNumber), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    GarmeVikPlatformLogger.doLogger(response);
                    JSONObject jsonObject = new JSONObject(response);
                    // This endpoint answers with "status" and "status_msg" rather than "code" and
                    // "msg".
                    int code = jsonObject.getInt("status");
                    String msg = jsonObject.getString("status_msg");
                    // The server message is shown for every status, success included.
                    GarmeVikUtil.showToast(sInstance, msg);
                    if (code == 0) {
                        // Passed: the check is not asked again in this login.
                        GarmeVikSDKBean.showCheckIdcard = 0;
                        GarmeVikPlatform.getInstance().callback2CP();
                        GarmeVikActivityCheckUser.this.dismiss();
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is logged as a stack trace, and the dialog
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A transport error is logged and shown as a toast, and the dialog stays open.
                GarmeVikPlatformLogger.doLogger(error);
                GarmeVikUtil.showToast(sInstance, error);
            }
        });
    }

    @Override
    public void show() {
        // Repeated show calls do nothing while the dialog is already visible.
        if (isShowing())
            return;
        super.show();
    }
}
