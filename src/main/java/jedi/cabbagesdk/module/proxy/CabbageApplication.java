/*
 * Application subclass that, when the process starts, wires up optional SDK modules and loads
 * channel settings into static fields of CabbageSDKAPP. onCreate first reaches two modules by
 * reflection. Each call sits in its own try block, so a missing class or a failed call in one does
 * not stop the other. It then copies manifest meta-data values into CabbageSDKAPP as strings, for
 * the privacy dialogs and the launcher to read later. attachBaseContext installs MultiDex before
 * any of this runs, and the process-name and shared-preference helpers stand apart from that flow.
 */
package jedi.cabbagesdk.module.proxy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.lang.reflect.Method;

import garmevik.jedigames.platform.GarmeVikApplication;

/**
 * 代理Application
 */
public class CabbageApplication extends GarmeVikApplication {


    @Override
    public void onCreate() {
        super.onCreate();

        //通过反射调用广告SDK模块的onApplication方法
        try {
            // Class.forName throws when the module is not packaged, and newInstance needs an
            // accessible no-argument constructor; either failure lands in the catch, so the host
            // carries on without that module.
            Class<?> clzss = Class.forName("cabbage.ad.module.CabbageADModule");
            Object obj = clzss.newInstance();
            // getDeclaredMethod finds only a method declared on that exact class with a single
            // Context parameter; an inherited method or a different signature is not found and
            // lands in the catch.
            Method method = clzss.getDeclaredMethod("onApplication", Context.class);
            method.invoke(obj, getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
        //通过反射调用投放SDK模块的onApplicationCreat方法
        try {
            // Same pattern as the block above, run second, so the ad module's hook always gets the
            // context before this one does.
            Class<?> clzss = Class.forName("toufang.sdk.module.TouFangModule");
            Object obj = clzss.newInstance();
            Method method = clzss.getDeclaredMethod("onApplicationCreat", Context.class);
            method.invoke(obj, getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
        //从meta-data读取渠道标识、渠道ID与游戏ID
        try {
            Context context = getApplicationContext();
            PackageManager packageMgr = context.getPackageManager();
            ApplicationInfo app = packageMgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = app.metaData;
            // String.valueOf on a missing key gives the text "null" rather than null, so later
            // equals calls on these fields do not throw; a missing channel name simply fails to
            // match any real channel.
            CabbageSDKAPP.thirdChannelFlag = String.valueOf(data.get("THIRD_CHANNEL_NAME"));
            CabbageSDKAPP.isShowPrivacy = String.valueOf(data.get("IS_SHOW_PRIVACY"));
            CabbageSDKAPP.isShowPermission = String.valueOf(data.get("IS_SHOW_PERMISSION"));
            CabbageSDKAPP.thirdChannelID = String.valueOf(data.get("THIRD_CHANNEL_APP_ID"));
            CabbageSDKAPP.thirdChannelFlag = String.valueOf(data.get("THIRD_CHANNEL_NAME"));
            CabbageSDKAPP.gameID = String.valueOf(data.get("CABBAGE_GAME_ID"));
            CabbageSDKAPP.appKey = String.valueOf(data.get("CABBAGE_APP_KEY"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when this process's name equals the package name, i.e. the default process; if no
     * running entry matches the pid, the name stays empty and the result is false.
     */
    public boolean isMainProcess() {
        return getApplicationContext().getPackageName().equals(getCurrentProcessName());
    }

    private String getCurrentProcessName() {
        int pid = Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager)
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the entry whose pid equals this process's pid; if
        // several matched, the last one would win.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        Log.d("XCC", "processName =" + processName);
        return processName;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must come after super.attachBaseContext, since it needs the base
        // context, and before onCreate loads classes from secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }



    /**
     * Returns the stored string, or "-1" when the key has never been written to the named
     * preference file.
     */
    private String getState(String spname, String key) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(spname, MODE_PRIVATE);
        return sp.getString(key, "-1");
    }

    private void savaState(String spname, String key, String value) {
        // commit writes synchronously and blocks until the value is saved, unlike apply.
        getApplicationContext().getSharedPreferences(spname, MODE_PRIVATE).edit().putString(key, value).commit();
    }

}
