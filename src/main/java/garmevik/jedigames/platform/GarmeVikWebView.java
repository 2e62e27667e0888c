/*
 * Hosts a full-screen dialog whose WebView loads a payment page and connects that page to native
 * payment and result reporting. setPayUrl must be called before the dialog is shown, because
 * onStart loads the stored url. Page script calls the methods exposed under the name Garmevik.
 * clientPay runs the Alipay SDK on a worker thread, and the handler reloads the page with the
 * result. onPayResult, onBack and the back key ask the server for the order state through
 * checkOderState. The two WebViewClient classes route payment URLs and share isWxLoaded, isCancle,
 * isJumpAliPay and payMethod with the dialog, and every final outcome goes to doCpPayCallback and
 * then dismiss.
 */
package garmevik.jedigames.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikWebView extends Dialog {
	private WebView webView;
	/**
	 * Set once the WeChat pay page has been loaded with the merchant Referer. It blocks a second
	 * header load, and it makes the next onStart reload payUrl instead of setting the WebView up
	 * again.
	 */
	private boolean isWxLoaded = false;
	private int count = 0;
	/**
	 * Holds "wx" after a WeChat pay URL is seen, so a failed external launch is reported as WeChat
	 * not installed only for that method; onStart clears it.
	 */
	private String payMethod = "";
	private boolean isPayState = false;
	private String realm = "http://sdk.server.example";
	/**
	 * True after a non-http URL has been handed to another app, so the next non-http URL reloads
	 * payUrl instead of launching again; every path that ends the payment resets it to false.
	 */
	private boolean isCancle = false;
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Set when the Alipay app is launched, so the next load of the Alipay web cashier is replaced
	 * by payUrl, once.
	 */
	private boolean isJumpAliPay = false;
	/**
	 * Static, so the values given to clientPay are shared by every instance and read by both the
	 * pay thread and the handler.
	 */
	private static String orderInfo = "";
	private static String client_url = "";
	private static String jumpurl;
	private String payUrl;
	private boolean is444oR443;
	private Context mContext;
	// Receives the Alipay SDK result posted from the payment thread
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the map returned by payV2 in clientPay; the status and the result
				// text both come from the GarmeVikPayResult built on it.
				GarmeVikPayResult payResult = new GarmeVikPayResult((Map<String, String>) msg.obj);
				String ali_resultInfo = payResult.getResult();

				Log.d("GarmeVikWebView", "ali_resultInfo =" + ali_resultInfo);

				String resultStatus = payResult.getResultStatus();

				Log.d("GarmeVikWebView", "resultStatus =" + resultStatus);
				// "9000" means the payment succeeded
				if (TextUtils.equals(resultStatus, "9000")) {
					isPayState = true;
					Log.d("GarmeVikWebView", "zfb_9000=" + client_url + "?alipay=" + ali_resultInfo);
					webView.loadUrl(client_url + "?alipay=" + ali_resultInfo);
				} else {
					Log.d("GarmeVikWebView", "\u652f\u4ed8\u5931\u8d25");

					isCancle = false;
					// Any status other than 9000 is reported as code -3, and the dialog closes.
					GarmeVikPlatform.getInstance().doCpPayCallback(-3, "\u652f\u4ed8\u5931\u8d25");
					dismiss();
				}
				break;
			}

			default:
				break;
			}
		};
	};
	/**
	 * Trade number from setPayUrl; checkOderState compares it with each trade_no the server
	 * returns.
	 */
	private String currentTradeNo;
	private String currentUserId;
	/**
	 * Set while scanning the order list and cleared on the UI thread after the callback, so a
	 * match does not carry over to the next check.
	 */
	private boolean isOrderSuccess = false;

	/**
	 * The dialog style is looked up by name; mContext must be an Activity, because clientPay and
	 * checkOderState cast it.
	 */
	public GarmeVikWebView(Context context) {
		super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_sdk_dialog"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the dialog is not cancelable, closing goes through onBackPressed, which checks
		// the order state instead of simply dismissing.
		setCancelable(false);
		setContentView(GarmeVikRESFinder.getId(mContext, "layout", "garmevik_activity_webview"));

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView = (WebView) findViewById(GarmeVikRESFinder.getId(mContext, "id", "garmevik_web_view"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (webView == null) {
			webView = (WebView) findViewById(GarmeVikRESFinder.getId(mContext, "id", "garmevik_web_view"));
		}
		// Cleared on every start, so a WeChat failure is only reported for a WeChat URL seen since
		// then.
		payMethod = "";
		Log.d("GarmeVikWebView", "onStart-p =" + isWxLoaded);

		// Returning from the WeChat payment page reloads the pay url
		if (isWxLoaded) {
			webView.loadUrl(payUrl);
			isWxLoaded = false;
		} else {
			showWebView();
			Log.d("GarmeVikWebView", "onResume =");
			Log.d("GarmeVikWebView", "p=" + isWxLoaded);
		}
	}

	/**
	 * jumpurl is static, so the last call made on any instance decides what showWebView loads;
	 * payUrl is the per-instance copy used for reloads.
	 */
	public void setPayUrl(String url, String currentTradeNo, String currentUserId) {
		this.jumpurl = url;
		this.payUrl = url;
		this.currentTradeNo = currentTradeNo;
		this.currentUserId = currentUserId;

		Log.d("GarmeVikWebView", "setPayUrl =" + jumpurl + ";currentTradeNo =" + currentTradeNo+";currentUserId="+currentUserId);

	}

	@Override
	public void show() {
		// Returns early when the dialog is already showing, so a repeated call does not run the
		// show sequence again.
		if (isShowing()) {
			return;
		}
		super.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		// With no network, a toast is shown and nothing is loaded, so the dialog stays open on an
		// empty page.
		if (!GarmeVikUtil.isNetworkConnected(mContext)) {
			GarmeVikUtil.showToast(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5");
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setVerticalScrollBarEnabled(false);

		// Exposes this dialog to page script as window.Garmevik; only the methods marked
		// @JavascriptInterface are callable, and the WebView invokes them on its own background
		// thread, not the UI thread.
		webView.addJavascriptInterface(this, "Garmevik");
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d("GarmeVikWebView", "consoleMessage =" + consoleMessage.message());
				Log.d("GarmeVikWebView", "consoleMessage =" + consoleMessage.lineNumber());
				Log.d("GarmeVikWebView", "consoleMessage =" + consoleMessage.sourceId());
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Log.d("GarmeVikWebView", "message =" + message + ";lineNumber =" + lineNumber + ";sourceID =" + sourceID);
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

		});
		// Android 4.4.3 / 4.4.4 need a separate client for the WeChat referer
		if (android.os.Build.VERSION.RELEASE.equals("4.4.3") || android.os.Build.VERSION.RELEASE.equals("4.4.4")) {
			webView.setWebViewClient(new for443Or444Client());
		} else {
			webView.setWebViewClient(new commonClient());
		}
		Log.d("GarmeVikWebView", "jumpurl=" + jumpurl);
		// Loads the url given to setPayUrl.
		webView.loadUrl(jumpurl);
	}

	@JavascriptInterface
	public void onPayResult(int code, String msg) {
		Log.d("GarmeVikWebView", "onPayResult----isPayState =:" + isPayState +"---code =" + code+"---msg =" + msg);
		Log.d("MISSC", "onPayResult =" + code + msg);
		if (code == 0) {
			isPayState = true;
			// success is reported only once the server confirms the order
			checkOderState();
			return;
		}
		isCancle = false;
		GarmeVikPlatform.getInstance().doCpPayCallback(code, msg);
		
		dismiss();
	}
	
	@JavascriptInterface
	public void onBack(int code,String msg){
		Log.d("xcc", "onBack");
		checkOderState();
	}
	
	@JavascriptInterface
	public boolean isExistedWx(){
		return GarmeVikAppExisted.isWeixinAvilible(mContext);
	}

	@JavascriptInterface
	public void clientPay(String arg, String client_url) {
		orderInfo = arg;
		GarmeVikWebView.client_url = client_url;

		Log.d("GarmeVikWebView alipay", "orderInfo =" + orderInfo);
		Log.d("GarmeVikWebView alipay", "client_url =" + GarmeVikWebView.client_url);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// The SDK task is built on mContext cast to Activity, so a non-Activity context
				// fails here on the worker thread.
				PayTask alipay = new PayTask((Activity) mContext);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result map travels back to the main-thread handler as msg.obj under
				// SDK_PAY_FLAG.
				mHandler.sendMessage(msg);
			}
		};

		// The Alipay SDK call blocks, so run it off the main thread
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
	
	@Override
	public void onBackPressed() {
		Log.d("xcc", "onBackPressed");
		checkOderState();
	}
	
	/**
	 * Posts the current user id to the order-state URL and looks for currentTradeNo among the
	 * returned orders. It reports 0 when the order is found and -1 when it is not; a request error
	 * also reports -1. runOnUiThread keeps dismiss on the UI thread whichever thread calls back.
	 */
	private void checkOderState(){
		GarmeVikHttpRequest.doPost((Activity) mContext,
				GarmeVikPlatformConst.URL_CHECK_ORDER_STATE,
				GarmeVikHttpParams.checkOrderState(currentUserId),
				new GarmeVikRequestCallback() {
					@Override
					public void onSuccess(String response)
							throws JSONException {

						JSONObject jsonObject = new JSONObject(response);

						// Only a code of 0 is processed; data holds a JSON array encoded as a
						// string, hence the second parse.
						if (jsonObject.getInt("code") == 0) {

							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("data"));
							Log.d("xcc_jsonArray", ""
									+ jsonArray);

							// The loop does not stop at the first match, e.g. data
							// [{trade_no:A},{trade_no:B}] with currentTradeNo B sets the flag on
							// the second item; an item without trade_no throws JSONException.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectItem = jsonArray
										.getJSONObject(i);
								String tradNo = jsonObjectItem
										.getString("trade_no");
								if (currentTradeNo
										.equals(tradNo)) {
									isOrderSuccess = true;
								}

							}

							if (isOrderSuccess) {
								GarmeVikPlatform.getInstance().doCpPayCallback(0, "\u652f\u4ed8\u6210\u529f");
							}else{
								GarmeVikPlatform.getInstance().doCpPayCallback(-1, "\u652f\u4ed8\u5931\u8d25");
							}
							//ui dismiss
							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									isOrderSuccess = false;
									isCancle = false;
									dismiss();
								}
							});
						
						}
					}

					@Override
					public void onError(String msg) {
						GarmeVikPlatform.getInstance().doCpPayCallback(-1, "\u652f\u4ed8\u5931\u8d25");
						//ui dismiss
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isCancle = false;
								dismiss();
							}
						});
					}
				});
	}

	@JavascriptInterface
	public String page() {
		return "pay";
	}

	/**
	 * Handles every navigation itself and always returns true, so the WebView never loads a URL on
	 * its own; http(s) URLs are reloaded explicitly, and other schemes go to external apps.
	 */
	class commonClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("GarmeVikWebView", "commonClient_shouldOverrideUrlLoading =" + url);
			String wx = "https://wx.tenpay.com/";
			String zhifubao = "https://mclient.alipay.com/cashier/mobilepay.htm";
			String zhifubao_m = "alipays://platformapi/startApp";

			if (url.startsWith("http:") || url.startsWith("https:")) {
				if (url.startsWith(wx)) {
					payMethod = "wx";
					if (!isWxLoaded) {
						// WeChat pay checks the Referer against the merchant domain
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", realm);
						// Once isWxLoaded is set, later wx.tenpay URLs are swallowed without
						// loading until onStart clears the flag.
						view.loadUrl(url, extraHeaders);
						isWxLoaded = true;
					}
				} else if(url.startsWith(zhifubao) && isJumpAliPay) {
					view.loadUrl(payUrl);
					isJumpAliPay = false;
				} else {
					view.loadUrl(url);
				}
			} else {// non-http schemes are handed to other apps via an intent

				Log.d("GarmeVikWebView", "isCancel=" + isCancle);
				if (url.startsWith(zhifubao_m)) {// open the Alipay app
					isJumpAliPay = true;
					Intent intent = new Intent();
					intent.setData(Uri.parse(url));
					intent.setAction(Intent.ACTION_VIEW);
					List list = mContext.getPackageManager().queryIntentActivities(intent, 0);
					// An empty result from queryIntentActivities means no app handles the alipays
					// URL, so a toast is shown instead of a launch.
					if (list.size() == 0) {
						GarmeVikUtil.showToast(mContext, "\u8bf7\u60a8\u5b89\u88c5\u652f\u4ed8\u5b9d\u540e\u518d\u8fdb\u884c\u652f\u4ed8");
					} else {
						mContext.startActivity(intent);
					}
				} else {
					if (isCancle) {
						Log.d("GarmeVikWebView", "isCancel payUrl=" + payUrl);
						view.loadUrl(payUrl);

					} else {
						// startActivity throws when no app handles the scheme; only a WeChat flow
						// turns that into callback code 1 and a dismiss, and other schemes are
						// left as they are.
						try {
							Log.d("GarmeVikWebView", "url =" + url);
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							mContext.startActivity(intent);
							isCancle = true;
						} catch (Exception e) {
							if ("wx".equals(payMethod)) {
								isCancle = false;
								GarmeVikPlatform.getInstance().doCpPayCallback(1, "\u7528\u6237\u672a\u5b89\u88c5\u5fae\u4fe1");
								GarmeVikUtil.showToast(mContext, "\u8bf7\u60a8\u5b89\u88c5\u5fae\u4fe1\u540e\u4f7f\u7528\u5fae\u4fe1\u652f\u4ed8");
								dismiss();
							}
						}

					}

				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error reported here closes the dialog.
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Routes like commonClient but without the Alipay branches; it returns true only when an
	 * external launch throws, and false otherwise.
	 */
	class for443Or444Client extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("GarmeVikWebView", "for443Or444Client_shouldOverrideUrlLoading =" + url);

			String wx = "https://wx.tenpay.com/";

			if (url.startsWith("http:") || url.startsWith("https:")) {
				if (url.startsWith(wx)) {
					payMethod = "wx";
					if (!isWxLoaded) {
						// redirect from a page whose base url is the merchant domain
						String str = "<script>\n" + "window.location.href=\"" + url + "\";\n" + "</script>";

						view.loadDataWithBaseURL(realm, str, "text/html", "utf-8", null);
						isWxLoaded = true;
					}

				} else {
					view.loadUrl(url);
				}
			} else {// non-http schemes are handed to other apps via an intent

				if (isCancle) {
					Log.d("GarmeVikWebView", "isCancle =" + payUrl);
					view.loadUrl(payUrl);
				} else {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						mContext.startActivity(intent);
						isCancle = true;
					} catch (Exception e) {
						if ("wx".equals(payMethod)) {
							isCancle = false;
							GarmeVikPlatform.getInstance().doCpPayCallback(1, "\u7528\u6237\u672a\u5b89\u88c5\u5fae\u4fe1");
							GarmeVikUtil.showToast(mContext, "\u8bf7\u60a8\u5b89\u88c5\u5fae\u4fe1\u540e\u4f7f\u7528\u5fae\u4fe1\u652f\u4ed8");
							dismiss();
						}
						return true;
					}

				}
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// As in commonClient, any load error closes the dialog.
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	}
}
