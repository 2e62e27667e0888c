/*
 * A single shared instance runs the game's SDK calls. onCreate must run first, because it stores
 * the activity, the callback and the channel client, and every other method uses them. login
 * chains a channel login into a Cabbage server login. pay works the other way round: it creates
 * the server order first and then starts the channel payment on the UI thread. Each call makes one
 * Result, which delivers its outcome. Session and device values live in static CabbageSDKAPP
 * fields, which this class writes and the request builders read.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import channel.huchi.sdk.CabbageClientSDK;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.Arrays;
import java.util.List;

import garmevik.jedigames.platform.GarmeVikCallback;
import garmevik.jedigames.platform.GarmeVikPayCallback;
import garmevik.jedigames.platform.GarmeVikSDKBean;
import garmevik.jedigames.platform.GarmeVikWebDialog;
import garmevik.jedigames.platform.HuChipayInfo;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.http.CabbageHttp;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the game's calls to the channel (CabbageClientSDK over GarmeVikPlatform) and to the
 * Cabbage server. Every outcome reaches the activity's callback once, on the UI thread, as a code
 * and a JSONObject.
 */
public class CabbageSDK {
    /**
     * Passed to requestPermissions only; onRequestPermissionsResult logs the answer without
     * checking this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * Volatile, so a thread that sees a non-null value in getsInst's first check also sees a fully
     * built object.
     */
    private static volatile CabbageSDK sInst = null;

    private Activity mActivity;
    private CabbageSDKCallback mCallback;
    private CabbageClientSDK mClientSDK;

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static CabbageSDK getsInst() {
        if (sInst == null) {
            synchronized (CabbageSDK.class) {
                if (sInst == null) {
                    sInst = new CabbageSDK();
                }
            }
        }
        return sInst;
    }

    public CabbageClientSDK getmClientSDK() {
        return mClientSDK;
    }

