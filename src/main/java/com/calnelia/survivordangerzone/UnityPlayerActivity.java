/*
 * Hosts a Unity player as the whole content of a title-less activity and ties it to the SDK
 * reached through CabbageSDK.getsInst(). onCreate builds the player and registers one SDK callback
 * that forwards result codes to the Unity object "GameSDK" as "code#json" strings. Lifecycle,
 * intent, permission and configuration callbacks are passed on to the player, the SDK or both.
 * Public methods that call the SDK post their work with runOnUiThread and return at once. The flag
 * mIsFirstAuthorizationSuccess is shared by the callback, GetSdkParam and the exit path.
 */
package com.calnelia.survivordangerzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cc.oogm.MainActivity;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.unity3d.player.UnityPlayer;
import com.youda.notchtools.NotchTools;

import java.util.Arrays;
import java.util.List;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;

import org.json.JSONObject;

import top.niunaijun.pushnews.Newsoogm;

public class UnityPlayerActivity extends Activity {

    private final static String TAG = "aaa";

    protected UnityPlayer mUnityPlayer;

    /**
     * Starts at 0 and becomes 1 once the SDK reports FIRST_AUTHORIZATION_SUCCESS; nothing in this
     * class sets it back. GetSdkParam reports it as "0" or "1". While it is 0, an EXIT_SUCCESS
     * result closes the app instead of being forwarded to Unity.
     */
    private int mIsFirstAuthorizationSuccess = 0;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.Start(this);
        Newsoogm.supoortsystem(this);

