/*
 * Tears down a WebView in two main-thread steps: it first navigates to about:blank, then after a
 * delay detaches the view from its parent, drops its clients and cached state, and destroys it.
 * Each step logs and swallows its own errors so teardown continues.
 */
package cn.dralalio.tujing.webview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.Utils;

/**
 * 异步释放 WebView
 */
public class WebViewRelease {

    private static final String TAG = "WebViewRelease";
    private static final String ABOUT_BLANK = "about:blank";

    /**
     * Returns at once; the blank-page load and the later release run as tasks passed to
     * Utils.runOnMain.
     */
    public static void onRelease(final WebView webView) {
        Utils.runOnMain(new Runnable() {

            @Override
            public void run() {
                WebViewRelease.loadBlankPage(webView);
            }
        });
    }

    private static void loadBlankPage(final WebView webView) {
        try {
            FYLog.d(TAG, "loadBlankPage");
            // Loading about:blank replaces the current page, so its content stops before the view
            // is torn down.
            webView.loadUrl( ABOUT_BLANK);
        } catch (Throwable t) {
            FYLog.e(TAG, "loadBlankPage exception.", t);
        }
        //先加载空白页面，1 s 后再进行释放操作
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                WebViewRelease.releaseWebView(webView);
            }
        }, 1000);
    }

    private static void releaseWebView(WebView webView) {
        try {
            FYLog.d(TAG, "releaseWebView");
            ViewParent parent = webView.getParent();
            // Removing the view from its parent first takes it out of the view tree before it is
            // destroyed.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.setVisibility(View.GONE);
            webView.clearFocus();
            webView.clearAnimation();
            // Clearing the listener and both clients means no further callbacks reach
            // FYWebViewClient or FYWebChromeClient.
            webView.setDownloadListener(null);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.stopLoading();
            webView.clearHistory();
            webView.clearSslPreferences();
            webView.destroyDrawingCache();
            webView.freeMemory();
        } catch (Throwable t) {
            FYLog.e(TAG, "releaseWebView exception.", t);
        } finally {
            // destroy sits in finally so it runs even when an earlier cleanup call throws; the
            // view must not be used afterwards.
            webView.destroy();
        }
    }
}
