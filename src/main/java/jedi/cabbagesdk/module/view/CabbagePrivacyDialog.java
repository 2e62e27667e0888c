/*
 * First privacy prompt: a full-screen, non-cancelable dialog whose text carries tappable links to
 * the user agreement, the privacy policy and, for one channel, that channel's SDK privacy page.
 * onCreate picks one of two texts by CabbageSDKAPP.thirdChannelFlag and attaches ClickableSpan
 * handlers at fixed character offsets. Each handler loads its page into a shared web dialog.
 * Agreeing dismisses the dialog and calls IntentToAvtivity.jumpToActivity; disagreeing swaps it
 * for CabbagePrivacyConfirm instead of closing the app.
 */
package jedi.cabbagesdk.module.view;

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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import garmevik.jedigames.platform.GarmeVikWebDialog;
import jedi.cabbagesdk.module.util.CabbageResFinder;

public class CabbagePrivacyDialog extends Dialog {

    private int layoutWidth;//记录dialog的宽度
    private int layoutHeight;//记录dialog的高度
    private TextView tvContent;
    private TextView btnAgree;
    private TextView btnDisAgree;
    private Activity mActivity;
    private GarmeVikWebDialog privacyWebDialog;
    private String loadUrl;

    public CabbagePrivacyDialog(Context context) {
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));
        // Requires an Activity, because this cast and the later runOnUiThread calls depend on it.
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, style and view IDs are resolved by name at run time through
        // CabbageResFinder, not through generated resource constants.
        setContentView(CabbageResFinder.getId(mActivity, "layout", "cbg_privacy_policy"));
        layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setLayout(layoutWidth, layoutHeight);
        setCancelable(false);

        //获取控件实例
        tvContent = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_content"));
        btnAgree = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_agree"));
        btnDisAgree = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_disagree"));
        privacyWebDialog = new GarmeVikWebDialog(mActivity);
        // Starts empty and is replaced by exactly one of the two branches below.
        String text = "";
        //拼接富文本
        if (CabbageSDKAPP.thirdChannelFlag.equals("xiaomi")) {
            text = "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用前，请务必阅读我们的《用户协议》和《隐私政策》。\n" +
                    "本游戏接入了小米游戏服务SDK，提供登录和支付以及实名制服务，所收集信息请阅读《小米游戏服务隐私政策》。\n" +
                    "如果您同意此协议，请点击“同意并继续”开始使用我们的服务。";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Offsets are end-exclusive character indexes into text. 46 to 52 covers the six
            // characters of the user agreement title with its brackets, and 53 to 59 the privacy
            // policy title, skipping the joining character at 52. 100 to 112 covers the
            // twelve-character SDK privacy title, which sits 39 characters into the second line,
            // and that line starts at index 61. Any edit before or inside these titles shifts
            // them.
            builder.setSpan(new ruleClickListener(), 46, 52, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new agreementClickListener(), 53, 59, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new xmruleClickListener(), 100, 112, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(builder);

        } else {
            text = "请您在使用本游戏前充分阅读《用户协议》《隐私政策》各条款，了解我们对您个人信息的处理规则及申请权限的目的。" +
                    "点击”同意并继续”按钮代表您已经统一前述协议及本指引。\n" +
                    "在您使用游戏服务的过程中，我们可能会申请必要的权限和信息。权限和信息包括：\n" +
                    "存储权限：目的为了实现账号、图片的缓存和使用，图片保存与分享\n" +
                    "电话权限：目的为验证用户身份、实现手机号码登录功能\n" +
                    "设备信息：读取Android-ID、硬件序列号、IMEI、手机号、OAID、Mac地址信息，目的为保护账号安全";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // In this text the two bracketed titles sit back to back, so the first span is 13 to
            // 19 and the second starts at 19, each six characters long.
            builder.setSpan(new ruleClickListener(), 13, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new agreementClickListener(), 19, 25, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(builder);
        }
        // The buttons are bound after the text, so both branches share the same handlers.
        btnAgree.setOnClickListener(new btnAgreeListener());
        btnDisAgree.setOnClickListener(new btnDisAgreeListener());
    }

    @Override
    protected void onStart() {
        // Makes sure the web dialog exists whenever this dialog starts, since the span handlers
        // below call it without a null check.
        if (privacyWebDialog == null)
            privacyWebDialog = new GarmeVikWebDialog(mActivity);
        super.onStart();
    }

    private class btnAgreeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

                //点击同意的回调
                CabbagePrivacyDialog.this.dismiss();

                // jumpToActivity relies on the static context and target class name that
                // IntentToAvtivity.onSplashFinish stored earlier.
                IntentToAvtivity.jumpToActivity();
        }
    }


    private class btnDisAgreeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

                // Without an owning activity there is nothing to post to, so the tap is ignored.
                if (mActivity==null)return;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The confirm dialog is shown before this one is dismissed, so no gap
                        // opens between the two prompts.
                        CabbagePrivacyConfirm confirm = new CabbagePrivacyConfirm(mActivity);
                        confirm.show();
                        CabbagePrivacyDialog.this.dismiss();
                    }
                });
        }

    }

    private class ruleClickListener extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The user agreement title opens agreement.html and the policy title opens
                    // policy.html, both under the folder built from gameID followed by
                    // thirdChannelID.
                    privacyWebDialog.loadUrl("http://www.privacy-docs.example/" + CabbageSDKAPP.gameID + CabbageSDKAPP.thirdChannelID + "/agreement.html");
                    privacyWebDialog.show();
                }
            });
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Overriding updateDrawState gives the link a fixed colour and drops the default
            // underline; xmruleClickListener does not override it and keeps the default link
            // style.
            ds.setColor(Color.parseColor("#6F75B1"));
            ds.setUnderlineText(false);
        }
    }

    private class agreementClickListener extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privacyWebDialog.loadUrl("http://www.privacy-docs.example/" + CabbageSDKAPP.gameID + CabbageSDKAPP.thirdChannelID + "/policy.html");
                    privacyWebDialog.show();
                }
            });
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#6F75B1"));
            ds.setUnderlineText(false);
        }
    }

    private class xmruleClickListener extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This span's page is a fixed address and does not depend on the game or
                    // channel IDs.
                    String url = "https://privacy.mi.com/xiaomigame-sdk/zh_CN/";
                    privacyWebDialog.loadUrl(url);
                    privacyWebDialog.show();
                }
            });
        }
    }

}
