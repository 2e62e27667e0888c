/*
 * Drives an operator one-tap phone login through a single shared instance, with a fallback to a
 * code-login dialog. init must run first. It creates and registers the UnvsManager once, and on
 * success it reads network info and preloads authorization. Those steps set
 * GarmeVikSDKBean.isCanUsePhoneLogin. getPhone reads that flag and either opens the operator auth
 * screen with a custom content view, or shows the code-login dialog. A token from the auth screen
 * is posted to the server, and a successful reply fills the shared login flags and closes both the
 * auth screen and the entrance UI.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.ucloud.unvs.sdk.UnvsManager;
import cn.ucloud.unvs.sdk.bean.NetworkInfo;
import cn.ucloud.unvs.sdk.bean.PreloadResultBean;
import cn.ucloud.unvs.sdk.bean.TokenBean;
import cn.ucloud.unvs.sdk.listener.UnvsPreloadListener;
import cn.ucloud.unvs.sdk.listener.UnvsRegisterListener;
import cn.ucloud.unvs.sdk.listener.UnvsTokenListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营商一键登录
 */
public class GarmeVikActivityQuickLogin {

    private String TAG = "GarmeVikActivityEntrance";

    /**
     * Created on the first getInstance call and returned for all later calls.
     */
    private static GarmeVikActivityQuickLogin sInstance;
    private static UnvsManager unvsManager;  //运营商一键登录
    /**
     * Set only after a successful registration; initLandDialogView reads its operator type.
     */
    private static NetworkInfo network;    //network info from the manager
    /**
     * Static and replaced by every init call; several methods cast it to Activity, so it must be
     * an Activity.
     */
    private static Context mContext;
    /**
     * Built on the first fallback and reused for later ones.
     */
    private GarmeVikActivityCodeLogin codeLogin;

    public static GarmeVikActivityQuickLogin getInstance(){
      if (sInstance==null){
          sInstance = new GarmeVikActivityQuickLogin();
      }
        return sInstance;
    }


    public void init(Context context){
        Log.d(TAG,"init");
        // The context and GarmeVikCreatUI are refreshed on every call, but the manager below is
        // created and registered only once per process.
        mContext = context;

        GarmeVikCreatUI.init(context);

        //for unvs
        if (unvsManager == null) {
            Log.d(TAG,"unvsManager create");
            unvsManager = UnvsManager.create(context);
            // If registration fails, phone login is disabled; if it succeeds, the network info is
            // read and preloading starts.
            unvsManager.register(GarmeVikSDKBean.unvsId, new UnvsRegisterListener() {
                @Override
                public void onRegisted(boolean success, final Exception e) {
                    Log.d(TAG,"register===>>>"+success+";exception ===>>>"+e);
                    if (success){
                        network = unvsManager.getNetworkInfo();
                        preload();

                    }else {
                        GarmeVikSDKBean.isCanUsePhoneLogin = false;
                    }

                }
            });
        }

    }

    private void preload() {
        unvsManager.preloadAuthorization(new UnvsPreloadListener() {
            @Override
            public void onPreloaded(int i, PreloadResultBean preloadResultBean) {

                Log.d(TAG,"onPreloaded===>>>"+i+" ;preloadResultBean ===>>>"+preloadResultBean);
                // Either result code "103000" or "0" enables phone login; any other code, like a
                // preload failure, disables it.
                if (preloadResultBean.getResultCode().equals("103000") || preloadResultBean.getResultCode().equals("0")) {
                    GarmeVikSDKBean.isCanUsePhoneLogin = true;
                }else {
                    GarmeVikSDKBean.isCanUsePhoneLogin = false;
                }
            }

            @Override
            public void onPreloadFailed(int i, Exception e) {
                Log.d(TAG,"onPreloadFailed===>>>"+i+"   ;exception ===>>>"+e.toString());
                GarmeVikSDKBean.isCanUsePhoneLogin = false;
            }
        },1005);
    }


