/*
 * Shows a web page in an embedded WebView, taking the address, an optional title, a caching
 * choice, a POI id and a VR-menu switch from the launching intent's extras. onCreate enables
 * JavaScript and DOM storage and shows a progress bar until the WebViewClient reports that the
 * page has finished. When the switch is on, it reveals a button that builds one VrMenuPopup for
 * the POI and shows it under the button. onDestroy tears the WebView down and dismisses the popup.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.VrMenuPopup;

import com.tourjing.huangmei.R;

public class WebActivity extends BaseActivity {

    private static final String TAG = WebActivity.class.getSimpleName();
    /**
     * These are the intent extra keys read in onCreate, so callers must put their values under
     * these names. The title is read separately, under the literal key "KEY_TITLE".
     */
    public static final String PARAM_URL = "PARAM_URL";
    public static final String PARAM_POI_ID = "PARAM_POI_ID";
    public static final String PARAM_SHOW_VR_MENU = "PARAM_SHOW_VR_MENU";
    public static final String PARAM_NO_CACHE = "PARAM_NO_CACHE";
    private WebView webView;
    private ProgressBar progress;
    private VrMenuPopup vrMenuPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.web_view);
        progress = (ProgressBar) findViewById(R.id.progress);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //如果需要获取没有缓存的最新的
        boolean noCache = getIntent().getBooleanExtra(PARAM_NO_CACHE, true);
        if (noCache) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        String url = getIntent().getStringExtra(PARAM_URL);
        String title = getIntent().getStringExtra("KEY_TITLE");

        boolean showVrMenu = getIntent().getBooleanExtra(PARAM_SHOW_VR_MENU, false);
        // A missing POI id becomes 0, and the value is boxed into a final Long so that the click
        // listener below can capture it.
        final Long poiId = getIntent().getLongExtra(PARAM_POI_ID, 0);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        Log.d(TAG, "onCreate: loadUrl:" + url);
        showBackBtn();
        // The bar stays visible until onPageFinished hides it; if the page never finishes loading,
        // it stays on screen.
        progress.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
        final Button vrMenu = (Button) findViewById(R.id.vr_menu);
        if (showVrMenu) {
            vrMenu.setVisibility(View.VISIBLE);
            vrMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is created on the first click and reused after that; onDestroy
                    // dismisses this same instance.
                    if (vrMenuPopup == null) {
                        vrMenuPopup = new VrMenuPopup(context, poiId);
                    }
                    // The offsets are in dp and converted to pixels: the popup is placed 90 dp to
                    // the left and 12 dp below the button's bottom-left corner.
                    vrMenuPopup.showAsDropDown(vrMenu, -Utils.dip2px(context, 90), Utils.dip2px(context, 12));
                    vrMenuPopup.update();
                }
            });
        } else {
            vrMenu.setVisibility(View.GONE);
        }
    }

    /**
     * 页面销毁应该清除的一些状态
     */
    @Override
    protected void onDestroy() {
        // Loading a blank page first halts the current page's scripts and media before the
        // listeners are detached.
        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
        webView.clearFocus();
        webView.clearAnimation();
        webView.setDownloadListener(null);
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.stopLoading();
        webView.clearHistory();
        webView.clearSslPreferences();
        webView.destroyDrawingCache();
        webView.freeMemory();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        if (vrMenuPopup != null) {
            vrMenuPopup.dismiss();
        }
        super.onDestroy();
    }
}
