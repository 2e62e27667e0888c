package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends SDK API calls through OkHttp and hands the raw JSON body to a GarmeVikRequestCallback.
 */
public class GarmeVikHttpRequest {

    /**
     * Only one activity is held at a time; each doPost replaces it. Each request hands its own
     * callback to its response handler, so replies to requests in flight together are not mixed.
     */
    private static GarmeVikRequestCallback garmeVikRequestCallback;
    private static Activity mActivity;
    private static Dialog sDialog;
    private static String sUserAgent;

    /**
     * 请求方法（以GET方式发送）
     *
     * @param activity
     * @param url
     * @param garmeVikRequestCallback
     */
    public static void doPost(Activity activity, final String url, String params, GarmeVikRequestCallback garmeVikRequestCallback) {

        // Despite the name, params are appended to the URL as a query string and sent as a GET.
        GarmeVikHttpRequest.garmeVikRequestCallback = garmeVikRequestCallback;
        mActivity = activity;

        //加载动画显示
        if (!url.equals(GarmeVikPlatformConst.URL_ANNOUNCEMENT) && !url.equals("https://sdk-server.sample-games.example/api/user/first_up")
                && !url.equals(GarmeVikPlatformConst.URL_CREATE_ORDER))
            GarmeVikUtil.showHttpLoading(mActivity);

        // params must already be key=value pairs. Only the "?" is added here.
        okhttpGet(url + "?" + params, garmeVikRequestCallback);
    }

    private static void okhttpGet(final String url, final GarmeVikRequestCallback garmeVikRequestCallback) {

        // 只记录不含参数的地址
        int queryStart = url.indexOf('?');
        // Only the part before '?' is logged, so signed fields such as password, token and sign
        // stay out of logcat.
        // The requests that show no loading are matched on this address too.
        final String path = queryStart >= 0 ? url.substring(0, queryStart) : url;
        Log.d("garmevik request", "okhttp_url =" + path);
        final Request request = new Request.Builder()
                .url(url)
                .get()//默认就是GET请求，可以不写
                .build();

        // A new client is built for every request.
        Call call = new OkHttpClient().newCall(request);
        // OkHttp runs these callbacks on a background thread, not the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("garmevik request", "okhttp_onFailure =" + e.getMessage());

                if (!path.equals(GarmeVikPlatformConst.URL_ANNOUNCEMENT) && !path.equals("https://sdk-server.sample-games.example/api/user/first_up")
                        && !path.equals(GarmeVikPlatformConst.URL_CREATE_ORDER))
                    GarmeVikUtil.hideHttpLoading(mActivity);
                garmeVikRequestCallback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so result is kept for the checks and the
                // callback.
                String result = response.body().string(); //返回结果
                // Only where the reply came from is logged: the reply carries the user's token,
                // phone and ID number.
                Log.d("garmevik request", "okhttp_result from " + path);
                try {
                    if (!path.equals(GarmeVikPlatformConst.URL_ANNOUNCEMENT) && !path.equals("https://sdk-server.sample-games.example/api/user/first_up")
                            && !path.equals(GarmeVikPlatformConst.URL_CREATE_ORDER))
                        GarmeVikUtil.hideHttpLoading(mActivity);
                    // These reads only check the shape of the reply. If code, msg or data is
                    // missing or has the wrong type, the JSONException goes to onError.
                    new JSONObject(result).getInt("code");
                    new JSONObject(result).getString("msg");
                    new JSONObject(result).getString("data");
                    new JSONObject();
                    garmeVikRequestCallback.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    garmeVikRequestCallback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Https 域名校验
     */
    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Delegates to the platform's default hostname check.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Https 证书校验
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, getTrustManager(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Checked setup errors surface as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private static TrustManager[] getTrustManager() throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        return trustManagerFactory.getTrustManagers();
    }
}
