/*
 * Shows a notice page in a WebView, loading the URL from the platform's user info on creation. The
 * page talks back through a JavaScript bridge named FromSDK: openInBrowser hands valid web links
 * to an outside app, and hideWindow closes the screen. Bridge calls and the back key are routed
 * through a Handler that holds the Activity weakly, so hide runs on the main thread. hide notifies
 * the platform through callback2CP when the event type is "login", which onCreate sets by default.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

//公告
public class GarmeVikNotice extends Activity{

	private WebView mWebView;
	private boolean isShow=false;
	
	private static final int HIDE_CODE = 1;	
	private static final int SHOW_CODE = 2;	
	/**
	 * Created together with the Activity, so it binds to the main looper; its weak reference lets
	 * messages arriving after the Activity is gone be dropped.
	 */
	private final Handler mHandler = new MyHandler(this);
	private String url;
	private String eventType;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(GarmeVikRESFinder.getId(this,"layout" ,"garmevik_activity_notice" ));
		
		mWebView = (WebView) findViewById(GarmeVikRESFinder.getId(mContext,"id" ,"garmevik_notice_webview" ));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		

		Log.d("XCC", "getNoticeUrl =" + GarmeVikPlatform.getInstance().mUserInfo.getNoticeUrl());
		mWebView.loadUrl(GarmeVikPlatform.getInstance().mUserInfo.getNoticeUrl());

		// Default event type; hide checks it to decide whether to notify the platform, and setData
		// can change it.
		this.eventType = "login";
		
		mWebView.addJavascriptInterface(new JavaScriptObject(), "FromSDK");
		
	}

	
	
	public boolean isShowing(){
		return this.isShow;
	}
	
	public void hide() {
		this.isShow=false;
		
		// Only the login flow reports back to the platform before closing; other event types just
		// finish.
		if(this.eventType.equals("login")){
			Log.d("cwj","callback2CP_1");
			GarmeVikPlatform.getInstance().callback2CP();
		}
		
		GarmeVikNotice.this.finish();
	}
	
	class JavaScriptObject{
		@JavascriptInterface
		public void openInBrowser(String urlAddress){
			
			// Links that fail the WEB_URL pattern are ignored, as are ones no installed app can
			// open; the resolveActivity check avoids ActivityNotFoundException from startActivity.
			if (isValidWebUrl(urlAddress))
	    	{
				// 将urlString创建为一个Uri对象
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(urlAddress);
				intent.setData(content_url);
				intent.setData(content_url);

	            // 不能确保就一定能从手机中找到可以处理这个intent的activity
	            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
	                mContext.startActivity(intent);
	            }
	    	}
	
		}
		
		@JavascriptInterface
		public void hideWindow(){
			// Bridge methods run on a WebView thread, not the main thread, so the close is posted
			// to the Handler instead of touching the Activity here.
			mHandler.sendEmptyMessage(HIDE_CODE);
		}
	}
	
	
	private boolean isValidWebUrl(String urlString)
    {
        if (Patterns.WEB_URL.matcher(urlString).matches())
            return true;
            else
            return false;
    }

	private class MyWebChromeClient extends WebChromeClient {
		@Override
	    public void onProgressChanged(WebView view, int newProgress) {
	        super.onProgressChanged(view, newProgress);
	        if(newProgress==100){
	        	mHandler.sendEmptyMessage(SHOW_CODE);
	        }
	    }

	    @Override
	    public void onReceivedTitle(WebView view, String title) {
	        super.onReceivedTitle(view, title);

	    }

	    @Override
	    public void onReceivedIcon(WebView view, Bitmap icon) {
	        super.onReceivedIcon(view, icon);

	    }

	    @Override
	    public void onCloseWindow(WebView window) {
	        super.onCloseWindow(window);
	    }

	    @Override
	    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
	        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	    }

	}
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link followed inside the page loads in this same WebView rather than an
			// outside browser; returning true tells WebView the load is already handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		}
	
	private static class MyHandler extends Handler {
		private WeakReference<GarmeVikNotice> garmeVikNoticeWeakReference;

		public MyHandler(GarmeVikNotice garmeVikNotice) {
			garmeVikNoticeWeakReference = new WeakReference<GarmeVikNotice>(garmeVikNotice);
		}

		@Override
		public void handleMessage(Message msg) {
			// The Activity may already have been collected, in which case the message is dropped.
			GarmeVikNotice activity = garmeVikNoticeWeakReference.get();
			if (activity != null) {
				activity.handleMessage(msg) ;
			}
		}
	}
	
	public void handleMessage(Message msg){
		
		// Only HIDE_CODE triggers an action; any other code is ignored.
		switch (msg.what) {
			case HIDE_CODE:
				hide();
				break;

			default:
				break;
		}
	}
	
	/**
	 * Must be called after onCreate, since it uses mWebView; it replaces the page and the event
	 * type that hide checks.
	 */
	public void setData(String url, String eventType) {
		Log.d("GQ", "url =" + url);
		this.eventType = eventType;
		this.url = url;
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same Handler path as the page's hideWindow, so closing this way
		// also sends the login callback when the event type is login.
		mHandler.sendEmptyMessage(HIDE_CODE);
	}

}
