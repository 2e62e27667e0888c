/*
 * Holds one user's login data, read once from a JSON object in the constructor and then exposed
 * only through getters. The constructor reads keys in a fixed order with getString and getInt,
 * which throw on a missing key. The catch logs the error and stops there, so fields read before
 * the missing key are set and every later field keeps its default.
 */
package garmevik.jedigames.platform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息实体类
 */
public class GarmeVikUserInfo {
    private String mUserAccount;//用户账号
    private String mUserId;//用户user_id
    private String mHeadurl;//用户头像url
    private String mSign;//签名
    private String mTime;//时间
    private String mUserToken;//登录token
    private String mUserPhone;//用户绑定的手机号码
    private String mUserNickName;//用户昵称
    private String mIsIdcard;//是否实名认证
    private String mPhoneNumber;//手机号码
    private String mIDCardNumber;//身份证号码
    private String mIDCardName;//身份证姓名
    private String noticeUrl;       //公告Url
    private String showIdcard;
    private String showBindphone;
    private String floatUrl;
    /**
     * These defaults of 0 remain whenever the constructor stops before reaching float_show_now or
     * is_reg.
     */
    private int floatShowNow = 0;
    private int isReg = 0;

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public String getmIDCardNumber() {
        return mIDCardNumber;
    }

    public String getmIDCardName() {
        return mIDCardName;
    }


    public GarmeVikUserInfo(JSONObject map) {
        try {
            mUserAccount = map.getString("account");
            mUserId = map.getString("user_id");
            mUserToken = map.getString("token");
            mUserPhone = map.getString("phone");
            mUserNickName = map.getString("nickname");
            mHeadurl = map.getString("headurl");
            mSign = map.getString("sign");
            mTime = map.getString("time");
            mIsIdcard = map.getString("is_idcard");

            // Reads the same "phone" key as mUserPhone; this line is reached only after getString
            // succeeded there, so both fields hold the same text.
            mPhoneNumber = map.optString("phone");
            // When the key is absent the fallback is "0" for both id-card fields and "" for
            // notice_url, and no exception is thrown.
            mIDCardNumber = map.optString("idcard_num", "0");
            mIDCardName = map.optString("idcard_name", "0");
            noticeUrl = map.optString("notice_url", "");

            showIdcard = map.getString("show_idcard");
            showBindphone = map.getString("show_bindphone");
            floatUrl = map.getString("float_url");

            // getInt accepts a number or a numeric string and throws otherwise; these two fields
            // stay 0 if any earlier required key is missing.
            floatShowNow = map.getInt("float_show_now");
            isReg = map.getInt("is_reg");
        } catch (JSONException e) {
            GarmeVikPlatformLogger.doLogger("map_error=" + e.toString());
        }
    }

    public String getFloatUrl() {
        return floatUrl;
    }

    public String getShowBindphone() {
        return showBindphone;
    }

    public String getShowIdcard() {
        return showIdcard;
    }

    String getNoticeUrl() {
        return noticeUrl;
    }

    String getUserAccount() {
        return mUserAccount;
    }

    String getUserId() {
        return mUserId;
    }

    String getHeadurl() {
        return mHeadurl;
    }

    String getSign() {
        return mSign;
    }

    String getTime() {
        return mTime;
    }

    String getUserToken() {
        return mUserToken;
    }

    String getUserPhone() {
        return mUserPhone;
    }


    String getIsIdcard() {
        return mIsIdcard;
    }

    String getUserNickName() {
        return mUserNickName;
    }

    public int getFloatShowNow() {
        return floatShowNow;
    }

    public int getIsReg() {
        return isReg;
    }
}
