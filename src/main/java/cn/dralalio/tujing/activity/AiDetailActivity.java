/*
 * Shows one place's detail page in a WebView. The Poi passed under KEY_POI supplies the screen
 * title and the id from which HttpUtil builds the page URL.
 */
package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.HttpUtil;

import com.tourjing.huangmei.R;

public class AiDetailActivity extends BaseActivity {

    public static final String KEY_POI = "KEY_POI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_detail);
        showBackBtn();
        WebView webView = (WebView) findViewById(R.id.webview);
        // This title view is separate from the title bar set by setTitle; both get the same place
        // name below.
        TextView title = (TextView) findViewById(android.support.v4.R.id.title);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With caching off, the page is fetched from the network each time the screen opens.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        Poi poi = getIntent().getParcelableExtra(KEY_POI);
        setTitle(poi.getPoiName());
        title.setText(poi.getPoiName());
        webView.loadUrl(HttpUtil.getDetailUrl(poi.getPoiId()));
    }
}
