/*
 * Shows the SDK's personal center as a dialog holding a WebView that loads
 * mUserInfo.getFloatUrl(), and hides the floating view while it is open. The page drives the
 * dialog through the JavaScript bridge named Garmevik: it can report whether the center is open,
 * reload or open links, and close the dialog while hiding or restoring the floating view.
 * MyWebViewClient sends non-web links to other apps and loads the WeChat pay page with a Referer
 * header. MyWebChromeClient opens an image chooser whose result must be forwarded back through
 * onActivityResult. State shared with the rest of the SDK lives in GarmeVikSDKBean flags such as
 * isDialogShow, isShowCenter and isFirstLogin.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class GarmeVikShowCenter extends Dialog {
    private Context context;
    private WebView webView;
    /**
     * Becomes "wx" once a tenpay page is requested and is never reset in this class, so every
     * later failing app link is reported as a missing WeChat.
     */
    private String payMethod = "";
    /**
     * True from the Referer load of a tenpay page until the next page finishes loading; meanwhile
     * any further tenpay navigation is swallowed without loading.
     */
    private boolean isRefererLoaded;
    private String payUrl;
    private boolean isPayState = false;//是否处于支付接口调用阶段
    /**
     * Sent as the Referer header when the WeChat pay page is loaded.
     */
    private String realm = "http://sdk.server.platform.example";

    public GarmeVikShowCenter(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_dialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The web view is created here, on the first show(), so no method that touches webView
        // works before the dialog has been shown once.
        init();
    }


    public void init() {
        View view = LayoutInflater.from(context).inflate(GarmeVikRESFinder.getId(context, "layout", "garmevik_dialog"), null);
        setContentView(view);
        webView = view.findViewById(GarmeVikRESFinder.getId(context, "id", "garmevik_dialog_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false); //不支持缩放
        webView.setHorizontalScrollBarEnabled(false); //滚动条水平不显示
        webView.setVerticalScrollBarEnabled(false); //滚动条垂直不显示
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes this dialog to page scripts as the object Garmevik; only methods marked
        // @JavascriptInterface are reachable through it.
        webView.addJavascriptInterface(this, "Garmevik");
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        Log.d("XCC","showCenter =" + GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
        webView.loadUrl(GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());

        Window window = getWindow();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = windowManager.getDefaultDisplay();
        // Portrait gives a full-width sheet at the bottom, two thirds of the display high: 1080 by
        // 2400 becomes 1080 by 1600. Landscape gives the left half at full height minus the status
        // bar: 2400 by 1080 with a 63 pixel bar becomes 1200 by 1017.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setGravity(Gravity.BOTTOM);
            params.width = d.getWidth();
            params.height = d.getHeight() * 2 / 3;
        } else {
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            params.width = (int) (d.getWidth() * 0.5);
            params.height = d.getHeight() - getBarHeight();
        }
        window.setAttributes(params);
    }

    /**
     * Returns the status bar height in pixels from the platform dimension status_bar_height, or -1
     * when that resource is missing, which makes the landscape height one pixel taller than the
     * display.
     */
    private int getBarHeight() {
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @JavascriptInterface
    public void onBack(int cnt, String params) {

    }

    /**
     * Lets the page ask which screen hosts it; this dialog always answers "float".
     */
    @JavascriptInterface
    public String page() {
        return "float";
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Every path returns true, so the WebView never navigates on its own: web links are loaded
         * explicitly and anything else goes to an outside app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                // Schemes other than http and https are handed to whichever app handles
                // ACTION_VIEW. If none starts, a pending WeChat payment is reported to the game
                // with code 1 and the user is asked to install WeChat.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    if ("wx".equals(payMethod)) {
                        GarmeVikPlatform.getInstance().doCpPayCallback(1, "用户未安装微信");
                        GarmeVikUtil.showToast(context, "请您安装微信后使用微信支付");
                    }
                    return true;
                }
            } else {
                if (url.startsWith("https://wx.tenpay.com/")) {
                    payMethod = "wx";
                    if (!isRefererLoaded) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", GarmeVikShowCenter.this.realm);
                        view.loadUrl(url, extraHeaders);
                        isRefererLoaded = true;
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The pay page has loaded with its Referer: the next WeChat payment loads its own.
            isRefererLoaded = false;
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            mUploadMessage = valueCallback;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            mUploadMessage = valueCallback;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                                    String capture) {
            mUploadMessage = valueCallback;
            openImageChooserActivity();
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app will answer filePathCallback itself,
            // which onActivityResultAboveL does.
            mUploadCallbackAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }
    }

    /**
     * At most one of these pending callbacks is answered per chooser result, and each is cleared
     * after use.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Flags to the SDK that an image pick is in progress; an outside touch on the dialog
        // clears it.
        GarmeVikSDKBean.isWebLaodImg = true;
        ((Activity) context).startActivityForResult(Intent.createChooser(i, "Image Chooser"), 88888);
    }

    /**
     * A Dialog receives no activity results by itself, so the host Activity must forward its
     * onActivityResult here, with request code 88888, for the pending upload to be answered.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 88888) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // A cancelled pick or missing data yields null, which still answers the callback so
            // the page's file input can be used again.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != 88888 || mUploadCallbackAboveL == null) {
            return;
        }
        // Multiple picks arrive as clip data, one URI each. A data string, when present, replaces
        // that list with its single URI, so picking three images with a data string also set
        // yields one result.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * A touch more than the window slop outside the dialog marks it hidden, clears the image-pick
     * flag and brings back the floating view, and then the event goes on to the normal Dialog
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOutOfBounds(getContext(), event)) {
            GarmeVikSDKBean.isDialogShow = false;
            GarmeVikSDKBean.isWebLaodImg = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GarmeVikFloatView.getInstance(context).display();
                    if (GarmeVikSDKBean.isFirstLogin){
                        GarmeVikFloatView.getInstance(context).sendMsgToHidePop();
                        GarmeVikSDKBean.isFirstLogin = false;
                    }
                }
            });
        }
        return super.onTouchEvent(event);
    }


    /**
     * Coordinates are relative to the dialog window: with a slop of 16 and a decor width of 540,
     * an x of 550 still counts as inside and an x of 560 as outside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * show() must come first because the first call builds webView through onCreate; the page is
     * reloaded only when it last reported status 0 through setOpenStatus.
     */
    public void showCenter() {
        this.show();
        GarmeVikFloatView.getInstance(context).hide();
        GarmeVikSDKBean.isDialogShow = true;
        if(GarmeVikSDKBean.isShowCenter == 0){
            Log.d("XCC","showCenter_2 =" + GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
            webView.loadUrl(GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
        }
    }

    /**
     * With back ignored, the dialog is closed by the page's bridge calls or by outside touches.
     */
    @Override
    public void onBackPressed() {
        // back key is ignored
    }


    /**
     * Status 0 also wipes all WebView cookies and the cache, detaches both clients and turns
     * JavaScript off, all on the UI thread.
     */
    @JavascriptInterface
    public void setOpenStatus(int isOpen) {
        GarmeVikSDKBean.isShowCenter = isOpen;
        if(isOpen == 0){ //如果为0，则清除缓存
            // Bridge calls come on a background thread; the web view is used on the UI thread.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CookieSyncManager.createInstance(context); //创建cookie管理cookie，同步管理
                    CookieManager.getInstance().removeAllCookie(); //清除cookie
                    CookieSyncManager.getInstance().sync();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.getSettings().setJavaScriptEnabled(false); //设置webview是否可以加载js
                    webView.clearCache(true);
                }
            });
        }
    }

    /**
     * Type 0 with an empty or null url reloads the float page, and type 1 with a non-empty url
     * opens it in an outside app. Any other pair, such as type 0 with a url, does nothing.
     */
    @JavascriptInterface
    public void openUrl(int type, String url) {
        if (type == 0 && (url == null || url.equals(""))){
            Log.d("XCC","showCenter_3 =" + GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
                }
            });
        } else {
            if (type == 1 && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Closes the center while keeping the floating view hidden, and records that in
     * isHideFloatThisTime for the rest of the SDK.
     */
    @JavascriptInterface
    public void hideFloat() {
        Log.d("GQ","hideFloat");
        GarmeVikSDKBean.isHideFloatThisTime = true;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikFloatView.getInstance(context).hide();
            }
        });
        this.dismiss();
    }

    /**
     * Closes the center and restores the floating view, sending the one-time sendMsgToHidePop on
     * the first close just as the outside-touch path does.
     */
    @JavascriptInterface
    public void hidePage() {
        Log.d("GQ","hidePage");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikFloatView.getInstance(context).display();
                if (GarmeVikSDKBean.isFirstLogin){
                    GarmeVikFloatView.getInstance(context).sendMsgToHidePop();
                    GarmeVikSDKBean.isFirstLogin = false;
                }
            }
        });
        this.dismiss();
    }
}
