/*
 * Holds the SDK's shared settings as static fields: switches for logging, the server endpoint
 * URLs, the version string sent with requests, cache key names, the log tag and path, and an HTTP
 * timeout.
 */
package jedi.cabbagesdk.module.conf;

import android.util.Log;

public class CabbageConf {

    public static boolean showLog = true; //是否显示log
    public static boolean writeLogFile = false; //是否输出log文件
    /**
     * Every endpoint below is test_host plus a path. Because all of them are static final String
     * constants, they are compile-time constants, so code that uses them must be rebuilt after
     * this value changes.
     */
    public static final String test_host = "https://sdk-server.example"; //参数配置服务器
    public static final String CABBAGE_CHANNEL_CERTIFICATION = test_host + "/api/game/need_idcard";    //渠道认证
    public static final String CABBAGE_SDK_FIRST = test_host + "/api/user/first_up";    //首次登录信息上报
    public static final String CABBAGE_SDK_LOGIN = test_host + "/api/user/login";               //sdk登录
    public static final String CABBAGE_SDK_PAY = test_host + "/api/pay/create"; //sdk pay
    public static final String CABBAGE_START_UP = test_host + "/api/user/start_up"; //user_start_up
    public static final String CABBAGE_CHANNEL_HUAWEI = test_host + "/api/hw/monitor";  //华为充值回调统一
    public static final String CABBAGE_ORDERS_CALL = test_host + "/api/pay/orders_call_client"; //主动查询掉单-后端返回掉单channel+sdk_info
    public static final String CABBAGE_CLIENT_CALLBACK = test_host + "/api/pay/client_callback";    //主动查询掉单-渠道返回-> sdk_info+支付状态
    public static final String CABBAGE_EVENT_PUSH = test_host + "/api/game/event_push";     //用户行为数据上报
    public static final String CABBAGE_HEART_REPORT = test_host + "/api/user/heart";    //在线状态保持
    public static final String CABBAGE_REPORT_ERROR = test_host + "/api/log/error";    //上报日志
    /**
     * CabbageClientParams.getExtraParams sends this as sdk_version, so it is part of every request
     * string and of each signature computed from it.
     */
    public static final String SDK_VERSION = "2.6.1";   //sdk版本号


    public static final String PREFERCENT_FILE_NAME = "CABBAGE_CACHE_FILE"; //cabbage 配置文件名
    public static final String LOGIN_TOKEN = "CABBAGE_LOGIN_TOKEN"; //token值


    //Log
    public static String LOG_TAG = "JEDI_XCC";
    public static String LOG_PATH = "/CABBAGE_SDK/log/";

    /**
     * Log.INFO is Android's level 4. Unlike the URLs, this field and the ones around it are not
     * final, so they can be changed at run time.
     */
    public static int LOG_LEVEL = Log.INFO;

    //请求超时时间
    public static int MAX_HTTP_CONNECTION_TIME = 60 * 1000;
    public static int requestGet = 1; //1代表get
}
