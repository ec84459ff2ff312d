/*
 * Keeps every navigation inside the same WebView and serves image requests from a pipe that a
 * background ResourceRequest fills. Both shouldInterceptRequest overloads funnel into
 * interceptRequest, and returning null lets the WebView fetch the resource itself.
 */
package cn.dralalio.tujing.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.FileUtil;
import cn.dralalio.tujing.util.Utils;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class FYWebViewClient extends WebViewClient{

    private static final String TAG = "FYWebViewClient";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps links in this view instead of handing them
        // to another app.
        view.loadUrl(url);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptRequest(view, url);
    }

    /**
     * Newer platforms call this overload with a request object; only its URL is used, so both
     * paths behave alike.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        return interceptRequest(view, request.getUrl().toString());
    }

    private WebResourceResponse interceptRequest(WebView webView,String url){
        if(Utils.isImage(url) && !url.startsWith("http://images.example")){
            try {
                // The pipe is connected before the task starts, so the WebView can read ins while
                // ResourceRequest writes outs on an executor thread; reads block until data
                // arrives or the writer closes.
                PipedInputStream ins = new PipedInputStream();
                PipedOutputStream outs = new PipedOutputStream(ins);
                Utils.getExecutor().execute(new ResourceRequest(url, outs));
                // The MIME type comes from the URL through FileUtil.getMimeType; if pipe setup
                // throws, null falls back to normal loading.
                return new WebResourceResponse(FileUtil.getMimeType(url), "utf-8", ins);
            } catch (Exception e) {
                FYLog.e(TAG,e);
            }
        }
        return null;
    }

}
