/*
 * Map screen for one scenic spot. On creation it records the current point's id, name and price in
 * Countutil, then fetches the spot's child scopes over HTTP from a background executor. A
 * successful, non-empty reply is cached under the request URL and passed to setPoiList, and then
 * the spot's map URL is loaded. An empty or unparsable list, or a failed call, shows a network
 * error toast. Tapping a point opens a further map when that point has children, or its detail
 * screen otherwise.
 */
package cn.dralalio.tujing.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.Countutil;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 景区级地图
 */
public class ScopeMapActivity extends AbstractMapActivity {

    private static final String TAG = "ScopeMapActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Countutil.setId("" + currentPoi.getPoiId());
        Countutil.setName(currentPoi.getPoiName());
        Countutil.setPrice(currentPoi.getAppPrice().toPlainString());

        getScopes(currentPoi);

    }

    /**
     * 有子景区时跳转到子地图，否则跳转到景点详情页
     */
    @Override
    public void poiClick(Poi poi) {
        // A child count such as 3 leads to PointMapActivity. Zero leads to DetailActivity with
        // "continuePlayMp3" set to the string "true", not a boolean, so the receiver has to read
        // it as a string.
        if (poi.getPoiCount() > 0) {
            //有子景区
            Intent intent = new Intent(this, PointMapActivity.class);
            FYLog.d(TAG, "id:" + poi.getPoiId() + " to PointMapActivity ");
            intent.putExtra("poi_extra", poi);
            startActivity(intent);
        }else {
            //无子景区，直接跳转到景点详情页
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("poi_extra", poi);
            intent.putExtra("continuePlayMp3", "true");
            FYLog.d(TAG, "id:" + poi.getPoiId() + " to DetailActivity ");
            startActivity(intent);
        }
    }



    private void getScopes(final Poi scenicSpot){
        // The full request URL is also the cache key; for spot 42 it is GET_SCOPE_BY_SS_ID +
        // "?ssId=42".
        final String requestUrl = HttpUtil.GET_SCOPE_BY_SS_ID + "?ssId=" + scenicSpot.getPoiId();
        Utils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(requestUrl)
                        .addHeader("platform", "android")
                        .addHeader("version", Utils.getVersion(context))
                        .build();
                HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Utils.NetErrorToastShow(context);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // A non-success or bodiless response ends here without any toast; when a
                        // body exists it is still closed so the connection is released.
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            if (response != null && response.body() != null) {
                                response.body().close();// 释放连接
                            }
                            return;
                        }


                        InputStream inputStream = response.body().byteStream();
                        String result = Utils.inputStream2String(inputStream);
                        inputStream.close();


                        ArrayList<Poi> scopes = JsonUtil.getPoiList(result);
                        // A null result (the JSON did not yield a list) and an empty list are both
                        // treated as a network error, and nothing is cached.
                        if(scopes == null|| scopes.isEmpty()){
                            Utils.NetErrorToastShow(context);
                            return;
                        }

                        //缓存这次数据
                        Utils.removeCache(context, requestUrl);
                        Utils.putStringToCache(context, requestUrl, result);

                        // Both calls run on the OkHttp callback thread; the point list is set
                        // before the map image is requested.
                        setPoiList(scopes);
                        loadMap(scenicSpot.getMapUrl());
                    }
                });
            }
        });
    }

}