    public void getPhone() {

        // Both the preload flag and the isUnvsOn string "1" are required; otherwise control falls
        // through to the code-login dialog.
        if (GarmeVikSDKBean.isCanUsePhoneLogin && GarmeVikSDKBean.isUnvsOn.equals("1")) {

            // The theme is rebuilt on each call with a freshly inflated content view, so operator
            // text and the change-account listener are set up again every time.
            unvsManager.setAuthThemeConfigure(GarmeVikCreatUI.dialogConfig(mContext).setAuthContentView(initLandDialogView()).build());
            unvsManager.loginAuth(new UnvsTokenListener() {
                @Override
                public void onGetToken(int i, TokenBean tokenBean) {
                    Log.d(TAG,"onGetToken:"+(i)+"   ;TokenBean ===>>>"+tokenBean);
                    GarmeVikSDKBean.unvsToken = tokenBean.getToken();
                    Log.d(TAG,"GarmeVikSDKBean.unvsToken empty:"+TextUtils.isEmpty(tokenBean.getToken()));
                    // An empty token ends the flow silently, with no request and no message.
                    if (!TextUtils.isEmpty(GarmeVikSDKBean.unvsToken)){
                        GarmeVikPlatform.getInstance().reportAction(7116,"login_unvs",GarmeVikUtil.getTimeStamp());
                        GarmeVikHttpRequest.doPost((Activity)mContext, GarmeVikPlatformConst.URL_UNVS_LOGIN, GarmeVikHttpParams.unvsLogin(), new GarmeVikRequestCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                GarmeVikPlatformLogger.doLogger(result);

                                JSONObject obj = new JSONObject(result);
                                int code = obj.getInt("code");
                                if (code == 0) {
                                    GarmeVikUtil.getStringDate();
                                    // "data" is read as a string and parsed again, so it arrives
                                    // as JSON text or as an object that getString turns into text.
                                    JSONObject data =  new JSONObject(obj.getString("data"));
                                    GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                                    GarmeVikSDKBean.realVerifyTips = data.getString("show_idcard_tip_msg");
                                    Log.d(TAG,"showCheckIdcard ="+GarmeVikSDKBean.showCheckIdcard);
                                    // Each getString throws JSONException when its key is missing,
                                    // so a reply lacking account, token, user_id or is_idcard
                                    // stops the flow before the later flags are set.
                                    data.getString("account");
                                    data.getString("token");
                                    data.getString("user_id");
                                    GarmeVikPlatform.getInstance().loginCallback(data);
                                    data.getString("is_idcard");
                                    GarmeVikSDKBean.isForceIdcard =data.getInt("is_force_idcard");
                                    GarmeVikSDKBean.isShowIDcard =data.getInt("show_idcard");
                                    GarmeVikSDKBean.isShowBindPhone =data.getInt("show_bindphone");
                                    // The login flags are stored before the CP callback; the auth
                                    // screen and the entrance UI close only after it.
                                    GarmeVikPlatform.getInstance().doCpLoginCallback(false);

                                    quitLogin();
                                    GarmeVikShowUi.closeEntrance((Activity) mContext);

                                } else {
                                    String msg = obj.getString("msg");
                                    // A nonzero code shows the server message and leaves the auth
                                    // screen open.
                                    GarmeVikUtil.showToast(mContext, msg);
                                }
                            }
                            @Override
                            public void onError(String result) {
                                GarmeVikUtil.showToast(mContext, result);
                            }
                        });

                    }
                }

                @Override
                public void onGetTokenFailed(int i, Exception e) {
                    Log.d(TAG,"onGetTokenFailed:"+i+"Exception ===>>>"+e.toString()+"");
                    // A token failure only shows the exception message, and the auth screen is not
                    // closed here.
                    GarmeVikUtil.showToast(mContext, e.getMessage());
                }
            },2000);

        }else {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // The fallback runs on the UI thread because it creates and shows a
                        // dialog.
                        if (codeLogin==null){
                            codeLogin = new GarmeVikActivityCodeLogin(mContext);
                        }
                        codeLogin.show();
                        GarmeVikShowUi.closeEntrance((Activity) mContext);

                    }
            });

        }
    }

    //手机登陆界面设置
    private View initLandDialogView() {
        View contentView = LayoutInflater.from(mContext).inflate(GarmeVikRESFinder.getId(mContext,"layout","garmevik_dialog_content"), null);
        // resId stays 0 for any operator type other than the three listed, so the supporter label
        // keeps its layout text and position.
        int resId = 0;
        switch (network.getOperatorType()) {
            case CMCC:
                resId = GarmeVikRESFinder.getId(mContext,"string","unvs_supporter_cmcc");
                break;
            case CUCC:
                resId = GarmeVikRESFinder.getId(mContext,"string","unvs_supporter_cucc");
                break;
            case CTCC:
                resId = GarmeVikRESFinder.getId(mContext,"string","unvs_supporter_ctcc");
                break;
        }
        if (resId != 0) {
            AppCompatTextView textView = (AppCompatTextView) contentView.findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_txt_supporter"));
            textView.setText(resId);
            // The label is moved to a height computed by GarmeVikCreatUI for this context.
            textView.setY(GarmeVikCreatUI.getTxtHeight(mContext));
        }

        contentView.findViewById(GarmeVikRESFinder.getId(mContext,"id","garmevik_txt_change_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Change account" only closes the operator auth screen.
                quitLogin();
            }
        });
        return contentView;
    }


    private void quitLogin(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The auth screen is closed on the UI thread, whichever thread the server callback
                // runs on.
                unvsManager.quitLoginAuth();

            }
        });

    }


}
