/*
 * Shows a web page whose address arrives in the "url" intent extra, inside a WebView with
 * JavaScript on and a title bar whose text follows the page title. The title bar's left button and
 * the system back key both step back through the WebView history first, and leave the screen only
 * when no history is left. The close button leaves at once. Links stay inside the same WebView,
 * and the WebView is handed to WebViewRelease when the screen is destroyed.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.dralalio.tujing.base.ActivityManager;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.FYFlowTipView;
import cn.dralalio.tujing.view.TitleBarView;
import cn.dralalio.tujing.webview.WebViewRelease;

import com.tourjing.huangmei.R;

/**
 * 促销活动
 */
public class PromotionH5Activity extends BaseActivity {
    public static final String TAG = "PromotionH5Activity";

    private WebView webView ;
    private TitleBarView mTitleBarView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setBtnLeft(R.drawable.ic_back_selector);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation walks the page history first; only at the first page is the
                // screen closed, through ActivityManager.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ActivityManager.getInstance().finishActivity(PromotionH5Activity.this);
                }
            }
        });

       Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishActivity(PromotionH5Activity.this);
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        errorView = (FYFlowTipView) findViewById(R.id.error_view);

        if (getIntent() != null) {
            loadUrl(getIntent().getStringExtra("url"));
        }
    }

    private void loadUrl(final String url) {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread because a WebView must be driven from the thread that
                // created it.
                webView.loadUrl(url);
                webView.setWebViewClient(new FYWebVewClient());
                webView.setWebChromeClient(new FYWebChromeClient());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            WebViewRelease.onRelease(webView);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class FYWebVewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link into this same view and returning true keeps navigation inside this
            // screen instead of passing the URL to another app.
            view.loadUrl(url);
            return true;
        }
    }

    private class FYWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each page's title replaces the title bar text, so the bar names the page the user is
            // on.
            mTitleBarView.setTitleText(title);
        }
    }
}
