/*
 * Wraps a game-facing SDK around shared static state in GarmeVikSDKBean and a lazily built
 * singleton. init collects device identifiers, reads the package id from a channel properties
 * resource, fetches announcements and sets up the first-activation report. A login runs as a
 * chain: doLogin picks the announcement, token auto-login or the entrance screen; loginCallback
 * stores the user, then doCpLoginCallback, showNotice, callback2CP, checkUserInfo and
 * callbackData2CP each either open another screen or hand on to the next step, ending in the float
 * view and the game's login callback. doPay posts an order and opens a web pay dialog or reports
 * failure, and the lifecycle methods drive the float view only once the login data has reached the
 * game.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikPlatform {
    
    /**
     * Set by loginCallback and cleared by doLogout; the callback chain and the lifecycle methods
     * read it, so they must not run before a login has stored it.
     */
    static GarmeVikUserInfo mUserInfo;
    static GarmeVikOrderInfo mOrderInfo;
    static boolean isInited;
    /**
     * Turned true only in doCpLoginCallback and false on the first init and in doLogout; doPay and
     * the float view click both refuse to act while it is false.
     */
    static boolean isLogined;
    
    /**
     * Assigned on every init call, so a null value means init has not run; doLogin and doPay
     * return early in that case.
     */
    public static Activity sActivity;
    
    private static GarmeVikPlatform sInstance;
    private GarmeVikShowCenter showCenter;
    private GarmeVikCallback mLoginCallback;
    private GarmeVikPayCallback mPayCallback;
    private static GarmeVikActionCallback actionCallback;
    boolean isFloatViewVisible;
    private SharedPreferences sharedPreferences;
    private String isActivation;
    private GarmeVikNotice garmeVikNotice;
    private Properties props;
    /**
     * Passed to the action callback; it stays null until the first loginCallback and becomes empty
     * after doLogout.
     */
    private String reportUserId;
    
    private static String currentTradeNo; // 当前订单号
    private static String switchPayUrl; // 切量支付的url
    /**
     * Set by callbackData2CP and cleared by doLogout; onResume and onPause touch the float view
     * only while it is true.
     */
    private static boolean isCallbackData2CP;
    public boolean isShowFullWebView;
    /**
     * Created once on the UI thread and reused for later payments, with a new URL and trade number
     * set each time.
     */
    private GarmeVikWebView payWebDialog;
    
    /**
     * Builds the instance on first use without locking; the instance fields and the statics
     * together hold all state the other methods share.
     */
    public static GarmeVikPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new GarmeVikPlatform();
        }
        return sInstance;
    }
    
    /**
     * Device fields are refilled on every call, while the listener, announcement request and
     * quick-login setup run only on the first call through the isInited guard.
     */
    public void init(Activity activity) {
        GarmeVikSDKBean.mac = GarmeVikUtil.getLocalMacAddress(activity);
        GarmeVikSDKBean.ip = GarmeVikUtil.getPhoneIp();
        GarmeVikSDKBean.serial = GarmeVikUtil.getSerialNumber();
        GarmeVikSDKBean.androidID = GarmeVikUtil.getAndroidID(activity);
        GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei1(activity);
        // The IMEI falls back in order to the second slot and then to the MEID whenever the
        // previous lookup gave null or an empty string.
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei2(activity);
        }
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getMeid(activity);
        }
        GarmeVikSDKBean.device_num = GarmeVikSDKBean.imei;
        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();
        GarmeVikSDKBean.device_os = GarmeVikUtil.getSystemModel();
        GarmeVikSDKBean.device_system = GarmeVikUtil.getSystemVersion();
        GarmeVikSDKBean.device_factory = GarmeVikUtil.getDeviceBrand();
        GarmeVikSDKBean.device_screen = GarmeVikUtil.getScreenSize(activity);
        GarmeVikSDKBean.net_work = GarmeVikUtil.isWifiOrMobile(activity);
        GarmeVikSDKBean.packageName = activity.getPackageName();
        GarmeVikSDKBean.signMd5 = GarmeVikUtil.getSignMd5Str(activity);
        // The class is looked up by name at run time; if it is absent or any reflective step
        // throws, the exception is printed and tt_channel keeps whatever value it had.
        try {
            
            Class<?> touFangClass = Class.forName("cabbage.toufang.sdk.CabbageTouFang");
            Object touFang = touFangClass.newInstance();
            Method getTTChannel = touFangClass.getDeclaredMethod("getTTChannel");
            Object ttChannel = getTTChannel.invoke(touFang);
            GarmeVikSDKBean.tt_channel = ttChannel.toString();
            Log.d("GarmeVik", "  GarmeVikSDKBean.tt_channel =" + GarmeVikSDKBean.tt_channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String packageId = getProperty("package_id");
        
        // getProperty gives null both when the resource is missing and when it lacks the key, so
        // either case becomes "9999"; a read failure returns "" and that empty id is kept.
        GarmeVikSDKBean.packageId = packageId == null ? "9999" : packageId;
        // Keeps the properties-based id even if the channel check below replaces packageId.
        GarmeVikSDKBean.o_package_id = GarmeVikSDKBean.packageId;
        
        // Only a numeric channel above 10000 overrides the package id: "10001" replaces it, while
        // "10000" or a non-numeric value leaves it alone.
        if (GarmeVikUtil.isNumeric(GarmeVikSDKBean.tt_channel)) {
            if (Integer.valueOf(GarmeVikSDKBean.tt_channel) > 10000) {
                
                GarmeVikSDKBean.packageId = GarmeVikSDKBean.tt_channel;
            }
        }
        
        // Refreshed even when already initialised, so later calls and listeners use the latest
        // activity.
        sActivity = activity;
        if (!isInited) {
            isFloatViewVisible = true;
            isLogined = false;
            isInited = true;
            
            GarmeVikFloatView.getInstance(activity).setListener(new GarmeVikFloatView.FloatingLayerListener() {
                @Override
                public void onShow() {
                    
                }
                
                @Override
                public void onClick() {
                    // The float button does nothing but toast until a login completes; after that
                    // it opens the same center the float-show-now path uses and hides itself.
                    if (!isLogined) {
                        GarmeVikUtil.showToast(sActivity, "请先登录!");
                        return;
                    }
                    if (showCenter != null) {
                        showCenter.show();
                    } else {
                        showCenter = new GarmeVikShowCenter(sActivity);
                        showCenter.show();
                    }
                    GarmeVikFloatView.getInstance(sActivity).hide();
                }
                
                @Override
                public void onClose() {
                    
                }
            });
            // The response arrives asynchronously, so an early doLogin may see no announcements
            // yet and skip them.
            getAnnouncement();
            //init快速登录
            GarmeVikActivityQuickLogin.getInstance().init(sActivity);
        }
        
        // The identifiers are read again with the same fallback order after the one-time block.
        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();
        GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei1(sActivity);
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei2(sActivity);
        }
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getMeid(sActivity);
        }
        GarmeVikSDKBean.device_num = GarmeVikSDKBean.imei;
        Log.d("garmevik", "uuid =" + GarmeVikSDKBean.uuid);
        Log.d("garmevik", "imei =" + GarmeVikSDKBean.imei);
        // firstUpPost may run twice, once when the device ids arrive and once after the delay; its
        // stored flag stops further posts only after a report has succeeded.
        GarmeVikMiitHelper helper = new GarmeVikMiitHelper(new GarmeVikMiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                Log.d("garmevik", "ids =" + ids);
                GarmeVikPlatform.this.firstUpPost();
            }
        });
        helper.getDeviceIds(sActivity);
        // A Handler made without a Looper argument binds to the calling thread, so init has to run
        // on a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GarmeVikPlatform.this.firstUpPost();
            }
        }, 60 * 1000);// 60秒
    }
    
    /**
     * Reloads the properties on each call; the result is the key's value, null when the key or the
     * resource is absent, and "" when reading fails.
     */
    protected String getProperty(String str) {
        URL resource = this.getClass().getResource("/META-INF/channel.properties");
        if (resource != null) {
            try {
                String value = "";
                this.props = new Properties();
                try (InputStream in = this.getClass().getResourceAsStream("/META-INF/channel.properties")) {
                    this.props.load(in);
                }
                value = this.props.getProperty(str);
                return value;
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return null;
        }
    }
    
    public static void setDebug(boolean isDebug) {
        GarmeVikPlatformLogger.setDebug(isDebug);
    }
    
    /**
     * The three branches are tried in order, and the callback is only stored here; it is first
     * used at the end of the chain in callbackData2CP.
     */
    public void doLogin(GarmeVikCallback callback) {
        GarmeVikPlatformLogger.doLogger("doLogin");
        if (sActivity == null) {
            GarmeVikPlatformLogger.doLogger("初始化未完成");
            return;
        }
        //快速登录
        GarmeVikLoginUIUser.readLocalUser(sActivity);
        Log.i("GQ", "name = " + sActivity.getClass().getSimpleName());
        //登录时先弹出公告
        if (shouldSowAnnouncement(true, false)) {
            Log.i("XCC", "shouldSowAnnouncement");
        } else if (GarmeVikLoginTokenUser.getTokenUser(sActivity) != null && !isClickLogout) {
            GarmeVikTokenAutoLogin.autoLoginWithToken(sActivity, GarmeVikLoginTokenUser.getTokenUser(sActivity));
        } else {
            GarmeVikShowUi.showEntrance(sActivity);
        }
        
        mLoginCallback = callback;
    }
    
    /**
     * 弹出公告条件：有公告、本次启动尚未弹出、开启登录前公告、上次点击时间早于当天24点
     *
     * @param shouldShowUI 如果shouldSowAnnouncement在登录时调用，那么shouldShowUI传true，回调时调用传false
     * @param shouldCall2CP 回调时调用传true，登录时调用传false
     * @return 是否弹出了公告
     */
    private boolean shouldSowAnnouncement(boolean shouldShowUI, boolean shouldCall2CP) {
        // A stored night_time of 0, the default, is always earlier than the next midnight, so a
        // user who never dismissed an announcement passes that check.
        long timesnight = GarmeVikUtil.getTimesnight();
        long click24pointTime = (long) GarmeVikUtil.getParam(sActivity, "TIME_RECORD", "night_time", 0L);
        GarmeVikPlatformLogger.doLogger("click24pointTime =" + click24pointTime);
        
        GarmeVikPlatformLogger.doLogger("showBeforeLogin =" + GarmeVikSDKBean.showBeforeLogin);
        if (GarmeVikSDKBean.announcements != null && GarmeVikSDKBean.announcements.length > 0 && !GarmeVikSDKBean.hasShowAnnouncement && (GarmeVikSDKBean.showBeforeLogin == 1) && (click24pointTime < timesnight)) {
            // The flag is set before the UI opens, so the second call from callback2CP returns
            // false and the chain continues.
            GarmeVikSDKBean.hasShowAnnouncement = true;
            GarmeVikShowUi.showAnnouncementUI(sActivity, shouldShowUI, shouldCall2CP);
            return true;
        }
        
        return false;
    }
    
    /**
     * Each call replaces the stored pay callback, so only the latest game callback hears results.
     */
    public void doPay(final HuChipayInfo payInfo, GarmeVikPayCallback callback) {
        if (sActivity == null) {
            GarmeVikUtil.showToast(sActivity, "初始化未完成");
            return;
        }
        if (!isLogined) {
            GarmeVikUtil.showToast(sActivity, "请先登录");
            return;
        }
        mPayCallback = callback;
        String url = GarmeVikPlatformConst.URL_CREATE_ORDER;
        GarmeVikHttpRequest.doPost(sActivity, url, GarmeVikHttpParams.createOrder(payInfo), new GarmeVikRequestCallback() {
            
            @Override
            public void onSuccess(String response) throws JSONException {
                GarmeVikPlatformLogger.doLogger(response);
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                String msg = json.getString("msg");
                GarmeVikPlatformLogger.doLogger("创建订单响应的code ：" + code);
                if (code == 0) {
                    // The data field arrives as a JSON string and is parsed a second time before
                    // the order, trade number and switch flag are read.
                    JSONObject data = new JSONObject(json.getString("data"));
                    mOrderInfo = new GarmeVikOrderInfo(data);
                    //获取订单号
                    currentTradeNo = data.getString("trade_no");
                    
                    int canSwitch = data.getInt("can_switch");
                    // With can_switch equal to 1 the web dialog opens on the UI thread and this
                    // method returns without calling the pay callback.
                    if (canSwitch == 1) {
                        switchPayUrl = data.getString("switch_pay_url");
                        
                        sActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                
                                if (payWebDialog == null) {
                                    payWebDialog = new GarmeVikWebView(sActivity);
                                }
                                payWebDialog.setPayUrl(switchPayUrl, currentTradeNo, payInfo.user_id);
                                payWebDialog.show();
                            }
                        });
                        return;
                    }
                    // No pay page is offered for this order: the game hears that the pay failed.
                    doCpPayCallback(-1, "支付失败");
                } else {
                    // Unlike doCpPayCallback, this error path calls the game's callback directly
                    // on the calling thread and passes the server's code and message unchanged.
                    GarmeVikUtil.showToast(sActivity, msg);
                    mPayCallback.callback(code, msg);
                }
            }
            
            
            @Override
            public void onError(String error) {
                GarmeVikUtil.showToast(sActivity, "创建订单失败 ：" + error);
                doCpPayCallback(-1, "创建订单失败 ：" + error);
            }
        });
    }
    
    
    /**
     * Posts the result to the UI thread; when no pay callback has been registered the result is
     * dropped.
     */
    void doCpPayCallback(final int code, final String info) {
        if (mPayCallback != null) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("XCC", "doCpPayCallback----code =:" + code + "---msg =" + info);
                    mPayCallback.callback(code, info);
                }
            });
        }
    }
    
    /**
     * Set only by doLogout and read by doLogin to block token auto-login.
     */
    private boolean isClickLogout = false;
    
    /**
     * Clears the login state in the class, the shared bean and the float view; isCallbackData2CP
     * goes false so onResume will not bring the float view back.
     */
    public void doLogout() {
        //点过退出后，要阻止自动登录
        isClickLogout = true;
        isLogined = false;
        mUserInfo = null;
        showCenter = null;
        reportUserId = "";
        // 清除登录信息
        GarmeVikSDKBean.isRegistOrGuest = false; // 是否是注册或游客
        isCallbackData2CP = false;
        GarmeVikSDKBean.currentAccont = ""; // 当前账号名
        GarmeVikSDKBean.currentUserId = ""; // 当前账号userid
        GarmeVikSDKBean.currentPassword = ""; // 当前账号密码
        GarmeVikSDKBean.currentPhoneNumber = ""; // 当前账号绑定手机号
        GarmeVikSDKBean.currentIDCardName = ""; // 当前实名认证姓名
        GarmeVikSDKBean.currentIDCardNumber = ""; // 当前实名认证身份证
        GarmeVikSDKBean.currentToken = ""; // 当前登录token
        
        GarmeVikSDKBean.currentPassword = "";
        
        GarmeVikSDKBean.isHideFloatThisTime = false;
        GarmeVikSDKBean.isLogined = false;
        GarmeVikSDKBean.isFirstLogin = false;
        GarmeVikSDKBean.showCheckIdcard = 0;
        
        GarmeVikFloatView.getInstance(sActivity).close();
    }
    
    /**
     * Reads the user id from mUserInfo, so it may only be called after loginCallback has stored a
     * user.
     */
    public void submitRoleInfo(GarmeVikRoleInfo roleInfo) {
        GarmeVikDataHelper.getsInstance().submitRoleInfo(
                mUserInfo.getUserId(),
                roleInfo.cpServerId,
                roleInfo.cpUid,
                Integer.valueOf(roleInfo.cpUserLevel),
                String.valueOf(roleInfo.cpVip),
                roleInfo.cpUserName);
    }
    
    /**
     * Copies the user into the bean, then walks the checks in order: a missing 11-character phone
     * opens phone binding when enabled, otherwise a missing 18-character ID opens real-name
     * verification when enabled, otherwise showNotice continues the chain. For example,
     * isShowBindPhone 1 with an empty phone stops here at the bind screen.
     */
    void doCpLoginCallback(boolean isNeedSaveData) {
        
        isLogined = true;
        GarmeVikSDKBean.isNeedSaveData = isNeedSaveData;
        GarmeVikSDKBean.currentAccont = mUserInfo.getUserAccount();
        GarmeVikSDKBean.currentToken = mUserInfo.getUserToken();

        GarmeVikSDKBean.currentIDCardName = mUserInfo.getmIDCardName();
        GarmeVikSDKBean.currentIDCardNumber = mUserInfo.getmIDCardNumber();
        GarmeVikSDKBean.currentPhoneNumber = mUserInfo.getmPhoneNumber();

        GarmeVikSDKBean.currentUserId = mUserInfo.getUserId();
        Log.d("garmevik", "登录成功");
        Log.d("garmevik", "notice=" + mUserInfo.getFloatUrl());
        Log.d("garmevik", "currentAccont=" + GarmeVikSDKBean.currentAccont);
        Log.d("garmevik", "currentIDCardNumber set=" + !TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardNumber));
        Log.d("garmevik", "currentUserId=" + GarmeVikSDKBean.currentUserId);
        Log.d("garmevik", "currentPhoneNumber=" + GarmeVikSDKBean.currentPhoneNumber);
        Log.d("garmevik", "isShowBindPhone=" + GarmeVikSDKBean.isShowBindPhone);
        if (GarmeVikSDKBean.isShowBindPhone == 1 && GarmeVikSDKBean.currentPhoneNumber.length() != 11) {
            Log.d("garmevik", "showBindPhone");
            GarmeVikShowUi.showBindPhone(sActivity);
        } else {
            if (GarmeVikSDKBean.isShowIDcard == 1 && GarmeVikSDKBean.currentIDCardNumber.length() != 18) {
                Log.d("garmevik", "showRealVerifyUI");
                GarmeVikShowUi.showRealVerifyUI(sActivity);
            } else {
                
                showNotice();
            }
        }
    }
    
    /**
     * With a notice URL, GarmeVikNotice starts after 500 ms and this method does not continue to
     * callback2CP itself.
     */
    void showNotice() {
        
        if (!TextUtils.isEmpty(mUserInfo.getNoticeUrl())) {
            
            Message message = new Message();
            // The value 1 is the only message code handleMessage reacts to.
            message.what = 1;
            handler.sendMessageDelayed(message, 500);
            
        } else {
            callback2CP();
        }
    }
    
    /**
     * Created along with the singleton, so it delivers messages on the looper of the thread that
     * first called getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.d("XCC", "handler");
                sActivity.startActivity(new Intent(sActivity, GarmeVikNotice.class));
            }
        }
    };
    
    /**
     * Gives the announcement a second chance after login, with the UI step off and the game
     * callback step on, and ends here when the announcement opens.
     */
    void callback2CP() {
        // 弹出公告时不继续，否则检查用户信息
        if (shouldSowAnnouncement(false, true)) {
            return;
        }
        checkUserInfo();
        
    }
    
    /**
     * A showCheckIdcard value of 1 opens the user check dialog in place of sending the data to the
     * game.
     */
    void checkUserInfo() {
        
        if (GarmeVikSDKBean.showCheckIdcard == 1) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new GarmeVikActivityCheckUser(sActivity).show();
                }
            });
        } else {
            callbackData2CP();
        }
    }
    
    
    /**
     * Every UI step is posted to the UI thread in order: float view shown or closed, optional
     * center, then the saved token and the game callback.
     */
    void callbackData2CP() {
        isCallbackData2CP = true;
        //有浮标地址时才显示浮标
        if (!TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !mUserInfo.getFloatUrl().equals("null")) {
            Log.d("garmevik", "display");
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("garmevik", "sendMsgToHidePop");
                    GarmeVikFloatView.getInstance(sActivity).show(sActivity);
                    GarmeVikFloatView.getInstance(sActivity).sendMsgToHidePop();
                }
            });
        } else {
            //否则关闭浮标
            Log.d("XCC", "hide");
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    GarmeVikFloatView.getInstance(sActivity).close();
                }
            });
        }
        //浮标立即显示
        if (mUserInfo.getFloatShowNow() == 1) {
            
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showCenter != null) {
                        showCenter.show();
                    } else {
                        showCenter = new GarmeVikShowCenter(sActivity);
                        showCenter.show();
                    }
                    GarmeVikFloatView.getInstance(sActivity).hide();
                }
            });
            
        }
        if (mLoginCallback != null) {
            
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //当回调时保存user的token和id
                    GarmeVikLoginTokenUser.saveTokenUser(sActivity, mUserInfo.getUserAccount(), mUserInfo.getUserId(), mUserInfo.getUserToken());
                    // The first argument 0 is the success code for the game's login callback.
                    mLoginCallback.callback(0,
                            mUserInfo.getUserId(),
                            mUserInfo.getUserToken(),
                            mUserInfo.getUserNickName(),
                            mUserInfo.getHeadurl(),
                            mUserInfo.getTime(),
                            mUserInfo.getSign(),
                            mUserInfo.getIsIdcard(),
                            mUserInfo.getIsReg());
                }
            });
        }
    }
    
    /**
     * Sets GarmeVikSDKBean.isLogined and mUserInfo only. The class-level isLogined, which gates doPay
     * and the float click, turns true later in doCpLoginCallback. This must run before
     * doCpLoginCallback, which dereferences mUserInfo.
     */
    void loginCallback(JSONObject data) {
        GarmeVikSDKBean.isLogined = true;
        mUserInfo = new GarmeVikUserInfo(data);
        // Pending account-change values are cleared once a login succeeds.
        GarmeVikSDKBean.changeAccount = "";
        GarmeVikSDKBean.changePassword = "";
        reportUserId = mUserInfo.getUserId();
        GarmeVikDataHelper.getsInstance().PlatformLoginSuccess(mUserInfo.getUserId());
    }
    
    /**
     * Shows the float view again only for a user with a float URL and only after the data reached
     * the game.
     */
    public void onResume() {
        if (GarmeVikPlatform.mUserInfo != null) {
            if (!TextUtils.isEmpty(GarmeVikPlatform.mUserInfo.getFloatUrl()) && !GarmeVikPlatform.mUserInfo.getFloatUrl().equals("null")) {
                //当isCallbackData2CP=false时，浮标隐藏，回调之后才显示
                if (isCallbackData2CP) {
                    GarmeVikFloatView.getInstance(sActivity).display();
                    Log.d("cwj", "onResume_sendMsgToHidePop");
                    GarmeVikFloatView.getInstance(sActivity).sendMsgToHidePop();
                }
            }
        }
    }
    
    /**
     * Mirrors onResume and hides the float view under the same two conditions.
     */
    public void onPause() {
        if (GarmeVikPlatform.mUserInfo != null) {
            if (!TextUtils.isEmpty(GarmeVikPlatform.mUserInfo.getFloatUrl()) && !GarmeVikPlatform.mUserInfo.getFloatUrl().equals("null")) {
                if (isCallbackData2CP) {
                    GarmeVikFloatView.getInstance(sActivity).hide();
                }
            }
        }
    }
    
    /**
     * Closes the float view for any user with a float URL, whether or not the data reached the
     * game.
     */
    public void onDestory() {
        if (GarmeVikPlatform.mUserInfo != null) {
            if (!TextUtils.isEmpty(GarmeVikPlatform.mUserInfo.getFloatUrl()) && !GarmeVikPlatform.mUserInfo.getFloatUrl().equals("null")) {
                GarmeVikFloatView.getInstance(sActivity).close();
            }
        }
    }
    
    /**
     * The stored flag moves from missing to "0" on first run and to "1" once the server answers
     * with code 0; with "0" a report is posted, any other value marks the bean as activated
     * without a request.
     */
    public void firstUpPost() {
        //首次激活上报
        Log.d("garmevik", "onResume");
        sharedPreferences = sActivity.getSharedPreferences("GarmeVik_SDK_ACTIVATION", Activity.MODE_PRIVATE);
        isActivation = sharedPreferences.getString("is_activation", "nullData");
        if (isActivation == "nullData") {
            sharedPreferences.edit().putString("is_activation", "0").commit();
            isActivation = sharedPreferences.getString("is_activation", "nullData");
        }
        if (isActivation.equals("0")) {
            String apiUrl = "https://sdk-server.vendor.example/api/user/first_up";
            // An error leaves the flag at "0", so the next call posts the report again.
            GarmeVikHttpRequest.doPost(sActivity, apiUrl, GarmeVikHttpParams.firstUp(), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        sharedPreferences.edit().putString("is_activation", "1").commit();
                        GarmeVikSDKBean.isActivation = "1";
                    }
                }
                
                @Override
                public void onError(String error) {
                    
                }
            });
        } else {
            GarmeVikSDKBean.isActivation = "1";
        }
    }
    
    /**
     * Only request code 88888 is forwarded to the center; every other result is ignored here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 88888) {
            showCenter.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Fills the announcement settings in the bean from the server; any exception while parsing is
     * logged and swallowed, leaving earlier values in place.
     */
    private void getAnnouncement() {
        GarmeVikHttpRequest.doPost(sActivity, GarmeVikPlatformConst.URL_ANNOUNCEMENT, GarmeVikHttpParams.getAnnouncement(), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                try {
                    GarmeVikPlatformLogger.doLogger(response);
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    GarmeVikPlatformLogger.doLogger("公告请求结果 =" + code);
                    if (code == 0) {
                        JSONObject data = new JSONObject(json.getString("data"));
                        JSONArray arr = data.getJSONArray("notice_list");
                        // Missing is_notice_on defaults to 0, which keeps shouldSowAnnouncement
                        // from ever showing announcements.
                        GarmeVikSDKBean.showBeforeLogin = data.optInt("is_notice_on", 0);
                        GarmeVikSDKBean.kefuQQ = data.optString("kefu_qq", "客服:4000000000(QQ公众号&电话同号)");
                        GarmeVikSDKBean.isUnvsOn = data.optString("is_unvs_on", "1");
                        GarmeVikPlatformLogger.doLogger("公告内容=" + arr.toString());
                        // Titles and messages are parallel arrays sized to the list; if an entry
                        // fails mid-loop, the arrays are already assigned and the remaining slots
                        // stay null.
                        GarmeVikSDKBean.announcements = new String[arr.length()];
                        GarmeVikSDKBean.titles = new String[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            GarmeVikSDKBean.announcements[i] = arr.getJSONObject(i).get("msg").toString();
                            GarmeVikSDKBean.titles[i] = arr.getJSONObject(i).get("title").toString();
                            GarmeVikPlatformLogger.doLogger("announcements =" + GarmeVikSDKBean.announcements[i]);
                            GarmeVikPlatformLogger.doLogger("titles =" + GarmeVikSDKBean.titles[i]);
                        }
                    }
                } catch (Exception e) {
                    GarmeVikPlatformLogger.doLogger("Error=" + e.toString());
                }
                
            }
            
            @Override
            public void onError(String error) {
                
            }
        });
    }
    
    /**
     * Stored in a static field, so the callback persists across instance use and logouts.
     */
    public void setActionCallback(GarmeVikActionCallback actionCallback) {
        GarmeVikPlatform.actionCallback = actionCallback;
    }
    
    /**
     * Does nothing without a registered callback; otherwise it passes the user id saved at login,
     * which is null before any login and empty after doLogout.
     */
    protected void reportAction(int actionType,String actionInfo,long role_level){
        if(actionCallback == null){
            return;
        }
        actionCallback.callback(reportUserId,actionType,actionInfo,role_level);
    }
}
