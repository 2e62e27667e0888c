/*
 * Builds the query strings the SDK sends for first activation, login, payment, event push,
 * lost-order queries, error reports and heartbeats. Every builder starts with getExtraParams,
 * which empties the one static map httpReqData and refills it with device, package and channel
 * fields read from CabbageSDKAPP. Each builder then adds its own keys, and most add a time stamp
 * and a sign computed by CabbageMD5 from the map and the app key. Because the map is shared, each
 * call discards whatever the previous builder left in it, so the result must be taken from the
 * returned string.
 */
package jedi.cabbagesdk.module.http;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import channel.huchi.sdk.CabbageClientSDK;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.HashMap;
import java.util.Map;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageMD5;
import jedi.cabbagesdk.module.util.CabbageMap2String;
import jedi.cabbagesdk.module.util.CabbageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CabbageClientParams {
    /**
     * Reused by every builder in turn. The map that getExtraParams returns is this same object,
     * not a copy.
     */
    private static Map<String, Object> httpReqData = new HashMap<>();

    /*获取手机及服务器数据*/
    public static Map<String, Object> getExtraParams() {
        // Clearing first removes keys such as sign, time or pay fields left by the previous
        // builder, so they cannot reach this request or its signature.
        if (!httpReqData.isEmpty()) {
            httpReqData.clear();
        }
        httpReqData.put("package_name", CabbageSDKAPP.packageName);
        httpReqData.put("sign_md5", CabbageSDKAPP.signMd5);
        httpReqData.put("package_id", CabbageSDKAPP.packageId);
        httpReqData.put("o_package_id", CabbageSDKAPP.o_package_id);
        httpReqData.put("channel", CabbageSDKAPP.thirdChannelID);
        httpReqData.put("game_id", CabbageSDKAPP.gameID);
        httpReqData.put("device_type", CabbageSDKAPP.device_type);
        httpReqData.put("imei", CabbageSDKAPP.imei);
        // device_num is sent with the same imei value as the imei key.
        httpReqData.put("device_num", CabbageSDKAPP.imei);
        httpReqData.put("device_os", CabbageSDKAPP.device_os);
        httpReqData.put("device_system", CabbageSDKAPP.device_system);
        httpReqData.put("sdk_version", CabbageConf.SDK_VERSION);
        httpReqData.put("device_factory", CabbageSDKAPP.device_factory);
        httpReqData.put("device_screen", CabbageSDKAPP.device_screen);
        httpReqData.put("android_id", CabbageSDKAPP.androidID);
        httpReqData.put("net_work", CabbageSDKAPP.net_work);
        httpReqData.put("uuid", CabbageSDKAPP.uuid);
        httpReqData.put("mac", CabbageSDKAPP.mac);
        httpReqData.put("oaid", CabbageSDKAPP.oaid);
        httpReqData.put("vaid", CabbageSDKAPP.vaid);
        httpReqData.put("aaid", CabbageSDKAPP.aaid);
        // channel_version is a fixed literal here, separate from the SDK_VERSION that is sent as
        // sdk_version.
        httpReqData.put("channel_version", "1.7.0");
        return httpReqData;
    }


    /*首次激活信息上报*/
    public static String firstActivation() {
        // The returned map is not used; the call matters because it refills httpReqData.
        getExtraParams();
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("time", timeStamp);
        // The sign is computed before it is put into the map, so the signature covers every other
        // key but not itself. Any field added after this step would be sent unsigned.
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        CabbageLog.debug("JEDI_XCC", "First_requestParams :" + CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);
    }

    /*获取登录数据*/
    public static String getLoginData(Bundle loginBundle) {
        getExtraParams();
        //设置登陆时间戳，优先使用传入的时间
        String timeStamp = loginBundle.getString("time") != null ? loginBundle.getString("time") : Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("nickname", loginBundle.getString("nickname"));
        httpReqData.put("headurl", loginBundle.getString("headurl"));
        // The extend fields default to an empty string when absent, while nickname and headurl
        // stay null when missing.
        httpReqData.put("extend_1", loginBundle.getString("extend_1", ""));
        httpReqData.put("extend_2", loginBundle.getString("extend_2", ""));
        httpReqData.put("extend_3", loginBundle.getString("extend_3", ""));
        httpReqData.put("extend_4", loginBundle.getString("extend_4", ""));
        httpReqData.put("extend_5", loginBundle.getString("extend_5", ""));
        String access_token = loginBundle.getString("access_token");
        // TextUtils.isEmpty treats null and "" alike, so both send access_token "0". The openid
        // check below tests only for null, so an empty openid is sent as an empty string.
        if (!TextUtils.isEmpty(access_token)) {
            httpReqData.put("access_token", access_token);
        } else {
            httpReqData.put("access_token", "0");
        }
        String openid = loginBundle.getString("openid");
        if (openid != null) {
            httpReqData.put("openid", openid);
        } else {
            httpReqData.put("openid", "0");
        }
        httpReqData.put("time", timeStamp);
        httpReqData.put("headurl", loginBundle.getString("headurl"));
        httpReqData.put("nickname", loginBundle.getString("nickname"));
        String md5 = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", md5);
        CabbageLog.debug("JEDI_XCC", "Login_requestParams :" + CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);

    }

    /*获取支付数据*/
    public static String getPayData(Bundle bundle) {
        getExtraParams();
        CabbageSDK.getsInst().getmClientSDK();
        // The channel order data is read before the bundle fields. When present, it is expected to
        // be JSON with an sdk_info member.
        String orderData = CabbageClientSDK.getInstance().getChannelOrderData();
        bundle.getString("jh_token");
        String goods_id = bundle.getString("goods_id");
        String channel_openid = bundle.getString("channel_openid");//用户id
        String goods_name = bundle.getString("goods_name");
        String amount = bundle.getString("amount");
        String game_trade_no = bundle.getString("game_trade_no");
        String server_id = bundle.getString("server_id");
        String server_name = bundle.getString("server_name");
        String role_id = bundle.getString("role_id");
        String role_name = bundle.getString("role_name");
        // Bundle.getInt returns 0 when role_level is missing, so role_level is always sent as an
        // integer.
        int role_level = bundle.getInt("role_level");
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        //渠道订单数据中的sdk_info一并提交
        if (orderData != null) {
            try {
                JSONObject o = new JSONObject(orderData);
                orderData = o.get("sdk_info").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpReqData.put("sdk_info", orderData);
        }
        httpReqData.put("goods_id", goods_id);
        httpReqData.put("channel_openid", channel_openid);
        // Names are lowercased before signing, so the server sees and verifies lowercase values. A
        // null name stays null.
        httpReqData.put("goods_name", goods_name == null ? null : goods_name.toLowerCase());
        httpReqData.put("amount", amount);
        httpReqData.put("game_trade_no", game_trade_no);
        httpReqData.put("server_id", server_id);
        httpReqData.put("server_name", server_name == null ? null : server_name.toLowerCase());
        httpReqData.put("role_id", role_id);
        httpReqData.put("role_name", role_name == null ? null : role_name.toLowerCase());
        httpReqData.put("role_level", role_level);
        httpReqData.put("time", timeStamp);
        String md5 = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", md5);
        CabbageLog.debug("JEDI_XCC", "pay_requestParams :" + CabbageMap2String.mapToString(httpReqData));

        return CabbageMap2String.mapToString(httpReqData);
    }

    /*行为数据上报*/
    public static String pushEventData(CabbageSDKACHV data) {
        getExtraParams();
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("user_id", data.getUser_id());
        httpReqData.put("role_id", data.getRoleId());
        httpReqData.put("role_name", data.getRoleName());
        httpReqData.put("server_id", data.getServerID());
        httpReqData.put("role_level", data.getLevel());
        httpReqData.put("vip", data.getVip());
        httpReqData.put("server_name", data.getServerName());
        httpReqData.put("yuanbao", data.getYuanbao());
        httpReqData.put("time", timeStamp);
        httpReqData.put("event_type", data.getDataType());
        // event_type selects the extra keys. Example: type 3 adds level_old, level_new and
        // level_time, while type 6 falls to default and sends only the common fields above.
        switch (data.getDataType()) {
            case 1:
                //角色创建(注册)
                httpReqData.put("register_time", data.getRoleCTime());
                break;
            case 2:
                //角色登录
                httpReqData.put("login_time", data.getLoginTime());
                break;
            case 3:
                //角色升级
                httpReqData.put("level_old", data.getLevelOld());
                httpReqData.put("level_new", data.getLevelNew());
                httpReqData.put("level_time", data.getRoleLevelMTime());
                break;
            case 4:
                //元宝异动
                httpReqData.put("yuanbao_time", data.getYuanbaoTime());
                httpReqData.put("yuanbao_old", data.getYuanbaoOld());
                httpReqData.put("yuanbao_change", data.getYuanbaoChange());
                httpReqData.put("yuanbao_type", data.getYuanbaoType());
                httpReqData.put("yuanbao_change_msg", data.getYuanbaoChangeMsg());
                break;
            case 5:
                //角色登出
                httpReqData.put("logout_time", data.getLogoutTime());
                break;
            default:
        }
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        CabbageLog.debug("JEDI_XCC", "pushEventData_requestParams :" + CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);
    }


    /*请求客户端的掉单*/
    public static String questPayResult(Bundle bundle) {
        getExtraParams();
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("time", timeStamp);
        String sdk_info = bundle.getString("sdk_info");
        // A null, empty or "0" sdk_info is sent as "0". Otherwise the bundle value must be JSON
        // wrapping an inner sdk_info; if parsing fails, the exception is printed and no sdk_info
        // key is sent at all.
        if (!TextUtils.isEmpty(sdk_info) && !sdk_info.equals("0")) {
            try {
                JSONObject o = new JSONObject(bundle.getString("sdk_info"));
                String info = o.get("sdk_info").toString();
                httpReqData.put("sdk_info", info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            httpReqData.put("sdk_info", "0");
        }
        // These four values go in as given, and each is null when absent from the bundle.
        httpReqData.put("purchase_data", bundle.getString("purchase_data"));
        httpReqData.put("signature", bundle.getString("signature"));
        httpReqData.put("v", bundle.getString("v"));
        httpReqData.put("jh_trade_no", bundle.getString("jh_trade_no"));
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        CabbageLog.debug("questPayResult", CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);
    }

    /*提交认证信息*/
    public static String submitCertificationInfo() {
        // Returns only the common fields, with no time stamp and no sign.
        getExtraParams();
        return CabbageMap2String.mapToString(httpReqData);
    }

    /*错误信息上报*/
    public static String reportError(Bundle bundle) {
        // No time stamp is added here, so the signature covers only the common fields plus event
        // and content.
        getExtraParams();
        httpReqData.put("event", bundle.getString("event"));
        httpReqData.put("content", bundle.getString("content"));
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        return CabbageMap2String.mapToString(httpReqData);
    }

    /*后台主动查询掉单*/
    public static String ordersCallClient() {
        getExtraParams();
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("time", timeStamp);
        // user_id is read from CabbageSDKAPP.jh_userid at call time, so it carries whatever that
        // field holds then.
        httpReqData.put("user_id", CabbageSDKAPP.jh_userid);
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        return CabbageMap2String.mapToString(httpReqData);
    }

    /**
     * Builds the heartbeat query from the common fields, a time stamp, and the access_token and
     * jh_userid held in CabbageSDKAPP. The sign is put in last.
     */
    public static String heartReport() {
        getExtraParams();
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("time", timeStamp);
        httpReqData.put("access_token", CabbageSDKAPP.accesstoken);
        httpReqData.put("user_id", CabbageSDKAPP.jh_userid);
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        return CabbageMap2String.mapToString(httpReqData);
    }

}
