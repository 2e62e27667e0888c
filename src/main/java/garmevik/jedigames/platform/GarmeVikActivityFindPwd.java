/*
 * Runs password recovery in a full-screen dialog that cannot be cancelled, where the user enters a
 * game account, requests a verification code and submits it. The account field is prefilled from
 * the constructor argument or, if that is empty, from the last login account, and focus goes to
 * whichever field still needs input. Requesting a code posts the account and, when the reply has
 * code 0, starts a 60-second countdown on the request button. Submitting posts the account and
 * code; on success it hands both to the new-password screen and dismisses. The back button returns
 * to the login UI, and each dismiss clears both fields.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class GarmeVikActivityFindPwd extends Dialog {
    /**
     * The Activity this dialog was built with.
     */
    Activity sInstance;
    private AppCompatTextView jd_btnGetVerifyCode, btnSubmit;
    private EditText etAcc, etCode;
    /**
     * Recreated on every code request and only started once the server answers with code 0.
     */
    CountDownTimer downTimer;
    CharSequence charSequence;
    /**
     * Account supplied by the caller; it may be null or empty, in which case the last login
     * account is used.
     */
    String fgAccount;

    public GarmeVikActivityFindPwd(@NonNull Context context, String fgAccount) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The cast requires an Activity as the Context.
        this.sInstance = (Activity) context;
        this.fgAccount = fgAccount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_forget_password"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        jd_btnGetVerifyCode = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_get_code"));
        jd_btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetVerifyCode();
            }
        });
        ((ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_back"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarmeVikShowUi.showLoginUI(sInstance);
                dismiss();
            }
        });
        btnSubmit = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_next"));
        btnSubmit.setOnClickListener(new btnSubmitListener());
        etAcc = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_name"));
        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_code"));
        if (TextUtils.isEmpty(fgAccount)) {
            etAcc.setText(GarmeVikSDKBean.sLastLoginAccount);
        } else {
            etAcc.setText(fgAccount);
        }
        // If an account is already filled in, focus moves straight to the code field.
        if (!TextUtils.isEmpty(etAcc.getText().toString())) {
            etAcc.clearFocus();
            etCode.requestFocus();
        } else {
            etAcc.requestFocus();
        }

        AppCompatTextView textView = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_kefu"));
        // When kefuQQ is empty the customer-service view keeps its layout text.
        if (!TextUtils.isEmpty(GarmeVikSDKBean.kefuQQ)) {
            // The part from "(" on is set in small type. For example, "abc(123)" becomes
            // "abc<font><small>(123)</small></font>"; a text without "(" is shown as it is.
            String s = GarmeVikSDKBean.kefuQQ.indexOf("(") < 0 ? GarmeVikSDKBean.kefuQQ : GarmeVikSDKBean.kefuQQ.substring(0, GarmeVikSDKBean.kefuQQ.indexOf("("))
                    + "<font><small>" + GarmeVikSDKBean.kefuQQ.substring(GarmeVikSDKBean.kefuQQ.indexOf("(")) + "</small></font>";
            // FROM_HTML_MODE_COMPACT exists only from API 24, so older versions fall back to the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                charSequence = Html.fromHtml(s, Html.FROM_HTML_MODE_COMPACT);
            } else {
                charSequence = Html.fromHtml(s);
            }
            textView.setText(charSequence);
        }
    }

    /**
     * 获取验证码
     */
    private void doGetVerifyCode() {
        String acc = etAcc.getText().toString();
        // The account must be non-empty before a request is sent; no timer or request is created
        // otherwise.
        if (TextUtils.isEmpty(acc) || acc.length() == 0) {
            GarmeVikUtil.showToast(sInstance, "请输入游戏账号!");
            return;
        }
        // Counts 60 000 ms in 1 000 ms ticks: with 42 500 ms left the label reads 已发送（42), because
        // integer division drops the remainder, and onFinish re-enables the button and restores
        // its label.
        downTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Kept disabled during the countdown so another code cannot be requested until it
                // ends.
                jd_btnGetVerifyCode.setEnabled(false);
                jd_btnGetVerifyCode.setText("已发送" + "（" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                jd_btnGetVerifyCode.setEnabled(true);
                jd_btnGetVerifyCode.setText("获取验证码");
            }
        };
        // phoneCode is called with 2, the account and two empty strings.
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.platform.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(2, "", acc, ""),new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                GarmeVikPlatformLogger.doLogger(result);
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("code") == 0) {
                    // The timer start is posted to the UI thread because its ticks change the
                    // button.
                    sInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downTimer.start();
                        }
                    });
                }
                // The server message is toasted whether or not the code is 0, so the user gets
                // feedback on both success and failure.
                String msgTips = obj.getString("msg");
                GarmeVikUtil.showToast(sInstance, msgTips);
            }

            @Override
            public void onError(String error) {
                GarmeVikPlatformLogger.doLogger(error);
                GarmeVikUtil.showToast(sInstance, error);
            }
        });
    }

    @Override
    public void show() {
        // Ignores a show call while the dialog is already visible.
        if (isShowing()) return;
        super.show();
    }

    @Override
    public void dismiss() {
        // The fields are cleared only after the dialog closes; because the prefill runs only in
        // onCreate, a reused instance reopens with both fields empty.
        super.dismiss();
        sInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etAcc.setText("");
                etCode.setText("");
            }
        });
    }

    /**
     * 下一步
     */
    private class btnSubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The code must be exactly four characters, and it is checked before the account, so a
            // bad code is reported first.
            if (TextUtils.isEmpty(etCode.getText().toString()) || etCode.getText().toString().length() != 4) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的验证码");
                return;
            }
            if (TextUtils.isEmpty(etAcc.getText().toString())) {
                GarmeVikUtil.showToast(sInstance, "请输入游戏账号");
                return;
            }
            // A progress toast is shown before the request, since the dialog gives no other sign
            // that a submit is in flight.
            GarmeVikUtil.showToast(sInstance, "提交中...");
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.platform.example/api/user/found", GarmeVikHttpParams.foundPassword(etAcc.getText().toString(), "", etCode.getText().toString()), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(result);
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 0) {
                        // Account and code are read before dismiss, whose posted clearing would
                        // otherwise empty the fields first.
                        GarmeVikShowUi.showNewPWDUI(sInstance, etAcc.getText().toString(), etCode.getText().toString());
                        dismiss();
                    } else {
                        String msgTips = obj.getString("msg");
                        GarmeVikUtil.showToast(sInstance, msgTips);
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
}
