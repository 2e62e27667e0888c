package jedi.cabbagesdk.module.http;

import android.os.Looper;
import android.util.Log;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.io.IOException;

import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.view.IntentToAvtivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CbaageStartUp {
    private static volatile CbaageStartUp sInst = null;

    public static CbaageStartUp getInstance() {
        if (sInst == null) {
            synchronized (CbaageStartUp.class) {
                if (sInst == null) {
                    sInst = new CbaageStartUp();
                }
            }
        }
        return sInst;
    }

    public void getPrivacyData() {
        // Reuses the first-activation parameters, so the start-up request carries a fresh time and
        // sign.
        String url = CabbageConf.CABBAGE_START_UP + "?" + CabbageClientParams.firstActivation();
        okhttpGet(url);
    }


    private void okhttpGet(String url) {
        CabbageLog.debug("xcc", "okhttp_url =" + url);
        OkHttpClient okhttp = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = okhttp.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // This runs on an OkHttp worker thread. A Looper is prepared so that showPrivacy
                // can run code that needs one. The looper is told to quit once the messages
                // posted so far have run, so loop() returns and this worker thread is let go.
                Looper.prepare();
                // The privacy screen is shown even when the request fails.
                IntentToAvtivity.getsInst().showPrivacy();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                CabbageLog.debug("xcc", "okhttp_result =" + result);
                try {
                    Looper.prepare();
                    int code = new JSONObject(result).getInt("code");
                    String data = new JSONObject(result).getString("data");
                    // On a non-zero code isPrivacyOn keeps its earlier value, and showPrivacy
                    // still runs.
                    if (code == 0) {
                        CabbageSDKAPP.isPrivacyOn = new JSONObject(data).getString("is_policy_show");
                    }
                    IntentToAvtivity.getsInst().showPrivacy();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is no JSON, or lacks code or data, still shows the privacy
                    // screen, as a failed request does.
                    IntentToAvtivity.getsInst().showPrivacy();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        });
    }
}
