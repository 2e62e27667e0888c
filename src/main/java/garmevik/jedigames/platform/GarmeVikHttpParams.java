/*
 * Builds the signed query strings for the SDK's HTTP endpoints. Each public builder first calls
 * getCommonData, which empties one shared static map and refills it with package, device and
 * timestamp fields taken from GarmeVikSDKBean. The builder then adds its own fields and computes a
 * signature from the map with GarmeVikMD5.md5 and GarmeVikSDKBean.appKey. It stores that signature
 * under "sign" and flattens the map with GarmeVikMap2String.mapToString. Every builder writes into
 * the same map, so the returned string is the result to keep; the next builder call wipes the map.
 */
package garmevik.jedigames.platform;

import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GarmeVikHttpParams {

    /**
     * Shared by every builder and reused on each call. Each builder fills it again, so its
     * contents describe only the most recent call.
     */
    private static Map<String, Object> httpReqData = new HashMap<>();

    /**
     * Returns the shared map itself, not a copy, so a caller holding it sees whatever the next
     * builder puts in. It must run before a builder adds its own fields, because the clear below
     * would drop them.
     */
    public static Map<String, Object> getCommonData() {
        //公共httpParams
        if (!httpReqData.isEmpty()) {
            httpReqData.clear();
        }
        // Seconds since the epoch, not milliseconds: 1700000000123 ms / 1000 gives "1700000000".
        // The value is stored as a string.
        String time = Long.toString(new Date().getTime() / 1000);
        httpReqData.put("package_name", GarmeVikSDKBean.packageName);
        httpReqData.put("sign_md5", GarmeVikSDKBean.signMd5);
        httpReqData.put("o_package_id", GarmeVikSDKBean.o_package_id);
        httpReqData.put("package_id", GarmeVikSDKBean.packageId);
        httpReqData.put("game_id", GarmeVikSDKBean.gameID);
        httpReqData.put("time", time);
        httpReqData.put("device_type", GarmeVikSDKBean.device_type);
        httpReqData.put("imei", GarmeVikSDKBean.imei);
        httpReqData.put("device_num", GarmeVikSDKBean.device_num);
        httpReqData.put("android_id", GarmeVikSDKBean.androidID);
        httpReqData.put("device_os", GarmeVikSDKBean.device_os);
        httpReqData.put("device_system", GarmeVikSDKBean.device_system);
        httpReqData.put("sdk_version", GarmeVikSDKBean.sdk_version);
        httpReqData.put("device_factory", GarmeVikSDKBean.device_factory);
        httpReqData.put("device_screen", GarmeVikSDKBean.device_screen);
        httpReqData.put("net_work", GarmeVikSDKBean.net_work);
        httpReqData.put("mac", GarmeVikSDKBean.mac);
        httpReqData.put("uuid", GarmeVikSDKBean.uuid);
        httpReqData.put("oaid", GarmeVikSDKBean.oaid);
        httpReqData.put("vaid", GarmeVikSDKBean.vaid);
        httpReqData.put("aaid", GarmeVikSDKBean.aaid);
        // api_source is the only common field that is an Integer rather than a bean value or
        // string.
        httpReqData.put("api_source", 1);

        return httpReqData;
    }

    /**
     * SDK首启
     *
     * @return
     */
    public static String firstUp() {
        // The return value is ignored; the builder works on the shared map directly.
        getCommonData();

        // The signature is computed before "sign" is put, so the map given to md5 holds every
        // field except the signature itself.
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        // Adding or changing a field after this point would not be covered by the signature.
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 联运登录
     */
    public static String unvsLogin() {
        getCommonData();
        // These three values come from GarmeVikSDKBean, not from arguments.
        httpReqData.put("token", GarmeVikSDKBean.unvsToken);
        httpReqData.put("business_id", GarmeVikSDKBean.unvsBusinessId);
        httpReqData.put("project_id", GarmeVikSDKBean.unvsProjectId);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * token快捷登陆
     *
     * @return
     */
    public static String tokenLogin(String account, String userID, String token) {
        // The caller supplies all three values, unlike unvsLogin, which reads them from
        // GarmeVikSDKBean.
        getCommonData();

        httpReqData.put("account", account);
        httpReqData.put("user_id", userID);
        httpReqData.put("token", token);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 游客注册
     *
     * @return
     */
    public static String guestrRegister() {
        getCommonData();

        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 验证码获取接口
     *
     * @param type
     * @param phone
     * @param acc
     * @param token
     * @return
     */
    public static String phoneCode(int type, String phone, String acc, String token) {
        // A token is sent only when type is 1; for other types, a token left from earlier is
        // already cleared by getCommonData.
        getCommonData();
        // Only whether a token is present is logged, never the token value.
        Log.d("garmevik", "token set =" + !TextUtils.isEmpty(token));
        if (type == 1) {
            httpReqData.put("token", token);
        }
        httpReqData.put("phone", phone);
        // type stays an int in the map, so it reaches md5 and mapToString as an Integer.
        httpReqData.put("type", type);
        httpReqData.put("account", acc);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 找回密码接口
     *
     * @param acc
     * @param password
     * @param code
     * @return
     */
    public static String foundPassword(String acc, String password, String code) {
        getCommonData();
        httpReqData.put("account", acc);
        httpReqData.put("password", password);
        // auth_type is always 1 here; the caller cannot choose it.
        httpReqData.put("auth_type", 1);
        httpReqData.put("code", code);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 实名认证接口
     *
     * @param userID
     * @param name
     * @param card
     * @param token
     * @return
     */
    public static String realIdCard(String userID, String name, String card, String token) {
        getCommonData();
        // The userID argument is sent under the "account" key, not under "user_id".
        httpReqData.put("account", userID);
        httpReqData.put("card", card);
        httpReqData.put("name", name);
        httpReqData.put("token", token);
        // Logs only whether the token is non-empty.
        Log.d("XCC", "realIdCard_token set =" + !TextUtils.isEmpty(token));
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 注册账号
     *
     * @param account
     * @param password
     * @param code
     * @param phone
     * @return
     */
    public static String registerAccount(String account, String password, String code, String phone) {
        getCommonData();
        httpReqData.put("phone", phone);
        httpReqData.put("account", account);
        httpReqData.put("password", password);
        httpReqData.put("code", code);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }


    /**
     * 用户登陆
     *
     * @param account
     * @param password
     * @return
     */
    public static String userLogin(String account, String password) {
        getCommonData();
        httpReqData.put("account", account);
        httpReqData.put("password", password);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 快捷登陆
     *
     * @param phone
     * @param code
     * @return
     */
    public static String phoneCodeLogin(String phone, String code, int quick) {
        getCommonData();
        httpReqData.put("account", phone);
        httpReqData.put("phone", phone);
        // The verification code travels under the "password" key, and the same phone fills both
        // "account" and "phone".
        httpReqData.put("password", code);
        // quick is passed through as an int under "is_pwd" with no check on its range.
        httpReqData.put("is_pwd", quick);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 绑定手机号
     *
     * @param code
     * @param phone
     * @return
     */
    public static String bindPhone(String code, String phone, String acc, String token) {
        getCommonData();
        httpReqData.put("account", acc);
        httpReqData.put("token", token);
        httpReqData.put("phone", phone);
        httpReqData.put("code", code);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 解绑手机号
     *
     * @param code
     * @param phone
     * @return
     */
    public static String unbindPhone(String code, String phone, String token) {
        getCommonData();
        httpReqData.put("token", token);
        // The account comes from the current session in GarmeVikSDKBean, not from an argument.
        httpReqData.put("account", GarmeVikSDKBean.currentAccont);
        httpReqData.put("phone", phone);
        httpReqData.put("code", code);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 创建订单接口
     *
     * @return
     */
    public static String createOrder(HuChipayInfo order) {
        getCommonData();

        // Account and token come from the logged-in user held by GarmeVikPlatform, so a user must
        // be logged in before an order is built. The other fields come from the order object.
        httpReqData.put("account", GarmeVikPlatform.getInstance().mUserInfo.getUserAccount());
        httpReqData.put("token", GarmeVikPlatform.getInstance().mUserInfo.getUserToken());
        httpReqData.put("user_id", order.user_id);
        httpReqData.put("goods_id", order.goods_id);
        httpReqData.put("goods_name", order.goods_name);
        httpReqData.put("amount", order.amount);
        httpReqData.put("game_trade_no", order.game_trade_no);
        httpReqData.put("server_id", order.server_id);
        httpReqData.put("server_name", order.server_name);
        httpReqData.put("role_id", order.role_id);
        httpReqData.put("role_name", order.role_name);
        httpReqData.put("role_level", order.role_level);

        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 不校验token手机号解绑
     */
    public static String phoneCodeWithoutToken(String token, String phone) {

        getCommonData();
        // An empty or null phone leaves the key out altogether rather than sending an empty value.
        if (!TextUtils.isEmpty(phone)) {
            httpReqData.put("phone", phone);
        }
        // The token is still sent even though the name says the token is not checked.
        httpReqData.put("token", token);
        // type is fixed at 7 here, unlike phoneCode, which takes it as an argument.
        httpReqData.put("type", 7);
        httpReqData.put("account", GarmeVikSDKBean.currentAccont);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);

    }

    /**
     * 获取公告信息
     * public function  getAnnouncement
     *
     * @return
     */
    public static String getAnnouncement() {
        getCommonData();
        // is_notice = 1 is the only field added to the common set.
        httpReqData.put("is_notice", 1);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * The three arguments go in unchanged under snake_case keys.
     */
    public static String getPhoneNumber(String loginToken, String authCode, String telOp) {
        getCommonData();
        httpReqData.put("login_token", loginToken);
        httpReqData.put("auth_code", authCode);
        httpReqData.put("tel_op", telOp);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    public static String checkUserInfo(String name, String card) {
        getCommonData();
        // Account and token come from the logged-in user, as in createOrder; only name and card
        // are arguments.
        httpReqData.put("account", GarmeVikPlatform.getInstance().mUserInfo.getUserAccount());
        httpReqData.put("token", GarmeVikPlatform.getInstance().mUserInfo.getUserToken());
        httpReqData.put("name", name);
        httpReqData.put("card", card);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    /**
     * 设备登录检查账号信息
     *
     * @return
     */
    public static String checkAccount(String account) {
        getCommonData();
        // The account is given by the caller, not read from the current session.
        httpReqData.put("account", account);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }


    /**
     * 防沉迷一天一次购买限制接口
     */
    public static String checkOrderState(String user_id) {
        getCommonData();
        // The only field this request adds to the common set.
        httpReqData.put("user_id", user_id);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }


    /**
     * 登录删号或注销
     */
    public static String deleteAccount(String idcard) {
        getCommonData();
        httpReqData.put("idcard", idcard);
        // user_id comes from the current session in GarmeVikSDKBean; only the ID card number is an
        // argument.
        httpReqData.put("user_id", GarmeVikSDKBean.currentUserId);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }
}
