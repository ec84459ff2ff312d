/*
 * Shows a web page whose address comes from the starting intent's "url" extra, inside a WebView
 * with JavaScript enabled. The title bar is set from each page's title, one known title is
 * shortened first, and every link loads inside the same WebView. The WebView is handed to
 * WebViewRelease when the activity is destroyed.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.TitleBarView;
import cn.dralalio.tujing.webview.WebViewRelease;

import com.tourjing.huangmei.R;

public class H5Activity extends BaseActivity {
    public static final String TAG = H5Activity.class.getSimpleName();

    private WebView webView;
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        mTitleBarView = findViewById(R.id.title_bar);
        // Sets the visibility of the title bar's four parts; only the second and fourth are shown.
        mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        errorView = findViewById(R.id.error_view);
        // A missing "url" extra passes null to loadUrl.
        if (getIntent() != null)
            loadUrl(getIntent().getStringExtra("url"));
    }


    /**
     * Loading and client setup are posted together to the main thread, so the clients are in place
     * before the page's callbacks run.
     */
    private void loadUrl(final String url) {

        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
                webView.setWebViewClient(new FYWebVewClient());
                webView.setWebChromeClient(new FYWebChromeClient());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not reach the findViewById call.
        if (webView != null) {
            WebViewRelease.onRelease(webView);
        }
    }


    public class FYWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // This exact page title is replaced with a shorter form before it is shown.
            if ("留言板 - 景区商圈省钱买".equals(title)) {
                title = "留言板";
            }
            mTitleBarView.setTitleText(title);
        }
    }

    public class FYWebVewClient extends WebViewClient {

        /**
         * Returning true after loading the URL here keeps navigation inside this WebView instead
         * of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
