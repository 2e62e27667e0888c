// Stand-in for the operator one-key login SDK (cn.ucloud.unvs.sdk.UnvsManager): a plain sign-in
// service. One-key login is available while mobile data is the active network (as the operators
// need); the operator comes from the SIM card. The auth page is a dialog holding the configured
// content view; getting a token hands out a fresh random one. Listeners are called on the
// caller's thread.
package cn.ucloud.unvs.sdk;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import java.util.UUID;

import cn.ucloud.unvs.sdk.bean.NetworkInfo;
import cn.ucloud.unvs.sdk.bean.PreloadResultBean;
import cn.ucloud.unvs.sdk.bean.TokenBean;
import cn.ucloud.unvs.sdk.listener.UnvsPreloadListener;
import cn.ucloud.unvs.sdk.listener.UnvsRegisterListener;
import cn.ucloud.unvs.sdk.listener.UnvsTokenListener;

public class UnvsManager {

    private static final String TAG = "UnvsManager";
    private static final int CODE_SUCCESS = 103000;
    private static final int CODE_FAIL = -1;

    private final Context mContext;
    private String mAppId;
    private AuthThemeConfig mThemeConfig;
    private Dialog mAuthPage;

    private UnvsManager(Context context) {
        mContext = context;
    }

    public static UnvsManager create(Context context) {
        return new UnvsManager(context);
    }

    public void register(String appId, UnvsRegisterListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onRegisted(false, new IllegalArgumentException("no app id"));
            return;
        }
        mAppId = appId;
        Log.d(TAG, "registered app " + appId);
        listener.onRegisted(true, null);
    }

    public NetworkInfo getNetworkInfo() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        NetworkInfo.OperatorType type = NetworkInfo.OperatorType.UNKNOWN;
        if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46004".equals(simOperator)
                || "46007".equals(simOperator) || "46008".equals(simOperator)) {
            type = NetworkInfo.OperatorType.CMCC;
        } else if ("46001".equals(simOperator) || "46006".equals(simOperator) || "46009".equals(simOperator)) {
            type = NetworkInfo.OperatorType.CUCC;
        } else if ("46003".equals(simOperator) || "46005".equals(simOperator) || "46011".equals(simOperator)) {
            type = NetworkInfo.OperatorType.CTCC;
        }
        return new NetworkInfo(type);
    }

    /**
     * Unlike the real SDK, which contacts the operator's gateway over mobile data, this ignores
     * timeout and answers at once.
     */
    public void preloadAuthorization(UnvsPreloadListener listener, int timeout) {
        if (mAppId == null) {
            listener.onPreloadFailed(CODE_FAIL, new IllegalStateException("not registered"));
        } else if (!isMobileDataActive()) {
            listener.onPreloadFailed(CODE_FAIL, new IllegalStateException("mobile data is not the active network"));
        } else {
            listener.onPreloaded(CODE_SUCCESS, new PreloadResultBean(String.valueOf(CODE_SUCCESS), maskedNumber()));
        }
    }

    public void setAuthThemeConfigure(AuthThemeConfig config) {
        mThemeConfig = config;
    }

    /** Shows the auth page and hands out a fresh token for this login. */
    public void loginAuth(UnvsTokenListener listener, int timeout) {
        if (mAppId == null) {
            listener.onGetTokenFailed(CODE_FAIL, new IllegalStateException("not registered"));
            return;
        }
        if (!isMobileDataActive()) {
            listener.onGetTokenFailed(CODE_FAIL, new IllegalStateException("mobile data is not the active network"));
            return;
        }
        quitLoginAuth();
        if (mThemeConfig != null && mThemeConfig.contentView != null) {
            mAuthPage = new Dialog(mContext);
            mAuthPage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAuthPage.setContentView(mThemeConfig.contentView);
            mAuthPage.show();
            mAuthPage.getWindow().setLayout(mThemeConfig.dialogWidth, mThemeConfig.dialogHeight);
        }
        // The token is made locally at random, while the real SDK's token comes from the operator.
        String token = UUID.randomUUID().toString().replace("-", "");
        listener.onGetToken(CODE_SUCCESS, new TokenBean(token));
    }

    /** Closes the auth page. */
    public void quitLoginAuth() {
        if (mAuthPage != null) {
            mAuthPage.dismiss();
            mAuthPage = null;
        }
    }

    private boolean isMobileDataActive() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm.getActiveNetworkInfo();
        return active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // The SIM's number as the operator shows it: first 3 and last 4 of its 11 digits, the rest hidden.
    private String maskedNumber() {
        String number;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        if (number == null || number.length() < 11) {
            return "";
        }
        number = number.substring(number.length() - 11);
        return number.substring(0, 3) + "****" + number.substring(7);
    }
}
