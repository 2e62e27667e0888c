/*
 * Global static state of the Cabbage SDK, grouped by who writes it. Every field is public and
 * unsynchronized, so a reader sees whatever the last writer left. Fields without an initializer
 * stay null until their writer runs.
 */
package com.jedi.cabbagesdk.base;

/**
 * Values the Cabbage SDK shares. The manifest fields are filled by CabbageApplication, the device
 * and package fields by CabbageSDK.onCreate, the user fields by the Cabbage login reply.
 */
public class CabbageSDKAPP {
    //manifest meta-data
    public static String appKey;
    public static String gameID;
    public static String thirdChannelID;
    public static String thirdChannelFlag;
    public static String isShowPrivacy;
    public static String isShowPermission;
    //start-up reply: "1" always shows the privacy dialog
    public static String isPrivacyOn = "0";

    //package
    public static String packageName;
    public static String packageId;
    public static String o_package_id;
    public static String signMd5;

    //device
    public static int device_type = 1;
    public static String imei;
    public static String device_num;
    public static String device_os;
    public static String device_system;
    public static String device_factory;
    public static String device_screen;
    public static String androidID;
    public static String net_work;
    public static String uuid;
    public static String mac;
    public static String oaid;
    public static String vaid;
    public static String aaid;

    //user
    public static String jh_userid;
    /**
     * Both stay null until a login reply has been stored, so readers must allow for null.
     */
    public static String accesstoken;
}
