/*
 * Runs the platform SDK by hand. onCreate turns on debug mode, initialises GarmeVikPlatform with
 * this activity and wires a start button and a logout button. A login stores the returned user id
 * and makes the start button unclickable until logout makes it clickable again; doPay sends that
 * id along with an amount typed by the user. Resume, pause, destroy and activity results are
 * forwarded to the same platform singleton after the superclass call.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that runs login, logout and pay through GarmeVikPlatform, using fixed role and server
 * values.
 */
public class GarmeVikStartActivity extends Activity {

    private EditText etAmount;
    private Button btnStart;
    private Button btnLogout;
    /**
     * Written by the login callback alongside user_id; doPay reads user_id, not this field.
     */
    private static String userid;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Built only for the debug log on the next line; nothing else reads it.
        String filePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS)
                + File.separator + "XHDEBUG";
        Log.d("xcc","filePath====" + filePath);
        try {
            // Android's JSONObject.getString turns the number 100 into the string "100", so no
            // JSONException is thrown and setDebug(true) runs.
            JSONObject jsonObject = new JSONObject("{\"a\":100,\"b\":\"100\"}");
            jsonObject.getString("a");
            GarmeVikPlatform.setDebug(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initialisation comes before the layout is set and before the task-root check, so an
        // instance that finishes below has still initialised the platform.
        GarmeVikPlatform.getInstance().init(this);

        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_start"));

        btnStart = (Button) GarmeVikResourcesManager.getViewTypeId(this, "btnStart");
        btnLogout = (Button) GarmeVikResourcesManager.getViewTypeId(this, "btnLogout");
        etAmount = (EditText) GarmeVikResourcesManager.getViewTypeId(this, "etAmount");

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarmeVikPlatform.getInstance().doLogout();
                // Logout makes the start button clickable again, undoing what the login callback
                // sets.
                btnStart.setClickable(true);
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // An instance that is not the task root finishes at once; its click listeners are already
        // set, but the action callback below is never registered.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        GarmeVikPlatform.getInstance().setActionCallback(new GarmeVikActionCallback() {
            @Override
            public void callback(String userId, int code, String message, long timeStampMillis) {
                Log.d("garmevik", "action_code=" + code);
            }
        });

    }

    public void doGuestLogin(View view) {
    }

    public void doVerify(View view) {

    }

    public void doPay(View view) {
        HuChipayInfo payinfo = new HuChipayInfo();
        String chargeAmountStr = etAmount.getText().toString();
        // Empty input, and input that is no number, is rejected. For example, "12.5" gives amount
        // 12.5.
        if (TextUtils.isEmpty(chargeAmountStr)) {
            Toast.makeText(GarmeVikStartActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        float amount;
        try {
            amount = Float.parseFloat(chargeAmountStr);
        } catch (NumberFormatException e) {
            Toast.makeText(GarmeVikStartActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        payinfo.amount = amount;
        // Each call to getPayOrderNum reads the clock again, so the trade number and goods id are
        // both the current time in milliseconds and can differ by one if the clock ticks between
        // the two calls.
        payinfo.game_trade_no = getPayOrderNum();
        payinfo.goods_id = getPayOrderNum();
        payinfo.role_id = "23242432";
        payinfo.goods_name = "ssss";
        payinfo.role_level = 12;
        payinfo.role_name = "test";
        payinfo.server_id = "342";
        payinfo.server_name = "test";
        // Stays null until doLogin's callback has run in this instance.
        payinfo.user_id = user_id;

        GarmeVikPlatform.getInstance().doPay(payinfo, new GarmeVikPayCallback() {
            @Override
            public void callback(int code, String msg) {
                Log.d("XCC", "code = " + code);
            }
        });
    }

    public void doLogin() {
        GarmeVikPlatform.getInstance().doLogin(new GarmeVikCallback() {
            @Override
            public void callback(int code, String userId, String token, String nickName, String headUrl, String time, String sign, String isIdcard, int isReg) {
                // Stores the id both in the static field and in the instance, logs the values a
                // game would use, and then makes the start button unclickable so the login flow
                // cannot be started again until logout.
                userid = userId;
                //cp 需要用到的的参数
                GarmeVikPlatformLogger.doLogger("cp_get_data:code =" + code + ";userId=" + userId + ";nickname=" + nickName + ";headurl="
                        + headUrl + ";time=" + time + ";sign=" + sign + ";isReg=" + isReg);
                GarmeVikUtil.showToast(GarmeVikStartActivity.this, "登录成功，点击进入游戏!");
                user_id = userId;
                btnStart.setClickable(false);
            }
        });

    }


    /**
     * With no call to super, the back key neither finishes nor leaves this activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("XCC", "onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("XCC", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("XCC", "onResume");
        GarmeVikPlatform.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XCC", "onPause");
        GarmeVikPlatform.getInstance().onPause();
    }

    private String getPayOrderNum() {
        // Milliseconds since the epoch as a decimal string, currently thirteen digits long.
        return String.valueOf(new Date().getTime());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("XCC", "onDestroy");
        // The platform's teardown runs after the superclass teardown.
        GarmeVikPlatform.getInstance().onDestory();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded to the platform unfiltered.
        GarmeVikPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
