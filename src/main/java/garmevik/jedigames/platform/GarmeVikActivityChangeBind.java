/*
 * Shows a full-screen dialog that the user cannot cancel, for unbinding the phone number from the
 * current account in two server steps. The first step asks the server to send a verification code
 * to the old number typed in. The second step submits that code, the same number and the session
 * token. Both steps read the session values imported from GarmeVikSDKBean, and
 * GarmeVikSDKBean.sCurrentPage picks which local user store is searched and rewritten. On a
 * successful unbind the stored record is rewritten, the bind screen is opened and the dialog
 * closes; the back button returns to the security screen instead.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;
import org.json.JSONObject;

import static garmevik.jedigames.platform.GarmeVikSDKBean.currentAccont;
import static garmevik.jedigames.platform.GarmeVikSDKBean.currentIDCardName;
import static garmevik.jedigames.platform.GarmeVikSDKBean.currentIDCardNumber;
import static garmevik.jedigames.platform.GarmeVikSDKBean.currentPassword;
import static garmevik.jedigames.platform.GarmeVikSDKBean.currentToken;
import static garmevik.jedigames.platform.GarmeVikSDKBean.currentUserId;

public class GarmeVikActivityChangeBind extends Dialog {

    /**
     * The dialog's own Activity. The listeners and callbacks below read it after the constructor
     * has run.
     */
    private Activity sInstance;

    /**
     * Holds the time in milliseconds of the last click that armed the submit prompt; 0 means not
     * armed, so the first click after a reset always just arms it.
     */
    private long firstTime = 0;
    EditText etAccount, etOldPhoneNum, etCode;
    ImageView btnBack;
    AppCompatTextView btnGetCode, btnSubmit;
    /**
     * Holds the server "msg" from the latest code request; it is written in the callback and read
     * later by the Runnable posted to the UI thread.
     */
    String errorTips;

    public GarmeVikActivityChangeBind(Context context) {
        // The dialog theme is looked up by resource type and name at runtime through
        // GarmeVikRESFinder.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The context must be an Activity, or this cast throws ClassCastException; the listeners
        // need it for runOnUiThread and the screen switches.
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_change_bind"));
        // Stretches the window to full screen in both directions after the content view is set.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setLayout(layoutParams.width, layoutParams.height);
        // The system back key cannot close the dialog, so it only closes through the back button
        // or a successful unbind.
        setCancelable(false);
        etAccount = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_name"));
        // Fills the account field with the session account; it is read again when the code is
        // requested.
        etAccount.setText(currentAccont);
        etOldPhoneNum = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_phone"));
        etCode = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_code"));
        btnBack = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_back"));
        btnGetCode = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_get_code"));
        btnSubmit = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_next"));
        etAccount.setText(currentAccont);
        btnBack.setOnClickListener(new backListener());
        btnGetCode.setOnClickListener(new getCodeListener());
        btnSubmit.setOnClickListener(new submitListener());
    }

    @Override
    public void show() {
        // Repeated show calls do nothing while the dialog is already visible.
        if (isShowing())
            return;
        super.show();
    }

    private class backListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the security screen first, then closes this dialog.
            GarmeVikShowUi.showSecurityUI(sInstance);
            GarmeVikActivityChangeBind.this.dismiss();
        }
    }

    private class getCodeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The number must be non-empty and pass GarmeVikUtil.isPhone; otherwise no request is
            // sent and the phone error toast is shown.
            if (!TextUtils.isEmpty(etOldPhoneNum.getText().toString()) && GarmeVikUtil.isPhone(sInstance, etOldPhoneNum.getText().toString())) {
                // sCurrentPage must be non-null, or equals throws here; "phone_login" selects the
                // phone-login user store, any other page the login-UI store.
                if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                    GarmeVikPhoneLocalUser.searchLocalUserInfo(sInstance, etAccount.getText().toString());
                } else {
                    GarmeVikLoginUIUser.searchLocalUserInfo(sInstance, etAccount.getText().toString());
                }
                GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.platform.example/api/user/phone_code", GarmeVikHttpParams.phoneCodeWithoutToken(currentToken, GarmeVikActivityChangeBind.this.etOldPhoneNum.getText().toString()), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {
                        GarmeVikPlatformLogger.doLogger(response);
                        JSONObject jsonObject = new JSONObject(response);
                        int sms_code = jsonObject.getInt("code");
                        errorTips = jsonObject.getString("msg");
                        // Only code 0 starts the resend countdown; any other code shows the server
                        // message through errorTips.
                        if (sms_code == 0) {
                            // The views are only touched inside runOnUiThread.
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Counts 60 seconds in 1-second ticks. Each tick disables the
                                    // button and shows the whole seconds left, for example 59 400
                                    // ms left shows 59. onFinish enables the button again.
                                    new CountDownTimer(60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            btnGetCode.setEnabled(false);
                                            btnGetCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                        }

                                        @Override
                                        public void onFinish() {
                                            btnGetCode.setEnabled(true);
                                            btnGetCode.setText("获取验证码");
                                        }
                                    }.start();
                                    GarmeVikUtil.showToast(sInstance, "验证码已发送");
                                }
                            });
                        } else {
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GarmeVikUtil.showToast(sInstance, errorTips);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A transport error shows its text as a toast, and the button stays
                        // enabled.
                        GarmeVikUtil.showToast(sInstance, error);
                    }
                });
            } else {
                GarmeVikUtil.showToast(sInstance, "手机号错误");
            }
        }
    }

    private class submitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            long secondTime = System.currentTimeMillis();
            // Needs two clicks within 2000 ms. Clicks at 10 000 ms and 11 500 ms proceed. Clicks
            // at 10 000 ms and 12 500 ms only re-arm the prompt. firstTime is reset when the
            // request is sent, so the next click only re-arms the prompt.
            if (secondTime - firstTime > 2000) {
                GarmeVikUtil.showToast(sInstance, "再次点击确认解绑手机号");
                firstTime = secondTime;
            } else {
                // The checks run in order: the code must be non-empty, then the old number must be
                // exactly 11 characters long. This is a length check only, with no isPhone test.
                if (TextUtils.isEmpty(etCode.getText().toString())) {
                    GarmeVikUtil.showToast(sInstance, "输入正确验证码");
                } else if (TextUtils.isEmpty(etOldPhoneNum.getText()) || etOldPhoneNum.getText().toString().length() != 11) {
                    GarmeVikUtil.showToast(sInstance, "请输入旧的手机号");
                } else {
                    GarmeVikUtil.showToast(sInstance, "更换中...");
                    // Disarms the prompt before sending, so a later submit again needs two quick
                    // clicks.
                    firstTime = 0;
                    // The unbind request sends the code, the old number and the session token, in
                    // that order.
                    GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_UNBIND_PHONE, GarmeVikHttpParams.unbindPhone(GarmeVikActivityChangeBind.this.etCode.getText().toString(), GarmeVikActivityChangeBind.this.etOldPhoneNum.getText().toString(), currentToken), new GarmeVikRequestCallback() {
                        @Override
                        public void onSuccess(String response) throws JSONException {
                            try {
                                GarmeVikPlatformLogger.doLogger(response);
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                // Only code 0 changes state. Any other code leaves the dialog open
                                // and shows the server's message.
                                if (code == 0) {
                                    // The current date string is stored with the rewritten user
                                    // record, with "0" in the field after it.
                                    String locDate = GarmeVikUtil.getStringDate();
                                    if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                                        // The phone-login store takes no user id; the other store
                                        // also gets currentUserId.
                                        GarmeVikPhoneLocalUser.writeLocalUser(sInstance, currentAccont, currentPassword, locDate, "0", currentIDCardNumber, currentIDCardName, currentToken);
                                    } else {
                                        GarmeVikLoginUIUser.writeLocalUser(sInstance, currentAccont, currentPassword, locDate, "0", currentIDCardNumber, currentIDCardName, currentToken, currentUserId);
                                    }
                                    // Opens the bind screen before this dialog is dismissed.
                                    GarmeVikShowUi.showBindPre(sInstance);
                                    GarmeVikActivityChangeBind.this.dismiss();
                                } else {
                                    GarmeVikUtil.showToast(sInstance, msg);
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(String error) {
                            // A transport error only shows a toast, and the dialog stays open for
                            // another try.
                            GarmeVikUtil.showToast(sInstance, error);
                        }
                    });
                }
            }
        }
    }
}
