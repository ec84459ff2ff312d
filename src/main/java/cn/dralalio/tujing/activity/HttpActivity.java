/*
 * Turns a selected poi into the right next screen: it builds a list URL from the poi id and the
 * "poiLevel" extra, then reads that URL's cached text or fetches it over HTTP. The JSON is parsed
 * into a poi list. An empty list opens DetailActivity, and a non-empty list opens ScopeMapActivity
 * with the list, the raw text and a chosen poi. onCreate fills the fields that getHttpData and its
 * async callbacks read later, so it must run first. Every outcome, including failure and cancel,
 * finishes this activity, so it never stays on screen.
 */
package cn.dralalio.tujing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dralalio.tujing.base.ActivityManager;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.Countutil;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 只负责处理url请求，数据为空是返回详情通用页面，有数据返回第一层地图
 */
public class HttpActivity extends BaseActivity{
    private static final String TAG = "HttpActivity";
    private Poi poi;// 传过来的父地图
    private String poiLevel ="";//当前为返回的级别（父级别）
    private ArrayList<Poi> list;//第一级别地图的坐标
    private String poiListUrl ;//第一级别地图的URL
    /**
     * Set to this activity so the anonymous Runnable and Callback can build intents and reach the
     * cache without the outer-class prefix.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Both extras are read whenever an intent exists; poi must be present because its id goes
        // into the URL below.
        if(getIntent()!=null){
            poiLevel =getIntent().getStringExtra("poiLevel");
            poi=getIntent().getParcelableExtra("poi_extra");
            FYLog.d(TAG, "id:" + poi.getPoiId() + " poiLevel:" + poiLevel);

        }

        // For "scope" the list comes from the ssId endpoint, and for "point" it comes from the
        // scopeId endpoint. Any other level leaves poiListUrl null.
        if("scope".equals(poiLevel)) {
            //获取首层地图信息
            poiListUrl = HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId="+poi.getPoiId();
            // Only the "scope" level records the poi's id, name and plain-string price in
            // Countutil.
            Countutil.setId(poi.getPoiId()+"");
            Countutil.setName(poi.getPoiName());
            Countutil.setPrice(poi.getAppPrice().toPlainString());
        }else if("point".equals(poiLevel)){
            poiListUrl =HttpUtil.GET_FLOORS + "?scopeId="+poi.getPoiId();
        }
        // Runs after the URL is chosen, because getHttpData uses poiListUrl as both the request
        // URL and the cache key.
        getHttpData();//获取网络数据
    }


    /**
     * 获取网络数据
     */
    private void getHttpData(){
        // Copied into a final local so the anonymous Runnable and Callback can capture it.
        final String requestUrl = poiListUrl;
        //从缓存拿数据
        String result = Utils.getStringFromCache(context, requestUrl);
        // A cache hit skips the network, the progress dialog and the request headers, and routes
        // at once on the stored text.
        if (!TextUtils.isEmpty(result)){
            list = JsonUtil.getPoiList(result);
            FYLog.d(TAG, "getStringFromCache key:" + requestUrl+" not to getHttpData "+result);
            // A null list (unparseable text) and an empty list both count as having no sub-map and
            // lead to the generic detail page.
            if (list == null || list.isEmpty()){//第一级没数据
                FYLog.d(TAG, "list is empty to DetailActivity");
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("continuePlayMp3", "true");
                intent.putExtra("poi_extra", poi);
                context.startActivity(intent);
                ActivityManager.getInstance().finishActivity(HttpActivity.this);
            }else{
                Utils.removeCache(context, requestUrl);
                Utils.putStringToCache(context, requestUrl, result);
                Intent intent = new Intent(context, ScopeMapActivity.class);
                intent.putExtra("poiLevel",poiLevel);
                intent.putExtra("result", result);
                intent.putParcelableArrayListExtra("poi_list_extra", list);
                if("point".equals(poiLevel) && list.size()>1){//层层包含的地图 以第一层地图为准
                    poi = list.get(0);
                }
                intent.putExtra("poi_extra", poi);
                context.startActivity(intent);
                ActivityManager.getInstance().finishActivity(HttpActivity.this);
            }

        } else {
            // The request is built and enqueued from the shared executor; OkHttp's enqueue then
            // delivers onFailure or onResponse asynchronously.
            Utils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // A cancelable dialog: if the user cancels it, the activity finishes and the
                    // callbacks below see isFinishing() and do nothing.
                    showProgressDialog("", true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ActivityManager.getInstance().finishActivity(HttpActivity.this);
                        }
                    });

                    // Each request carries "platform" and "version" headers; only the network path
                    // sends them.
                    Request request = new Request.Builder()
                            .url(requestUrl)
                            .addHeader("platform", "android")
                            .addHeader("version", Utils.getVersion(context))
                            .build();

                    HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            FYLog.d(TAG, "onFailure");
                            // Guards against acting after the user has cancelled, so a late
                            // failure neither shows a toast nor finishes twice.
                            if (!HttpActivity.this.isFinishing()) {
                                dismissProgressDialog();
                                Utils.NetErrorToastShow(context);
                                ActivityManager.getInstance().finishActivity(HttpActivity.this);
                            }
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            if (!HttpActivity.this.isFinishing()) {
                                dismissProgressDialog();
                                // A non-2xx status or a missing body skips parsing, and the else
                                // branch only finishes the activity.
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                    InputStream is = response.body().byteStream();
                                    String result = Utils.inputStream2String(is);
                                    // The stream is closed by hand after reading it fully; if
                                    // inputStream2String throws, the IOException propagates out of
                                    // onResponse.
                                    is.close();

                                    FYLog.d(TAG, "requestUrl:" + requestUrl + " result:" + result);
                                    list = JsonUtil.getPoiList(result);

                                    if (list == null || list.isEmpty()){//第一级没数据
                                        FYLog.d(TAG, "list is empty to DetailActivity");
                                        Intent intent = new Intent(context, DetailActivity.class);
                                        intent.putExtra("continuePlayMp3", "true");
                                        intent.putExtra("poiLevel", poiLevel);
                                        intent.putExtra("poi_extra", poi);
                                        context.startActivity(intent);
                                        ActivityManager.getInstance().finishActivity(HttpActivity.this);
                                    }else{
                                        // Only text that yields a non-empty list is cached, so an
                                        // empty answer is requested again on the next visit.
                                        Utils.removeCache(context, requestUrl);
                                        Utils.putStringToCache(context, requestUrl, result);
                                        Intent intent = new Intent(context, ScopeMapActivity.class);
                                        intent.putExtra("poiLevel",poiLevel);
                                        // For "point", a list of two or more is treated as nested
                                        // maps, and the first entry replaces the passed poi. For
                                        // example, with three entries, list.get(0) is sent as
                                        // "poi_extra". With exactly one entry, the original poi is
                                        // kept.
                                        if("point".equals(poiLevel) && list.size()>1){//层层包含的地图 以第一层地图为准
                                            poi = list.get(0);
                                        }
                                        intent.putExtra("poi_extra", poi);
                                        intent.putParcelableArrayListExtra("poi_list_extra", list);
                                        intent.putExtra("result", result);
                                        context.startActivity(intent);
                                        ActivityManager.getInstance().finishActivity(HttpActivity.this);
                                    }

                                } else {
                                    ActivityManager.getInstance().finishActivity(HttpActivity.this);
                                }
                            }
                        }
                    });

                }
            });
        }

    }
}
