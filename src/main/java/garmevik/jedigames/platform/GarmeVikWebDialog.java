/*
 * The url lives in a field and onStart runs on every show, so each showing loads the page afresh
 * from the stored url. The WebView exists only after onCreate, which runs on the first show;
 * before that, loadUrl just records the value.
 */
package garmevik.jedigames.platform;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen dialog showing one web page (agreement, privacy policy) with a close control.
 * loadUrl may be called before show(): the url is kept and loaded once the WebView exists.
 */
public class GarmeVikWebDialog extends Dialog {

    private Context mContext;
    private WebView webView;
    private String url;

    public GarmeVikWebDialog(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        mContext = context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(mContext, "layout", "garmevik_web_dialog"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = (WebView) findViewById(GarmeVikRESFinder.getId(mContext, "id", "garmevik_web_dialog_view"));
        // Scripts and DOM storage are enabled; without DOM storage, pages that use localStorage
        // cannot keep data.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links of the page open inside the dialog.
        webView.setWebViewClient(new WebViewClient());
        View btnClose = findViewById(GarmeVikRESFinder.getId(mContext, "id", "garmevik_web_dialog_close"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The field is null until loadUrl has been called; in that case the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Keeps the url for the next show; a dialog already on screen loads it at once.
     */
    public void loadUrl(String url) {
        this.url = url;
        // When the dialog is not showing, the next onStart loads the stored url instead, so one
        // show never loads the page twice. webView is still null before the first show.
        if (webView != null && isShowing()) {
            webView.loadUrl(url);
        }
    }
}
