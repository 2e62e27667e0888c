/*
 * Shows a full-screen SMS-code login dialog that the back key and outside taps cannot close. The
 * user enters an 11-digit phone number and requests a code. A server reply of 0 starts a 60-second
 * countdown that keeps the request button disabled. Submitting the phone and code needs the
 * agreement checkbox ticked; on success the dialog stops the countdown, copies the real-name and
 * bind-phone flags from the response into GarmeVikSDKBean, reports the login through
 * GarmeVikPlatform and closes. Every path that closes the dialog first unticks the box, and
 * dismiss empties both input fields.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信登录
 */

public class GarmeVikActivityCodeLogin extends Dialog {

    /**
     * The dialog's context; the constructor casts it to Activity, so later casts of mContext
     * cannot fail.
     */
    private Context mContext;
    private AppCompatTextView tvCode,tvEnter,tvAgreement,tvPhoneLogin,tvAccountLogin;
    private EditText etPhone,etCode;
    /**
     * Both are re-read from the fields on every click, so they only hold the values from the last
     * tap.
     */
    private String phoneNumber,code;
    private CheckBox checkBox;
    /**
     * Kept in step with the checkbox by its listener; quick phone login and code login both stop
     * with a toast while it is false.
     */
    private boolean isAgreed = false;

    /**
     * The context must be an Activity or the cast throws ClassCastException; the dialog style is
     * looked up by resource name at runtime.
     */
    public GarmeVikActivityCodeLogin(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        mContext = (Activity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(mContext,"layout","garmevik_dialog_codelogin"));
        // Stretches the window to fill the screen; with setCancelable(false), only the dialog's
        // own buttons and listeners close it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        etPhone = findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_et_phone"));
        etCode = findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_et_code"));
        tvCode = findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_tv_code"));
        tvEnter = findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_next"));
        tvAgreement = findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_notice"));
        tvPhoneLogin = findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_phone_login"));
        tvAccountLogin = findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_acconut_login"));
        checkBox = findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_checkbox"));

        // Unticking the box from code (see setCheckBox) also runs this listener, so isAgreed drops
        // back to false for the next showing.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isAgreed = isChecked;
            }
        });

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("我已详细阅读并同意《服务条例》与《隐私协议》");
        // The spans cover whole bracketed titles with exclusive ends: indices 9 to 14 are 《服务条例》,
        // so the end is 15; the second title starts at 16 and the text is 22 characters long, so
        // that span ends at 22.
        spannableStringBuilder.setSpan(new agreementListener(),9,15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new privacyListener(),16,22,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setText(spannableStringBuilder);

        tvCode.setOnClickListener(new codeListener());
        tvEnter.setOnClickListener(new enterListener());

        // INVISIBLE rather than GONE keeps the link's space in the layout, so the other views do
        // not shift when quick phone login is off.
        if (GarmeVikSDKBean.isCanUsePhoneLogin){
            tvPhoneLogin.setVisibility(View.VISIBLE);
            tvPhoneLogin.setOnClickListener(new phoneQuickListener());
        } else {
            tvPhoneLogin.setVisibility(View.INVISIBLE);
        }

        tvAccountLogin.setOnClickListener(new accountLogin());
    }

    /**
     * Opens the privacy policy in a rule dialog; updateDrawState draws the link text red without
     * an underline.
     */
    private class privacyListener extends ClickableSpan{

        @Override
        public void onClick(@NonNull View view) {
            GarmeVikShowUi.showRuleDialog((Activity)mContext, GarmeVikPlatformConst.URL_POLICY);
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#FD6464"));               //设置颜色
            ds.setUnderlineText(false);                             //设置是否有下划线
        }
    }

    /**
     * Same as privacyListener but opens the service agreement page.
     */
    private class agreementListener extends ClickableSpan{

        @Override
        public void onClick(@NonNull View view) {
            GarmeVikShowUi.showRuleDialog((Activity) mContext, GarmeVikPlatformConst.URL_AGREEMENT);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#FD6464"));               //设置颜色
            ds.setUnderlineText(false);                             //设置是否有下划线
        }
    }

    /**
     * Switches to the account login screen without any agreement check, unticks the box and closes
     * this dialog.
     */
    private class accountLogin implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            GarmeVikShowUi.showLoginUI((Activity) mContext);
            setCheckBox();
            dismiss();
        }
    }

    /**
     * Posted to the UI thread so it can be called from the login network callback as well as from
     * click handlers.
     */
    private void setCheckBox(){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkBox != null){
                    checkBox.setChecked(false);
                }
            }
        });
    }

    /**
     * Needs agreement first, then shows the entrance and the quick phone login screens before
     * closing this dialog.
     */
    private class phoneQuickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!isAgreed){
                GarmeVikUtil.showToast(mContext,"请勾选下方的服务条例和隐私协议，方可继续");
                return;
            }

            GarmeVikShowUi.showEntrance((Activity) mContext);
            GarmeVikShowUi.showPhoneQuickLogin((Activity) mContext);
            setCheckBox();
            dismiss();
        }
    }



    private class codeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            phoneNumber = etPhone.getText().toString();
            // Only the length is checked, so any 11 characters pass, for example "12345678901"; 10
            // or 12 digits get a toast and no request is sent.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11){
                GarmeVikUtil.showToast(mContext,"请输入正确手机号");
                return;
            }

            GarmeVikHttpRequest.doPost((Activity) mContext, "https://sdk-server.gamesdk.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(4,phoneNumber,phoneNumber,""), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(result);
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("code");
                    String message = jsonObject.getString("msg");
                    // Only code 0 starts the countdown, and the start is posted to the UI thread.
                    // The server's msg is toasted whether or not the send succeeded.
                    if (resultCode == 0){
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimer.start();
                            }
                        });
                    }
                    GarmeVikUtil.showToast(mContext,message);
                }

                @Override
                public void onError(String error) {
                    GarmeVikUtil.showToast(mContext,error);
                }
            });

        }
    }

    private class enterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            code = etCode.getText().toString();
            phoneNumber = etPhone.getText().toString();

            // Agreement is checked before the input, so an unticked box is reported even when both
            // fields are empty.
            if (!isAgreed){
                GarmeVikUtil.showToast(mContext,"请勾选下方的服务条例和隐私协议，方可继续");
                return;
            }

            // Same 11-character phone rule as the code request; the code only has to be non-empty.
            if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(code) || phoneNumber.length() != 11){
                GarmeVikUtil.showToast(mContext,"请输入正确的手机号或者验证码");
                return;
            }



            GarmeVikHttpRequest.doPost((Activity) mContext, GarmeVikPlatformConst.URL_PHONE_LOGIN, GarmeVikHttpParams.phoneCodeLogin(phoneNumber,code,0), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(result);
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("code");
                    if (resultCode == 0){
                        // Stops the countdown and puts the code button back into its enabled
                        // "获取验证码" state after login succeeds.
                        countDownTimer.cancel();
                        // Called by hand because cancel() does not run onFinish, and the button
                        // would otherwise stay disabled with its last count.
                        countDownTimer.onFinish();

                        String currentTime = GarmeVikUtil.getStringDate();
                        // data is parsed again from its string form. If any key read below is
                        // missing, getString or getInt throws JSONException, and the steps after
                        // it, including doCpLoginCallback and dismiss, do not run.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        //设置一个全局的标识吧
                        GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");//设置未完成实名的标识
                        GarmeVikSDKBean.realVerifyTips = data.getString("show_idcard_tip_msg");
                        Log.d("garmevik","showCheckIdcard =" + GarmeVikSDKBean.showCheckIdcard);

                        String account = data.getString("account");
                        String token = data.getString("token");
                        String user_id = data.getString("user_id");
                        // loginCallback receives data before isForceIdcard, isShowIDcard and
                        // isShowBindPhone are updated below, so anything it reads from those
                        // fields still holds the previous values.
                        GarmeVikPlatform.getInstance().loginCallback(data);
                        String idCard = data.getString("is_idcard");
                        GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                        GarmeVikSDKBean.isShowIDcard = data.getInt("show_idcard");
                        GarmeVikSDKBean.isShowBindPhone = data.getInt("show_bindphone");
                        //服务器回调登录成功
                        GarmeVikPlatform.getInstance().doCpLoginCallback(false);

                        // Unticks the agreement and closes only after both platform callbacks have
                        // run.
                        setCheckBox();
                        dismiss();

                    } else {
                        GarmeVikUtil.showToast(mContext,jsonObject.getString("msg"));
                    }
                }

                @Override
                public void onError(String error) {
                    GarmeVikUtil.showToast(mContext,error);
                }
            });
        }
    }

    /**
     * Counts 60000 ms in 1000 ms steps. Integer division gives whole seconds, so with 45000 ms
     * left the button reads "已发送（45)". The button stays disabled until onFinish, which also runs
     * after a successful login.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvCode.setEnabled(false);
                    tvCode.setText("已发送（"+millisUntilFinished / 1000+")");
                }
            });
        }

        @Override
        public void onFinish() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvCode.setEnabled(true);
                    tvCode.setText("获取验证码");
                }
            });
        }
    };

    @Override
    public void dismiss() {
        // After closing, both fields are emptied on the UI thread, so the next showing starts
        // blank.
        super.dismiss();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etPhone.setText("");
                etCode.setText("");
            }
        });
    }
}
