/*
 * Launch activity that decides, once the splash ends, whether a privacy dialog must appear before
 * the game's first activity opens. onSplashFinish stores this activity in a static context, reads
 * the target class name from its own meta-data and starts the privacy data request. showPrivacy
 * and jumpToActivity use those statics, so they only work after onSplashFinish has run.
 * jumpToActivity records consent, launches the target by class name and finishes this activity.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import jedi.cabbagesdk.module.http.CbaageStartUp;
import jedi.cabbagesdk.module.proxy.SplashActivity;
import jedi.cabbagesdk.module.util.CabbageUtil;

/**跳转中转Activity**/

public class IntentToAvtivity extends SplashActivity {
    /**
     * Class name of the game's first activity, taken from GAME_FIRST_ACTIVITY; it holds the text
     * "null" if that key is missing.
     */
    private static String jumpActivity;
    private static Context mContext;

    /**
     * volatile together with the double check in getsInst means at most one instance is built,
     * even under concurrent calls.
     */
    private static volatile IntentToAvtivity sInst = null;

    public static IntentToAvtivity getsInst() {
        if (sInst == null) {
            synchronized (IntentToAvtivity.class) {
                if (sInst == null) {
                    // Built directly rather than by the system, so it has no window of its own;
                    // its showPrivacy works through the static mContext.
                    sInst = new IntentToAvtivity();
                }
            }
        }
        return sInst;
    }

    @Override
    public void onSplashFinish() {          //获取第一个游戏页面的上下文与名称,调取接口
        try {
            // Stored statically so the dialogs and jumpToActivity, including calls made on the
            // getsInst instance, reach the real running activity.
            mContext = this;
            Context context = getApplicationContext();
            PackageManager packageMgr = context.getPackageManager();
            ComponentName componentName = getComponentName();
            ActivityInfo activityInfo = packageMgr.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            Bundle data = activityInfo.metaData;
            jumpActivity = String.valueOf(data.get("GAME_FIRST_ACTIVITY"));
            Log.d("xcc", "jumpActivity====>>>>>" + jumpActivity);

            CbaageStartUp.getInstance().getPrivacyData();


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }




    /**
     * A remote switch of "1" shows the dialog on every launch, whatever was agreed before.
     * Otherwise the dialog appears unless the stored agree state or the manifest IS_SHOW_PRIVACY
     * flag is "0"; for example, a stored "0" goes straight to the game.
     */
    public void showPrivacy() {
        //根据开关与本地同意状态判断是否弹出隐私协议
        if (CabbageSDKAPP.isPrivacyOn.equals("1")) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("xcc", "showPrivacy");
                    CabbagePrivacyDialog dialog = new CabbagePrivacyDialog(mContext);
                    dialog.show();
                }
            });

        } else {
            if (!CabbageUtil.checkIsAgreePrivacy(mContext).equals("0") && !CabbageSDKAPP.isShowPrivacy.equals("0")) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("xcc", "showPrivacy");
                        CabbagePrivacyDialog dialog = new CabbagePrivacyDialog(mContext);
                        dialog.show();
                    }
                });

            } else {
                jumpToActivity();
            }
        }
    }

    public static void jumpToActivity() {

        // Consent is saved before launching, so the path that skipped the dialog writes the agreed
        // state as well.
        CabbageUtil.setIsAgreePrivacy(mContext);
        Intent intent = new Intent();
        // setClassName targets a class in this app's package by its stored name; once the target
        // starts, this launcher is finished so it leaves the back stack.
        intent.setClassName(mContext, jumpActivity);
        mContext.startActivity(intent);
        Log.d("xcc", "IntentToActivity finish");
        ((Activity) mContext).finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are applied after super.onCreate, once the window exists; they hide
        // the status bar and lay content out as if it were absent.
        super.onCreate(savedInstanceState);
        // 全屏显示，隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
