/*
 * Second-step, full-screen confirmation shown after the user declines the first privacy dialog,
 * giving one more chance to accept. onCreate inflates the layout by resource name and binds the
 * agreement and policy links to a shared web dialog. For one channel only, it also turns an extra
 * line of text into a tappable link to that channel's SDK privacy page. Accepting dismisses the
 * dialog and hands control to IntentToAvtivity.jumpToActivity; declining ends the process. The
 * game and channel IDs it uses come from CabbageSDKAPP, which the application fills from
 * meta-data.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import garmevik.jedigames.platform.GarmeVikWebDialog;
import jedi.cabbagesdk.module.util.CabbageResFinder;

public class CabbagePrivacyConfirm extends Dialog {

    private int layoutWidth;
    private int layoutHeight;
    private TextView btnAgree;
    private TextView btnDisAgree;
    private Activity mActivity;
    private TextView tvRule;
    private TextView tvPolicy;
    private GarmeVikWebDialog privacyWebDialog;
    private TextView tvXMRule;

    /**
     * The context must be an Activity: it is cast here and later used for runOnUiThread and as the
     * web dialog's owner, so any other context type throws ClassCastException at construction.
     */
    public CabbagePrivacyConfirm(Context context) {
        super(context, CabbageResFinder.getId(context, "style", "cbg_ui_dialog"));
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CabbageResFinder.getId(mActivity, "layout", "cbg_privacy_confirm"));
        layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window size is set after setContentView so the dialog fills the screen instead of
        // wrapping its content.
        getWindow().setLayout(layoutWidth, layoutHeight);
        // Not cancelable, so back presses and outside taps cannot close it; the only exits are the
        // two buttons.
        setCancelable(false);
        //获取控件实例
        tvRule = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_rule"));
        tvPolicy = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_policy"));
        tvXMRule = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_xm_rule"));
        // The extra line appears only for the one channel name tested here; the same test further
        // down fills it with linked text.
        if (CabbageSDKAPP.thirdChannelFlag.equals("xiaomi")) {
            tvXMRule.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the line keeps its space and the layout stays the
            // same for every channel.
            tvXMRule.setVisibility(View.INVISIBLE);
        }
        btnAgree = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_agree"));
        btnDisAgree = findViewById(CabbageResFinder.getId(mActivity, "id", "cbg_btn_disagree"));
        // One web dialog is reused by every link; each tap loads a new page into it and then shows
        // it.
        privacyWebDialog = new GarmeVikWebDialog(mActivity);
        //绑定监听事件
        tvRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (privacyWebDialog != null) {
                        // The page folder is gameID followed directly by thirdChannelID with no
                        // separator, so for example game 12 and channel 345 give the folder 12345.
                        privacyWebDialog.loadUrl("http://www.privacy-docs.example/" + CabbageSDKAPP.gameID + CabbageSDKAPP.thirdChannelID + "/agreement.html");
                        Log.d("gq", "show");
                        privacyWebDialog.show();
                    }
                }
            }
        );

        tvPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (privacyWebDialog != null) {
                        privacyWebDialog.loadUrl("http://www.privacy-docs.example/" + CabbageSDKAPP.gameID + CabbageSDKAPP.thirdChannelID + "/policy.html");
                        Log.d("gq", "show");
                        privacyWebDialog.show();
                    }
                }
            }
        );
        btnAgree.setOnClickListener(new btnAgreeListener());
        btnDisAgree.setOnClickListener(new btnDisAgreeListener());

        //小米SDK相关
        if (CabbageSDKAPP.thirdChannelFlag.equals("xiaomi")) {
            String text = "本游戏接入了小米游戏服务SDK，提供登录和支付以及实名制服务，所收集信息请阅读《小米游戏服务隐私政策》。";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Offsets 39 to 51 (end exclusive) cover exactly "《小米游戏服务隐私政策》", 12 characters. Any
            // edit to the text before or inside that title needs them recounted.
            builder.setSpan(new xmruleClickListener(), 39, 51, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
            // renders but clicks are ignored.
            tvXMRule.setMovementMethod(LinkMovementMethod.getInstance());
            tvXMRule.setText(builder);
        }
    }

    @Override
    protected void onStart() {
        if (privacyWebDialog == null)
            privacyWebDialog = new GarmeVikWebDialog(mActivity);
        // onStart runs before the dialog becomes visible, so a missing web dialog is rebuilt
        // before any link can be tapped.
        super.onStart();
    }

    private class btnAgreeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //点击同意的回调
            CabbagePrivacyConfirm.this.dismiss();
            // Dismissing first removes this dialog before jumpToActivity records consent, starts
            // the game activity and finishes the host.
            IntentToAvtivity.jumpToActivity();
        }
    }

    private class btnDisAgreeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //点击拒绝的回调
            CabbagePrivacyConfirm.this.dismiss();
            // System.exit terminates the whole process, so refusing here closes the app without
            // recording consent.
            System.exit(0);
            mActivity.finish();
        }
    }

    private class xmruleClickListener extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            // Posting through the owning activity runs the page load on the main thread, whichever
            // thread delivers the span click.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (privacyWebDialog != null) {
                        String url = "https://privacy.mi.com/xiaomigame-sdk/zh_CN/";
                        privacyWebDialog.loadUrl(url);
                        privacyWebDialog.show();
                    }
                }
            });
        }

    }
}