        // Window features have to be requested before setContentView adds content, so this call
        // must stay ahead of the player being set as the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The player view fills the activity and takes focus, so key events dispatched to the
        // focused view reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // These permission names are handed to the SDK's onCreate, and the grant results are
        // passed back to it in onRequestPermissionsResult.
        List<String> permissions = Arrays.asList(
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");

        CabbageSDK.getsInst().onCreate(this, permissions, new CabbageSDKCallback() {
            @Override
            public void onResult(String code, JSONObject jsonData) {
                // code is the receiver of equals, so the callback needs a non-null code. For a
                // code ABC with null data, Unity receives "ABC#", and with data it receives "ABC#"
                // followed by the JSON text.
                if (code.equals("FIRST_AUTHORIZATION_SUCCESS")) {
                    Log.i(TAG, "FIRST_AUTHORIZATION_SUCCESS");
                    mIsFirstAuthorizationSuccess = 1;
                    UnityPlayer.UnitySendMessage("GameSDK", "SDKCallback", code + "#" + (jsonData != null ? jsonData.toString() : ""));
                } else if (mIsFirstAuthorizationSuccess == 0 && code.equals("EXIT_SUCCESS")) {
                    // Exit requested before the first authorization succeeded: close the app
                    QuitApp();
                } else {
                    Log.i(TAG, "CabbageSDKCallback" + code + (jsonData != null ? jsonData.toString() : ""));
                    UnityPlayer.UnitySendMessage("GameSDK", "SDKCallback", code + "#" + (jsonData != null ? jsonData.toString() : ""));
                }
            }
        });

        context = UnityPlayerActivity.this;
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls return this newest one rather
        // than the launching intent.
        this.setIntent(intent);
        CabbageSDK.getsInst().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CabbageSDK.getsInst().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CabbageSDK.getsInst().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The player is shut down before super.onDestroy, and the SDK is told last.
        mUnityPlayer.quit();
        super.onDestroy();
        CabbageSDK.getsInst().onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        CabbageSDK.getsInst().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        CabbageSDK.getsInst().onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
        CabbageSDK.getsInst().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the SDK is told here; the player is restarted through onStart, which follows
        // onRestart.
        CabbageSDK.getsInst().onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        CabbageSDK.getsInst().onStop(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL reaches the player. Milder running levels and
        // background levels are ignored here.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        CabbageSDK.getsInst().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. Single down and up events take the
        // normal path through super and can arrive at onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player's return value decides whether the event counts as handled, so Activity's own
        // key handling for this event does not run.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Only posts the login to the UI thread. The method returns before the login runs, so nothing
     * about the result is available when it returns.
     */
    public void Login() {
        Log.i("Activity===", "Login: ==========");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().login();
            }
        });
    }

    public void GreementPrivacy() {
        Log.i("Activity===", "GreementPrivacy: ==========");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().agreementPrivacy();
            }
        });
    }

    /**
     * Maps a key to a string. Device values come from static fields of CabbageSDKAPP, the game and
     * channel ids from manifest meta-data read through AppUtils, and the authorization flag from
     * this activity. Unknown keys give "", and a null key makes the string switch throw
     * NullPointerException. For example, "IsFirstAuthorizationSuccess" returns "1" after the first
     * authorization callback.
     */
    public String GetSdkParam(String param) {
        String paramValue;
        switch (param) {
            case "imei":
                paramValue = CabbageSDKAPP.imei;
                break;
            case "device_num":
                paramValue = CabbageSDKAPP.device_num;
                break;
            case "device_os":
                paramValue = CabbageSDKAPP.device_os;
                break;
            case "device_system":
                paramValue = CabbageSDKAPP.device_system;
                break;
            case "device_factory":
                paramValue = CabbageSDKAPP.device_factory;
                break;
            case "device_screen":
                paramValue = CabbageSDKAPP.device_screen;
                break;
            case "net_work":
                paramValue = CabbageSDKAPP.net_work;
                break;
            case "gameID":
                paramValue = GetGameId();
                break;
            case "thirdChannelID":
                paramValue = GetThirdChanellId();
                break;
            case "thirdChannelFlag":
                paramValue = GetThirdChannelFlag();
                break;
            case "packageId":
                paramValue = CabbageSDKAPP.packageId;
                break;
            case "packageName":
                paramValue = CabbageSDKAPP.packageName;
                break;
            case "android_id":
                paramValue = CabbageSDKAPP.androidID;
                break;
            case "oaid":
                paramValue = CabbageSDKAPP.oaid;
                break;
            case "IsFirstAuthorizationSuccess":
                // Concatenating with "" turns the int into "0" or "1".
                paramValue = "" + mIsFirstAuthorizationSuccess;

                break;
            default:
                paramValue = "";
                break;
        }

        return paramValue;
    }

    private String GetThirdChanellId() {
        return AppUtils.getMetaData(UnityPlayerActivity.this, "THIRD_CHANNEL_APP_ID");
    }

    private String GetThirdChannelFlag() {
        return AppUtils.getMetaData(UnityPlayerActivity.this, "THIRD_CHANNEL_NAME");
    }

    private String GetGameId() {
        return AppUtils.getMetaData(UnityPlayerActivity.this, "CABBAGE_GAME_ID");
    }

    /**
     * This returns the same field as GetSdkParam("packageId"), but also logs it.
     */
    public String GetPackageId() {
        Log.i("======", "GetPackageId: ====CabbageSDKAPP.packageId==" + CabbageSDKAPP.packageId);
        return CabbageSDKAPP.packageId;
    }

    /**
     * This reads CabbageSDKAPP.thirdChannelID, while GetSdkParam("thirdChannelID") reads the
     * THIRD_CHANNEL_APP_ID meta-data, so the two can return different values.
     */
    public String GetChannelId() {
        Log.i("========", "GetChannelId: ===CabbageSDKAPP.thirdChannelID==" + CabbageSDKAPP.thirdChannelID);
        return CabbageSDKAPP.thirdChannelID;
    }

    public void Logout() {
        Log.i("======", "Logout=============");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("======", "Logout=============");
                CabbageSDK.getsInst().logout();
            }
        });
    }

    /**
     * The order fields are packed into a Bundle under snake_case keys, with role_level as the only
     * int. The Bundle is built on the caller's thread, then captured as final by the Runnable that
     * runs pay on the UI thread.
     */
    public void Pay(String channelOpenId,
                    String goodsName,
                    String goodsId,
                    String amount,
                    String gameTradeNo,
                    String serverId,
                    String serverName,
                    String roleUId,
                    String roleName,
                    int roleLevel)
    {
        Log.d("===", " Pay()==openId==" + channelOpenId + "==amount==" + amount);
        final Bundle bundle = new Bundle();
        bundle.putString("channel_openid", channelOpenId);
        bundle.putString("goods_name", goodsName);
        bundle.putString("goods_id", goodsId);
        bundle.putString("amount", amount);
        bundle.putString("game_trade_no", gameTradeNo);
        bundle.putString("server_id", serverId);
        bundle.putString("server_name", serverName);
        bundle.putString("role_id", roleUId);
        bundle.putString("role_name", roleName);
        bundle.putInt("role_level", roleLevel);
        this.runOnUiThread(new Runnable() {
            public void run() {
                CabbageSDK.getsInst().pay(bundle);
            }
        });
    }

    /**
     * On the UI thread, this finishes the activity and then kills the process and calls
     * System.exit. Because finish only schedules destruction, the process can end before onDestroy
     * shuts down the player and the SDK.
     */
    public void QuitApp() {
        Log.d("aaa", "CabbageSDK QuitApp()");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    /**
     * Unlike QuitApp, this only asks the SDK to exit. The process ends here only if the SDK then
     * reports EXIT_SUCCESS before the first authorization, which routes to QuitApp.
     */
    public void ExitApp() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().exitApp();
            }
        });

    }

    /**
     * language and agreed are captured by the Runnable and passed to the SDK unchanged on the UI
     * thread.
     */
    public void Authorize(String language, boolean agreed) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageSDK.getsInst().Authorize(language, agreed);
            }
        });
    }

    /**
     * Returns "enabled#left#top#right#bottom". Without a notch this is "false#0#0#0#0". With a
     * safe area of Rect(0, 80, 1080, 2340) it is "true#0#80#1080#2340".
     */
    public String NotchScreen() {
        boolean notchEnable = NotchTools.getFullScreenTools().isNotchEnable(this);
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (notchEnable) {
            Rect frame = NotchTools.getFullScreenTools().getSafeArea(this);
            left = frame.left;
            top = frame.top;
            right = frame.right;
            bottom = frame.bottom;
        }
        String paramValue = notchEnable + "#" + left + "#" + top + "#" + right + "#" + bottom;
        Log.i(TAG, paramValue);
        return paramValue;
    }

    public void LoadAd(int adId, String adGroupId, int timerType) {

    }

    public void ShowAd() {

    }
}