    /**
     * The activity and callback are stored before anything else, so any Result made later can
     * report. setDeviceInfo runs only after the channel's init, because it copies values that init
     * has filled.
     */
    public void onCreate(Activity activity, List<String> permissions, CabbageSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        //按开关申请权限
        if ("1".equals(CabbageSDKAPP.isShowPermission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from API 23 (M), hence the version check;
            // when the switch is "1", permissions must not be null.
            activity.requestPermissions(permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
        //渠道初始化，设备与包信息取自渠道
        mClientSDK = CabbageClientSDK.getInstance();
        mClientSDK.init(activity);
        setDeviceInfo();
        //首次激活上报
        new CabbageHttp().sendGet(CabbageConf.CABBAGE_SDK_FIRST, CabbageClientParams.firstActivation(), CabbageConf.MAX_HTTP_CONNECTION_TIME, new CabbageSDKCallback() {
            @Override
            public void onResult(String code, JSONObject data) {
                CabbageLog.debug(CabbageConf.LOG_TAG, "first_up: " + code + " " + data);
            }
        });
    }

    /**
     * Device and package fields as the channel's init has read them.
     */
    private void setDeviceInfo() {
        CabbageSDKAPP.packageName = GarmeVikSDKBean.packageName;
        CabbageSDKAPP.signMd5 = GarmeVikSDKBean.signMd5;
        CabbageSDKAPP.packageId = GarmeVikSDKBean.packageId;
        CabbageSDKAPP.o_package_id = GarmeVikSDKBean.o_package_id;
        CabbageSDKAPP.device_type = GarmeVikSDKBean.device_type;
        CabbageSDKAPP.imei = GarmeVikSDKBean.imei;
        CabbageSDKAPP.device_num = GarmeVikSDKBean.device_num;
        CabbageSDKAPP.device_os = GarmeVikSDKBean.device_os;
        CabbageSDKAPP.device_system = GarmeVikSDKBean.device_system;
        CabbageSDKAPP.device_factory = GarmeVikSDKBean.device_factory;
        CabbageSDKAPP.device_screen = GarmeVikSDKBean.device_screen;
        CabbageSDKAPP.androidID = GarmeVikSDKBean.androidID;
        CabbageSDKAPP.net_work = GarmeVikSDKBean.net_work;
        CabbageSDKAPP.uuid = GarmeVikSDKBean.uuid;
        CabbageSDKAPP.mac = GarmeVikSDKBean.mac;
        CabbageSDKAPP.oaid = GarmeVikSDKBean.oaid;
        CabbageSDKAPP.vaid = GarmeVikSDKBean.vaid;
        CabbageSDKAPP.aaid = GarmeVikSDKBean.aaid;
    }

    /**
     * Both stages share one Result, so the game gets exactly one LOGIN_SUCCESS or LOGIN_FAIL.
     */
    public void login() {
        final Result result = new Result();
        mClientSDK.login(new GarmeVikCallback() {
            @Override
            public void callback(int code, String userId, String token, String nickName, String headUrl, String time, String sign, String isIdcard, int isReg) {
                // Any non-zero channel code ends the login here, and the Cabbage server is not
                // contacted.
                if (code != 0) {
                    result.report("LOGIN_FAIL", codeMsg(code, "渠道登录失败"));
                    return;
                }
                //渠道登录成功后登录cabbage服务器
                Bundle bundle = new Bundle();
                bundle.putString("openid", userId);
                bundle.putString("access_token", token);
                bundle.putString("nickname", nickName);
                bundle.putString("headurl", headUrl);
                bundle.putString("time", time);
                bundle.putString("extend_1", sign);
                bundle.putString("extend_2", isIdcard);
                bundle.putString("extend_3", String.valueOf(isReg));
                new CabbageHttp().sendGet(CabbageConf.CABBAGE_SDK_LOGIN, CabbageClientParams.getLoginData(bundle), CabbageConf.MAX_HTTP_CONNECTION_TIME, new CabbageSDKCallback() {
                    @Override
                    public void onResult(String code, JSONObject jsonData) {
                        // The server's reply object is passed through to the game unchanged as the
                        // failure data.
                        if (!code.equals("HTTP_REQUEST_SUCCESS")) {
                            result.report("LOGIN_FAIL", jsonData);
                            return;
                        }
                        try {
                            // The server's "data" is itself a JSON string and must be parsed
                            // again; a missing user_id or access_token throws, giving LOGIN_FAIL
                            // with code -1.
                            JSONObject user = new JSONObject(jsonData.getString("data"));
                            // Stored before reporting, so calls the game makes from its callback
                            // already see the new session.
                            CabbageSDKAPP.jh_userid = user.getString("user_id");
                            CabbageSDKAPP.accesstoken = user.getString("access_token");
                            result.report("LOGIN_SUCCESS", user);
                        } catch (JSONException e) {
                            result.report("LOGIN_FAIL", codeMsg(-1, e.toString()));
                        }
                    }
                });
            }
        });
    }

    /**
     * Success is reported at once and the session fields are cleared; nothing here checks the
     * channel's logout outcome.
     */
    public void logout() {
        mClientSDK.logout();
        CabbageSDKAPP.jh_userid = "";
        CabbageSDKAPP.accesstoken = "";
        new Result().report("LOGOUT_SUCCESS", new JSONObject());
    }

    /**
     * Creates the Cabbage order first; its order number becomes the channel order's game_trade_no.
     */
    public void pay(final Bundle bundle) {
        final Result result = new Result();
        // Read up front so that every result, including early failures, carries the game's own
        // number.
        final String gameTradeNo = bundle.getString("game_trade_no");
        new CabbageHttp().sendGet(CabbageConf.CABBAGE_SDK_PAY, CabbageClientParams.getPayData(bundle), CabbageConf.MAX_HTTP_CONNECTION_TIME, new CabbageSDKCallback() {
            @Override
            public void onResult(String code, JSONObject jsonData) {
                if (!code.equals("HTTP_REQUEST_SUCCESS")) {
                    // optInt and optString give 0 and "" when fields are missing. A null jhTradeNo
                    // makes payResult leave jh_trade_no out of the result.
                    result.report("PAY_FAIL", payResult(jsonData.optInt("code"), jsonData.optString("msg"), gameTradeNo, null));
                    return;
                }
                final String jhTradeNo;
                try {
                    // As in login, "data" is a nested JSON string; jh_trade_no is the server's
                    // order number.
                    jhTradeNo = new JSONObject(jsonData.getString("data")).getString("jh_trade_no");
                } catch (JSONException e) {
                    result.report("PAY_FAIL", payResult(-1, e.toString(), gameTradeNo, null));
                    return;
                }
                final HuChipayInfo payInfo = new HuChipayInfo();
                payInfo.user_id = bundle.getString("channel_openid");
                payInfo.goods_id = bundle.getString("goods_id");
                payInfo.goods_name = bundle.getString("goods_name");
                // Amount arrives as text, e.g. "6" becomes 6.0f.
                payInfo.amount = Float.parseFloat(bundle.getString("amount"));
                payInfo.game_trade_no = jhTradeNo;
                payInfo.server_id = bundle.getString("server_id");
                payInfo.server_name = bundle.getString("server_name");
                payInfo.role_id = bundle.getString("role_id");
                payInfo.role_name = bundle.getString("role_name");
                // getInt gives 0 when the bundle has no role_level.
                payInfo.role_level = bundle.getInt("role_level");
                // The HTTP reply arrives on an OkHttp thread, so the channel payment is moved onto
                // the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //渠道支付，0为支付成功
                        mClientSDK.pay(payInfo, new GarmeVikPayCallback() {
                            @Override
                            public void callback(int code, String msg) {
                                // Only 0 counts as paid. Both branches carry both trade numbers,
                                // so the game can match the channel outcome to its order.
                                if (code == 0) {
                                    result.report("PAY_SUCCESS", payResult(code, msg, gameTradeNo, jhTradeNo));
                                } else {
                                    result.report("PAY_FAIL", payResult(code, msg, gameTradeNo, jhTradeNo));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Nothing is torn down here; the game is told at once that it may exit.
     */
    public void exitApp() {
        new Result().report("EXIT_SUCCESS", new JSONObject());
    }

    /**
     * Echoes the language back to the game; agreed only selects the result code.
     */
    public void Authorize(String language, boolean agreed) {
        JSONObject data = new JSONObject();
        try {
            data.put("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (agreed) {
            new Result().report("FIRST_AUTHORIZATION_SUCCESS", data);
        } else {
            new Result().report("FIRST_AUTHORIZATION_FAIL", data);
        }
    }

    public void agreementPrivacy() {
        GarmeVikWebDialog dialog = new GarmeVikWebDialog(mActivity);
        // gameID and thirdChannelID are joined with no separator to form the path segment.
        dialog.loadUrl("http://www.privacy-docs.example/" + CabbageSDKAPP.gameID + CabbageSDKAPP.thirdChannelID + "/policy.html");
        dialog.show();
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Forwarded so the channel can handle results of activities it started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mClientSDK.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CabbageLog.debug(CabbageConf.LOG_TAG, "onRequestPermissionsResult: " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
        mClientSDK.onResume();
    }

    public void onPause(Activity activity) {
        mClientSDK.onPause();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        mClientSDK.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Builds {"code": code, "msg": msg}, the common shape of failure data.
     */
    private static JSONObject codeMsg(int code, String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * org.json's put with a null value removes the key, so a null jhTradeNo leaves jh_trade_no
     * absent rather than null.
     */
    private static JSONObject payResult(int code, String msg, String gameTradeNo, String jhTradeNo) {
        JSONObject object = codeMsg(code, msg);
        try {
            object.put("game_trade_no", gameTradeNo);
            object.put("jh_trade_no", jhTradeNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * One call's outcome: delivered on the UI thread, and only the first report counts.
     */
    private class Result {
        /**
         * Read and written only inside runnables on the UI thread, so no lock is needed.
         */
        private boolean reported;

        void report(final String code, final JSONObject data) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Later reports are dropped, e.g. a channel callback firing twice still gives
                    // the game one result.
                    if (reported) {
                        return;
                    }
                    reported = true;
                    mCallback.onResult(code, data);
                }
            });
        }
    }
}
