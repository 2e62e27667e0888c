/*
 * Runs the same phone-binding form as GarmeVikActivityBind, but both requests take the account and
 * token from GarmeVikSDKBean.currentAccont and currentToken instead of GarmeVikPlatform.mUserInfo.
 * Back returns to the security screen. A successful bind writes the local user record with
 * currentPassword, opens the login screen and dismisses. The code button requires exactly 11
 * characters and starts a 60-second lockout on code 0. The bind button needs at least 11
 * characters and a code of at least 4. Dismissing clears both fields on the UI thread.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same bind form as GarmeVikActivityBind, but it uses the account and token in GarmeVikSDKBean and ends
 * at the login screen instead of the notice.
 */
public class GarmeVikActivityBindPre extends Dialog {
    /**
     * The dialog's own Activity. The context must be an Activity, or the cast throws.
     */
    Activity sInstance = null;

    /**
     * Shared by the code and bind listeners; the bind callback reads it when writing the record,
     * so it holds the number from the latest click.
     */
    private String phoneNumber;

    private AppCompatTextView tvTitle;
    ImageView btnBack;
    private AppCompatTextView btnCode;
    private AppCompatTextView btnBind;
    private EditText etPhone;
    private EditText etCode;


    public GarmeVikActivityBindPre(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout and view ids as GarmeVikActivityBind, so both dialogs depend on the
        // same resource names.
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_bind"));
        // 此处会填充整个屏幕
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 点击屏幕不消失
        setCancelable(false);
        btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_back"));
        btnCode = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_get_code"));
        btnBind = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bind"));

        etPhone = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_name"));
        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_code"));

        // Listeners are set only here, so they exist only after the first show has run onCreate.
        btnBack.setOnClickListener(new btnBackListener());
        btnCode.setOnClickListener(new btnCodeListener());
        btnBind.setOnClickListener(new btnBindListener());

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Posted to the UI thread so a dismiss from a request callback can still clear the fields;
        // the next show starts empty.
        sInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etCode.setText("");
                etPhone.setText("");
            }
        });

    }

    @Override
    public void show() {
        // Skips a second show while the dialog is already visible.
        if (isShowing()) return;
        super.show();
    }


    private class btnBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //返回时显示安全界面
            GarmeVikShowUi.showSecurityUI(sInstance);
            // The security screen is opened before this dialog closes; no request is sent.
            dismiss();
        }
    }

    private class btnCodeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            phoneNumber = etPhone.getText().toString();
            // Only exactly 11 characters pass; 10 or 12 stop with a toast before any request.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
                return;
            }
            // onError shows the failure and leaves the button enabled.
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(1, phoneNumber, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(result);

                    // A body that is not JSON or lacks an int code throws JSONException out of
                    // onSuccess.
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {//获取验证码成功
                        sInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Built inside runOnUiThread so its ticks arrive on the main
                                // looper; it runs 60000 ms in 1000 ms steps labelled in whole
                                // seconds, e.g. 30700 ms left shows 30.
                                new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        btnCode.setEnabled(false);
                                        btnCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // The button is enabled again only here.
                                        btnCode.setEnabled(true);
                                        btnCode.setText("获取验证码");
                                    }
                                }.start();
                            }
                        });
                        String msg = obj.getString("msg");
                        GarmeVikUtil.showToast(sInstance, msg);
                    } else {//验证码获取失败
                        String msg = obj.getString("msg");
                        GarmeVikUtil.showToast(sInstance, msg);
                    }
                }

                @Override
                public void onError(String error) {
                    GarmeVikPlatformLogger.doLogger(error);
                    GarmeVikUtil.showToast(sInstance, error);
                }
            });

        }
    }

    private class btnBindListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            phoneNumber = etPhone.getText().toString();

            // At least 11 characters pass, so 12 digits are accepted here but not by the code
            // button.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
                return;
            }
            if (TextUtils.isEmpty(etCode.getText().toString()) || etCode.getText().toString().length() < 4) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的验证码");
                return;
            }
            // Reported once the local checks pass, before the server answers.
            GarmeVikPlatform.getInstance().reportAction(7113, "bind_phone_ui_submit", GarmeVikUtil.getTimeStamp());

            GarmeVikUtil.showToast(sInstance, "绑定中...");
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/bind_phone", GarmeVikHttpParams.bindPhone(etCode.getText().toString(), phoneNumber, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(result);
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // Read before the code test, so a missing msg throws even on code 0.
                    String msg = obj.getString("msg");

                    if (code == 0) {//绑定成功
                        // Unlike GarmeVikActivityBind, the record is written with no
                        // isNeedSaveData check, and it uses currentPassword.
                        GarmeVikUtil.showToast(sInstance, msg);

                        String time = GarmeVikUtil.getStringDate();

                        //写本地登陆文件
                        GarmeVikLoginUIUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentPassword, time, phoneNumber, GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken, GarmeVikSDKBean.currentUserId);
                        GarmeVikLoginUIUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.currentAccont);
                        // The login screen opens before this dialog is dismissed.
                        GarmeVikShowUi.showLoginUI(sInstance);
                        dismiss();
                    } else {//绑定失败
                        // A nonzero code only toasts; the dialog and its fields stay.
                        GarmeVikUtil.showToast(sInstance, msg);
                    }
                }

                @Override
                public void onError(String error) {
                    // Errors are logged and shown; the dialog and its fields stay as they are.
                    GarmeVikPlatformLogger.doLogger(error);
                    GarmeVikUtil.showToast(sInstance, error);
                }
            });

        }
    }
}
