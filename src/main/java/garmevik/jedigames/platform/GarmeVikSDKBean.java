/*
 * Holds the SDK's process-wide state as public static fields: device identifiers, configuration
 * passed in by the game, switches received from the server and the current session. Any class
 * reads and writes them directly with no synchronization, and values persist until overwritten or
 * the process ends. Some are read at class-load time elsewhere, such as gameID and packageId by
 * GarmeVikPlatformConst.
 */
package garmevik.jedigames.platform;

public class GarmeVikSDKBean {
    public static String androidID;
    public static String oaid;
    public static String aaid;
    public static String vaid;
    public static String appKey;
    public static String imei;
    public static String mac;
    public static String serial;
    public static String uuid;
    public static String ip;

    public static String device_num;
    public static String device_screen;
    public static String device_system;
    public static String device_factory;
    public static String device_os;
    public static int device_type = 1;
    public static String net_work;
    public static String thirdChannelID;

    public static final String account_type = "1";
    public static String userUID;
    public static String openUID;//帐户id

    public static String kefuQQ = "客服:4000000000(QQ公众号&电话同号)";

    /**
     * Several switches are kept as the strings "0" and "1" rather than booleans, so they are
     * compared as strings.
     */
    public static String isActivation = "0";

    public static String sChannel;
    public static String gameID;
    public static String unvsBusinessId;
    public static String unvsProjectId;
    public static String unvsToken;
    public static String unvsId;
    public static String packageId;
    /**
     * GarmeVikRESFinder.getStyleableArray loads the class packageName + ".R", so this must name
     * the package that owns the generated R class.
     */
    public static String  packageName;//包名
    public static String o_package_id;
    public static String sdk_version = "2.8.0";
    public static String productKey;
    public static String productId;
    public static String signMd5;
    public static String tt_channel;
    public static String sAppSecret;
    public static String sPromoter;
    public static String isUnvsOn = "1";//联运是否开启
    public static String changeAccount = "";//切换账号 1切换，默认不切换
    public static String changePassword = "";//修改密码
    public static String immediatlyShowCenter = "0";//是否立即打开个人中心，默认不打开
    /**
     * GarmeVikShowCenter.setOpenStatus stores the page's value here, and
     * GarmeVikShowCenter.showCenter reloads the float URL whenever it is 0.
     */
    public static int isShowCenter; //1表示显示个人中心，0表示没有 2 需要登陆
    public static int showBeforeLogin; //1游戏显示登陆前公告
    public static int isShowIDcard; //1显示实名认证
    public static int isShowBindPhone; //1显示绑定按钮
    public static int isForceIdcard;
    public static int showCheckIdcard; //1表示显示进入游戏前实名认证，0表示没有
    public static String realVerifyTips; //实名认证弹框提示


    public static String[] titles;
    public static String[] announcements;
    public static boolean hasShowAnnouncement = false;

    public static String currentToken;
    public static String currentUserId;
    /**
     * Set true when the center dialog is shown and false when a touch lands outside it.
     */
    public static boolean isDialogShow = false;
    /**
     * Set true when the center page opens the image chooser and cleared by an outside touch on
     * that dialog.
     */
    public static boolean isWebLaodImg = false;
    /**
     * The first time the center closes back to the floating view, sendMsgToHidePop is sent and
     * this flag is cleared, so that happens once per process unless something sets it again.
     */
    public static boolean isFirstLogin = true;
    public static boolean isFirstOpen = true;
    public static boolean isRegistOrGuest = false;
    public static boolean isNeedSaveData = false;
    public static String currentPassword;
    public static String currentAccont;
    public static String currentIDCardName;
    public static String currentIDCardNumber;
    public static String currentPhoneNumber;
    public static String accesstoken;

    public static String sGamePlayId;
    public static String sCurrentPage;
    public static String sLastToken;
    public static String sLastPhoneNumber;
    public static String sLastLoginAccount;
    public static String sLastLoginPwd;
    public static boolean isInitSuccess = false;
    public static boolean isLogined = false;
    public static boolean isCanUsePhoneLogin = false;
    public static boolean isHideFloatThisTime = false;
    public static boolean isPhoneLoginSuccess = false;

}
