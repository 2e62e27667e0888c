/*
 * Runs a phone-binding form in a full-screen dialog. The code button checks the number and asks
 * the server for an SMS code, then starts a 60-second lockout when the server answers with code 0.
 * The bind button checks both fields, reports the submit and posts them. Both requests carry the
 * account and token from GarmeVikPlatform.mUserInfo, so that object must be set before either
 * button is pressed. A successful bind or the back button opens real-name verification or the
 * notice, depending on GarmeVikSDKBean, then dismisses, which clears both fields.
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
 * Full-screen, non-cancelable dialog that binds a phone number to the account in
 * GarmeVikPlatform.mUserInfo, then moves on to real-name verification or the notice.
 */
public class GarmeVikActivityBind extends Dialog {
    /**
     * The dialog's own Activity. It drives resource lookup, toasts and UI-thread posting.
     */
    Activity sInstance = null;

    /**
     * Holds the number from the latest click of either button; the bind callback reads this field,
     * not a copy, when it saves the record.
     */
    private String phoneNumber;

    private AppCompatTextView tvTitle;
    ImageView btnBack;
    private AppCompatTextView btnCode;
    private AppCompatTextView btnBind;
    private EditText etPhone;
    private EditText etCode;


    /**
     * The dialog style is looked up by name, and the cast means a context that is not an Activity
     * throws here.
     */
    public GarmeVikActivityBind(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are resolved by name at runtime, so renaming them in the
        // resources needs the same strings changed here.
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

        // Listeners are attached only here, so the buttons act only after onCreate has run, which
        // the first show triggers.
        btnBack.setOnClickListener(new btnBackListener());
        btnCode.setOnClickListener(new btnCodeListener());
        btnBind.setOnClickListener(new btnBindListener());

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing is posted through runOnUiThread so dismiss can also be called from a request
        // callback; the form starts empty when shown again.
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
            //需要实名且没有身份证号时显示实名认证界面，否则显示公告
            if (GarmeVikSDKBean.isShowIDcard == 1) {
                if (TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardNumber) && GarmeVikSDKBean.currentIDCardNumber.length() != 18) {
                    GarmeVikShowUi.showRealVerifyUI(sInstance);
                } else {
                    GarmeVikPlatform.getInstance().showNotice();
                }
            } else {
                GarmeVikPlatform.getInstance().showNotice();
            }
            // Dismissing comes after the next screen is opened, and it also clears both fields.
            dismiss();


        }
    }

    private class btnCodeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            phoneNumber = etPhone.getText().toString();
            // Only exactly 11 characters pass; 10 or 12 digits stop here with a toast and no
            // request.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
                return;
            }
            // onError shows the failure; the button and fields stay as they are.
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(1, phoneNumber, GarmeVikPlatform.mUserInfo.getUserAccount(), GarmeVikPlatform.mUserInfo.getUserToken()), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(result);

                    // Parsing and getInt throw JSONException, which onSuccess declares, if the
                    // body is not JSON or lacks an int code.
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {//获取验证码成功
                        // CountDownTimer delivers ticks on the looper of the thread that builds
                        // it, so it is built on the UI thread, where btnCode may be changed.
                        sInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 60000 ms in 1000 ms steps; each tick keeps the button
                                // disabled and shows whole seconds by integer division, e.g. 42500
                                // ms left shows 42.
                                new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        btnCode.setEnabled(false);
                                        btnCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // The button is enabled again only here, once the full
                                        // minute has passed.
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
        public void onClick(View v) {
            phoneNumber = etPhone.getText().toString();

            // Accepts 11 or more characters, so a 12-digit entry passes here though the code
            // button refuses it.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
                return;
            }
            // The code must be at least 4 characters; its text is read again when the request is
            // built.
            if (TextUtils.isEmpty(etCode.getText().toString()) || etCode.getText().toString().length() < 4) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的验证码");
                return;
            }
            // Reported on every submit that passes the local checks, before the server answers.
            GarmeVikPlatform.getInstance().reportAction(7113, "bind_phone_ui_submit", GarmeVikUtil.getTimeStamp());

            GarmeVikUtil.showToast(sInstance, "绑定中...");
            // Sends the code and phone with the account and token from GarmeVikPlatform.mUserInfo.
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/bind_phone", GarmeVikHttpParams.bindPhone(etCode.getText().toString(), phoneNumber, GarmeVikPlatform.mUserInfo.getUserAccount(), GarmeVikPlatform.mUserInfo.getUserToken()), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(result);

                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // msg is read before code is tested, so a body without msg throws even when
                    // code is 0.
                    String msg = obj.getString("msg");
                    if (code == 0) {//绑定成功
                        // On code 0 the record is saved only when isNeedSaveData is set, using
                        // sLastLoginPwd and the phoneNumber field; then the same
                        // verification-or-notice choice as the back button runs.
                        GarmeVikUtil.showToast(sInstance, msg);

                        //获取当前时间
                        String time = GarmeVikUtil.getStringDate();

                        //判断是否需要记录登录信息
                        if (GarmeVikSDKBean.isNeedSaveData) {
                            //写本地登陆文件
                            GarmeVikLoginUIUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.sLastLoginPwd, time, phoneNumber, GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken, GarmeVikSDKBean.currentUserId);
                            GarmeVikLoginUIUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.currentAccont);
                        }
                        if (GarmeVikSDKBean.isShowIDcard == 1) {
                            if (TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardNumber) && GarmeVikSDKBean.currentIDCardNumber.length() != 18) {
                                GarmeVikShowUi.showRealVerifyUI(sInstance);
                            } else {
                                GarmeVikPlatform.getInstance().showNotice();
                            }

                        } else {
                            GarmeVikPlatform.getInstance().showNotice();
                        }
                        // Dismiss comes last, after the next screen is opened; on a nonzero code
                        // the dialog stays open with its input.
                        GarmeVikActivityBind.this.dismiss();
                    } else {//绑定失败
                        GarmeVikUtil.showToast(sInstance, msg);
                    }
                }

                @Override
                public void onError(String error) {
                    // Network errors only log and toast; the dialog stays open with its input.
                    GarmeVikPlatformLogger.doLogger(error);
                    GarmeVikUtil.showToast(sInstance, error);
                }
            });
        }
    }

}
