/*
 * Builds a WebView bound to an Activity that enables JavaScript, sends page loads and image
 * requests through FYWebViewClient, and turns a long press on an image into a call to
 * Utils.saveImg. Teardown goes through onRelease, which hands the view to WebViewRelease for
 * delayed destruction.
 */
package cn.dralalio.tujing.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.Utils;

public class FYWebView extends WebView {

    private static final String ABOUT_BLANK = "about:blank";
    private final static String TAG = "FYWebView";

    private Activity activity;

    public FYWebView(Activity context) {
        super(context);
        activity = context;
        init();
    }


    private void init(){


        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new FYWebViewClient());
        setWebChromeClient(new FYWebChromeClient());

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isImg = false;
                // Only plain images and images inside links count; for these hit types the
                // result's extra holds the image URL.
                HitTestResult result = getHitTestResult();
                if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    isImg = true;
                }

                if ( isImg ) {
                    try {
                        if (!TextUtils.isEmpty(result.getExtra())) {
                            String imgUrl = result.getExtra();
                            FYLog.d(TAG,"imgUrl:"+imgUrl);
                            // Non-http sources such as data: URLs return false, so the default
                            // long-press handling still runs; https passes this check.
                            if (!(imgUrl.startsWith("http"))) {
                                return false;
                            }
                            Utils.saveImg(imgUrl,activity);
                        }
                    }catch(Exception e){
                        FYLog.e(TAG,e);
                    }
                    // Any image hit is consumed, even when the URL is empty or saving throws.
                    return true;
                }
                return false;
            }
        });
    }




    /**
     * After release the view is destroyed by WebViewRelease and must not be used again.
     */
    public void onRelease() {
        WebViewRelease.onRelease(this);
    }
}
