/*
 * Logs in again with a stored account, user id and token by posting them to the token-login URL. A
 * response with code 0 has its data object copied into GarmeVikSDKBean flags, passed to
 * loginCallback and followed by doCpLoginCallback(false). Any other code, or a request error,
 * shows the message in a toast and reopens the entrance dialog.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token自动登录
 */

public class GarmeVikTokenAutoLogin {

    public static void autoLoginWithToken(final Activity activity, Map<String, String> map) {
        // Map.get returns null for a missing key, and that null is passed on to tokenLogin.
        String account = map.get("account");
        String userId = map.get("userId");
        String token = map.get("token");

        GarmeVikHttpRequest.doPost(activity, GarmeVikPlatformConst.URL_TOKEN_LOGIN, GarmeVikHttpParams.tokenLogin(account, userId, token),
                new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {
                        GarmeVikPlatformLogger.doLogger(response);
                        JSONObject jobj = new JSONObject(response);
                        int code = jobj.getInt("code");
                        if (code == 0) {
                            // Reading data with getString and parsing it again accepts data sent
                            // either as a nested object or as a string holding JSON.
                            JSONObject map = new JSONObject(jobj.getString("data"));
                            // These flags are stored before the required keys are checked, so they
                            // change even when a later getString throws.
                            GarmeVikSDKBean.showCheckIdcard = map.getInt("show_check_idcard");
                            GarmeVikSDKBean.realVerifyTips = map.getString("show_idcard_tip_msg");
                            Log.d("garmevik","showCheckIdcard ="+GarmeVikSDKBean.showCheckIdcard);
                            // 缺少字段时抛出异常
                            map.getString("account");
                            map.getString("token");
                            map.getString("user_id");

                            GarmeVikPlatform.getInstance().loginCallback(map);

                            // This key is checked only after loginCallback, so a response without
                            // is_idcard throws after the login data has already been passed on,
                            // and the flags below and doCpLoginCallback are then skipped.
                            map.getString("is_idcard");

                            GarmeVikSDKBean.isForceIdcard = map.getInt("is_force_idcard");
                            GarmeVikSDKBean.isShowIDcard = map.getInt("show_idcard");
                            GarmeVikSDKBean.isShowBindPhone = map.getInt("show_bindphone");

                            GarmeVikPlatform.getInstance().doCpLoginCallback(false);
                        } else {
                            GarmeVikUtil.showToast(activity, jobj.getString("msg"));
                            GarmeVikShowUi.showEntrance(activity);
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        GarmeVikUtil.showToast(activity, errorInfo);
                        GarmeVikShowUi.showEntrance(activity);
                    }
                });
    }
}
