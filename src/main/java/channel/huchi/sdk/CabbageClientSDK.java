/*
 * Thin channel facade with no state of its own beyond its single instance: every call goes
 * straight to the GarmeVikPlatform singleton. The game hands over its activity through init, calls
 * login and pay, and forwards its lifecycle and activity-result callbacks here.
 * getChannelOrderData reads GarmeVikSDKBean's current user and package fields at the moment it is
 * called.
 */
package channel.huchi.sdk;

import android.app.Activity;
import android.content.Intent;

import garmevik.jedigames.platform.GarmeVikCallback;
import garmevik.jedigames.platform.GarmeVikPayCallback;
import garmevik.jedigames.platform.GarmeVikPlatform;
import garmevik.jedigames.platform.GarmeVikSDKBean;
import garmevik.jedigames.platform.HuChipayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel adapter: passes the Cabbage SDK's calls on to GarmeVikPlatform.
 */
public class CabbageClientSDK {
    /**
     * volatile makes the fully built instance visible to other threads once getInstance publishes
     * it.
     */
    private static volatile CabbageClientSDK sInst = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two racing threads from each creating one.
     */
    public static CabbageClientSDK getInstance() {
        if (sInst == null) {
            synchronized (CabbageClientSDK.class) {
                if (sInst == null) {
                    sInst = new CabbageClientSDK();
                }
            }
        }
        return sInst;
    }

    public void init(Activity activity) {
        GarmeVikPlatform.getInstance().init(activity);
    }

    public void login(GarmeVikCallback callback) {
        GarmeVikPlatform.getInstance().doLogin(callback);
    }

    public void logout() {
        GarmeVikPlatform.getInstance().doLogout();
    }

    public void pay(HuChipayInfo payInfo, GarmeVikPayCallback callback) {
        GarmeVikPlatform.getInstance().doPay(payInfo, callback);
    }

    public void onResume() {
        GarmeVikPlatform.getInstance().onResume();
    }

    public void onPause() {
        GarmeVikPlatform.getInstance().onPause();
    }

    public void onDestroy() {
        GarmeVikPlatform.getInstance().onDestory();
    }

    /**
     * Passed through unchanged, with the same request code, result code and intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GarmeVikPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The channel's order data for the Cabbage pay order: {"sdk_info":{"user_id":..,"package_id":..}},
     * the channel's current user and package.
     */
    public String getChannelOrderData() {
        JSONObject orderData = new JSONObject();
        try {
            JSONObject sdkInfo = new JSONObject();
            // Android's JSONObject.put drops the key when the value is null, so a field that is
            // still null leaves its key out instead of writing null.
            sdkInfo.put("user_id", GarmeVikSDKBean.currentUserId);
            sdkInfo.put("package_id", GarmeVikSDKBean.packageId);
            orderData.put("sdk_info", sdkInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderData.toString();
    }
}
