/*
 * Sends GET requests with OkHttp and turns each JSON reply into a result for a CabbageSDKCallback.
 * sendGet appends the query string to the URL and enqueues the call, so the callback runs later on
 * an OkHttp worker thread, not on the caller's thread. A reply whose code is 0 is passed on as
 * HTTP_REQUEST_SUCCESS with code, msg and data. A non-zero code is passed on as the failure status
 * with the server's code and msg, and a network failure or an unreadable reply with code -100 and
 * the error message.
 */
package jedi.cabbagesdk.module.http;

import android.util.Log;

import java.io.IOException;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.util.CabbageLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CabbageHttp {
    /**
     * Replaced on every sendGet; each request hands its own callback to its response handler, so
     * replies to requests in flight together are not mixed.
     */
    private static CabbageSDKCallback requestCallback;

    public void sendGet(String url, String params, int connectionTimeOut, CabbageSDKCallback callback) {
        requestCallback = callback;
        // params is appended unchanged after the question mark, so it must already be a query
        // string, such as those CabbageClientParams returns.
        String okhttpUrl = url + "?" + params;
        okhttpGet(okhttpUrl, callback);
    }

    private void okhttpGet(String url, final CabbageSDKCallback requestCallback) {
        CabbageLog.debug("xcc", "okhttp_url =" + url);
        // A new OkHttpClient is built for every request.
        OkHttpClient okhttp = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = okhttp.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("xcc", "okhttp_onFailure =" + e.getMessage());
                try {
                    JSONObject object = new JSONObject();
                    // The code -100 marks a failure with no usable server reply. The status text
                    // keeps its leading space, so callers must compare against it exactly.
                    object.put("code", -100);
                    object.put("msg", e.getMessage());
                    requestCallback.onResult(" HTTP_REQUEST_FAIL", object);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                CabbageLog.debug("xcc", "okhttp_result =" + result);
                try {
                    // The reply must be JSON with code, msg and data. If any of them is missing,
                    // even with a non-zero code, it is reported as a transport failure.
                    int code = new JSONObject(result).getInt("code");
                    String msg = new JSONObject(result).getString("msg");
                    String data = new JSONObject(result).getString("data");
                    JSONObject jsonObject = new JSONObject();
                    // Example: {"code":0,"msg":"ok","data":"x"} gives HTTP_REQUEST_SUCCESS with
                    // data "x". {"code":5,"msg":"no","data":""} gives the failure status with code
                    // 5 and no data key.
                    if (code == 0) {
                        jsonObject.put("code", 0);
                        jsonObject.put("msg", msg);
                        jsonObject.put("data", data);
                        requestCallback.onResult("HTTP_REQUEST_SUCCESS", jsonObject);
                    } else {
                        jsonObject.put("code", code);
                        jsonObject.put("msg", msg);
                        requestCallback.onResult(" HTTP_REQUEST_FAIL", jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e.getMessage(), e));
                }


            }
        });
    }

}
