/*
 * Runs a full-screen, non-cancellable dialog that collects a real name and an ID card number for
 * identity verification. The confirm button checks the input locally and requires a current token.
 * It then posts the account, name, number and token to the server. On success it can save the
 * record locally, shows the notice and dismisses. The back button depends on isForceIdcard: when
 * forced, a confirmation leads to logout and the login UI; otherwise the dialog simply closes.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityRealVerify extends Dialog {

    Activity sInstance;
    /**
     * Filled from the inputs on each submit and read by the success callback when the local record
     * is saved.
     */
    private String idCardName;
    private String idCardNumber;

    /**
     * The context is cast to Activity, so it must be one.
     */
    public GarmeVikActivityRealVerify(Context context) {
        super(context, GarmeVikRESFinder.getId(context,"style","garmevik_ui_doalog"));
        this.sInstance = (Activity) context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_certification"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog cannot be cancelled, so the back button below is the only way out besides a
        // successful submit.
        this.setCancelable(false);
        AppCompatTextView appCompatTextView = (AppCompatTextView)findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_name_checkout"));
        appCompatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               doRegist();
            }
        });
        AppCompatTextView btnBack = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_back"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("XCC","isForceIdcard ="+GarmeVikSDKBean.isForceIdcard);
                // Only the value 1 forces verification; any other value lets back close the dialog
                // directly.
                if (GarmeVikSDKBean.isForceIdcard==1){
                      sInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder  = new AlertDialog.Builder(sInstance);
                            builder.setMessage("请实名认证后继续游戏。若退出实名认证界面，将会返回到登陆界面");
                            // The confirmation itself can be cancelled, and "取消" does nothing, so
                            // in both cases the verification dialog stays open.
                            builder.setCancelable(true);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first-login flag is cleared and the user is logged out
                                    // before the login UI opens and this dialog closes.
                                    GarmeVikSDKBean.isFirstLogin = false;
                                    GarmeVikPlatform.getInstance().doLogout();
                                    GarmeVikShowUi.showLoginUI(sInstance);
                                    GarmeVikActivityRealVerify.this.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                    });

                }else {
                    // A logged-in user still gets the notice when leaving without verifying.
                    if (GarmeVikSDKBean.isLogined){
                        Log.d("xcc","real_doCpLoginCallback_1");
                        GarmeVikPlatform.getInstance().showNotice();
                    }
                    GarmeVikActivityRealVerify.this.dismiss();

                }

            }
        });
    }

    /**
     * 认证
     */
    private void doRegist() {

        EditText username = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_et_name"));
        idCardName = username.getText().toString();
        EditText useridCard = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_et_idCard"));
        idCardNumber = useridCard.getText().toString();

        // Names shorter than 2 characters are rejected, so a single character fails here.
        if (TextUtils.isEmpty(idCardName) || idCardName.length()<2) {
            GarmeVikUtil.showToast(sInstance,"请输入正确姓名");
            return;
        }

        if (TextUtils.isEmpty(idCardNumber)

                ) {
            GarmeVikUtil.showToast(sInstance,"身份证身份证号码不能为空");
            return;
        }

        // Only the length is checked, so any 18 characters pass locally and the content is left to
        // the server.
        if (idCardNumber.length()!=18){
            GarmeVikUtil.showToast(sInstance,"非法身份证号");
            return;
        }

        Log.d("XCC","realVerify_token empty ="+TextUtils.isEmpty(GarmeVikSDKBean.currentToken));
        // Without a token no request is sent, and the user is asked to log in again.
        if (TextUtils.isEmpty(GarmeVikSDKBean.currentToken)){
            GarmeVikUtil.showToast(sInstance,"请重新登录");
            return;
        }

        // The submit action is reported before the request, so it is counted even if the request
        // later fails.
        GarmeVikPlatform.getInstance().reportAction(7115,"idcard_ui_submit",GarmeVikUtil.getTimeStamp());
        GarmeVikUtil.showToast(sInstance,"认证中...");
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.platform.example/api/user/idcard", GarmeVikHttpParams.realIdCard(GarmeVikSDKBean.currentAccont,idCardName, idCardNumber,GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    GarmeVikPlatformLogger.doLogger(result);

                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {

                        // Saving is gated by isNeedSaveData. The record takes account, token and
                        // user id from mUserInfo and the password from sLastLoginPwd, plus the
                        // name and number just entered.
                        if (GarmeVikSDKBean.isNeedSaveData) {
                            GarmeVikLoginUIUser.writeLocalUser(sInstance, GarmeVikPlatform.getInstance().mUserInfo.getUserAccount(),GarmeVikSDKBean.sLastLoginPwd, GarmeVikUtil.getStringDate(), GarmeVikSDKBean.currentPhoneNumber, idCardNumber,idCardName, GarmeVikPlatform.getInstance().mUserInfo.getUserToken(),GarmeVikPlatform.getInstance().mUserInfo.getUserId());
                        }
                        GarmeVikUtil.showToast(sInstance,"认证成功");
                        GarmeVikPlatform.getInstance().showNotice();
                        GarmeVikActivityRealVerify.this.dismiss();

                    }else {
                        // A nonzero code shows the server's message and keeps the dialog open for
                        // correction.
                        String msg = obj.getString("msg");
                        GarmeVikUtil.showToast(sInstance,msg);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, so no message appears and the dialog
                    // stays open.
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String result) {
                GarmeVikPlatformLogger.doLogger(result);
                GarmeVikUtil.showToast(sInstance, result);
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
