/*
 * Shows the game's user agreement page full-screen in a WebView, with a close button and a load
 * timeout. onCreate sets up the views and the WebViewClient. onStart then builds the page address
 * from GarmeVikSDKBean's game and package IDs, publishes it in GarmeVikPlatformConst and loads it.
 * Every page start restarts a timer, and if the page is still below full progress when the timer
 * fires, the activity shows a timeout toast and closes. onDestroy cancels any timer still pending.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class GarmeVikActivityAgreement extends Activity {
	
	private WebView mWebView;
	private long mTimeout = 20*1000; //切换页面的超时时间
	private Timer mTimer = null; //定时器
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_agreement"));

		getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		param.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow() .setAttributes(param);

		Button btnClose = (Button) GarmeVikResourcesManager.getViewTypeId(this, "garmevik_btnClose");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) GarmeVikResourcesManager.getViewTypeId(this, "garmevik_webView1");
		mWebView.getSettings().setSupportZoom(false);  //禁止缩放
		// Links open inside this WebView rather than being handed to another app.
		mWebView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{ //跳转
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url){ //页面加载完成
				super.onPageFinished(view, url) ;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) { //页面加载开始
				super.onPageStarted(view, url, favicon) ;
				if (null != mTimer) { //如果切换界面的定时器存在，关闭定时器
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				// Only one timer exists at a time and it is replaced on each page start, so a
				// redirect restarts the full timeout.
				mTimer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						runOnUiThread(new Runnable() { // UI thread
							@Override
							public void run() {
								if (mWebView.getProgress() < 100) { //判断加载是否超时
									mTimer.cancel(); //关闭定时器
									mTimer.purge(); //释放资源
									GarmeVikUtil.showToast(GarmeVikActivityAgreement.this, "请求超时,请重新尝试");
									finish(); //关闭页面
								}
							}
						});
					}
				};
				// The first check runs mTimeout (20 s) after the page starts, then once a second.
				// If the page has already reached 100, the timer keeps ticking without effect
				// until the next page start or destroy.
				mTimer.schedule(task, mTimeout, 1000);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The address is rebuilt on every start: the game ID is followed directly by the package
		// ID, and the result is stored in the shared constant before loading.
		GarmeVikPlatformConst.URL_AGREEMENT = "http://www.sdk-host.example/"+ GarmeVikSDKBean.gameID + GarmeVikSDKBean.packageId + "/protocol.html";
		Log.d("garmevik_agreement","======>>>>>>" + GarmeVikPlatformConst.URL_AGREEMENT) ;
		mWebView.loadUrl(GarmeVikPlatformConst.URL_AGREEMENT);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mTimer) { //页面关闭时关闭定时器
			mTimer.cancel();
			mTimer = null;
		}
	}

}
