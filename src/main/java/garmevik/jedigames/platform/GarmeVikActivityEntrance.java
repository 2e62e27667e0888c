/*
 * Shows a full-screen login entry dialog that cannot be cancelled, placed over the Activity it was
 * built with. It offers two ways in: a phone quick login and an alternative login. A checkbox
 * records agreement with the service terms and the privacy policy, and the titles of both
 * documents in the tips text are tappable spans that open rule dialogs. Phone login is refused
 * until the box is ticked and the network is connected. The other login builds a
 * GarmeVikActivityCodeLogin dialog once, shows it, then dismisses this one.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public class GarmeVikActivityEntrance extends Dialog {
    Activity sInstance;
    private AppCompatTextView tvPhoneLogin;
    private AppCompatTextView tvOtherLogin;
    private AppCompatTextView tvRule;
    private CheckBox checkBox;
    private GarmeVikActivityCodeLogin codeLogin;
    /**
     * Mirrors the checkbox state and starts false, so phone login is refused until the user ticks
     * the box.
     */
    private boolean isAgree = false;

    public GarmeVikActivityEntrance(@NonNull Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The Context is cast to Activity, so the dialog must be built with an Activity or
        // construction throws ClassCastException; the Activity is reused for resource lookup,
        // toasts and UI-thread posting.
        this.sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_entrance"));
        // The window fills the screen in both directions, and setCancelable(false) below means
        // back presses and outside taps do not close it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        initView();
    }

    @Override
    public void show() {
        // Guards against a second show call on a dialog that is already visible.
        if (isShowing()) return;
        super.show();
    }

    private void initView() {
        tvPhoneLogin = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login"));
        tvOtherLogin = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_other_login"));
        tvRule = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_tips"));
        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_checkbox"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgree = isChecked;
            }
        });
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("我已详细阅读并同意《服务条例》与《隐私协议》");
        // Span offsets index into the text with an exclusive end: 9 to 15 covers 《服务条例》 and 16 to
        // 22 covers 《隐私协议》, while the 与 at offset 15 stays plain, so editing the string means
        // recomputing both ranges.
        stringBuilder.setSpan(new agreementListener(), 9, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new privacyListener(), 16, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the two
        // titles would be coloured but inert.
        tvRule.setMovementMethod(LinkMovementMethod.getInstance());
        tvRule.setText(stringBuilder);
        tvPhoneLogin.setOnClickListener(new phoneLoginListener());
        tvOtherLogin.setOnClickListener(new otherLoginListener());
    }

    /**
     * 隐私协议
     */
    private class privacyListener extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            // Opens a rule dialog on the host Activity with the privacy-policy URL constant.
            GarmeVikShowUi.showRuleDialog(sInstance, GarmeVikPlatformConst.URL_POLICY);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#FD6464"));    //设置文字颜色
            ds.setUnderlineText(false);      //不显示下划线
        }
    }

    /**
     * 服务协议
     */
    private class agreementListener extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            // Same as the privacy span but with the agreement URL constant.
            GarmeVikShowUi.showRuleDialog(sInstance, GarmeVikPlatformConst.URL_AGREEMENT);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#FD6464"));    //设置文字颜色
            ds.setUnderlineText(false);      //不显示下划线
        }
    }

    /**
     * 手机快速登录
     */
    private class phoneLoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Agreement is checked before connectivity; either failure only shows a toast and
            // leaves this dialog open.
            if (!isAgree) {
                GarmeVikUtil.showToast(sInstance, "请勾选下方的服务条例和隐私协议，方可继续");
                return;
            }
            if (!GarmeVikUtil.isNetworkConnected(sInstance)) {
                GarmeVikUtil.showToast(sInstance, "请检查网络是否连接");
                return;
            }
            GarmeVikShowUi.showPhoneQuickLogin(sInstance);
        }
    }

    /**
     * 其他登录
     */
    private class otherLoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            sInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The code-login dialog is kept in a field, so repeated taps reuse one
                    // instance instead of building a new dialog each time.
                    if (codeLogin == null)
                        codeLogin = new GarmeVikActivityCodeLogin(sInstance);

                    codeLogin.show();
                    dismiss();
                }
            });
        }
    }
}
