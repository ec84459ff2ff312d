/*
 * Runs keyword searches for points of interest against HttpUtil.SEARCH_POI and delivers parsed Poi
 * lists to one TourjingManagerListener. Each startSearch stamps the listener with a new
 * millisecond id and the request keeps its own copy. Only the latest search that has not been
 * cancelled reaches onSuccess or onError; cancel sets the listener's id to 0. Callbacks run on
 * OkHttp's callback thread, not the main thread, and a listener must be set before searching.
 */
package cn.dralalio.tujing.service;

import android.content.Context;
import android.util.Log;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TourjingManager
{
    private static final String TAG = TourjingManager.class.getSimpleName();
    private TourjingManagerListener listener;
    private Context context;
    /**
     * The last id handed out. It matches listener.uniqueId until another search starts or cancel
     * runs.
     */
    private long uniqueId;

    public TourjingManager(Context context)
    {
        this.context = context;
    }

    /**
     * With no listener set, this only logs and sends no request.
     */
    public void startSearch(final String keyWord)
    {
        if (listener != null)
        {
            listener.uniqueId = uniqueId = System.currentTimeMillis();
            // this request's own id; a newer search or cancel moves only the listener's expected id
            final long requestId = uniqueId;
            Utils.getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // the keyword is encoded so it cannot alter the query
                    String encodedKeyWord = String.valueOf(keyWord);
                    try
                    {
                        encodedKeyWord = URLEncoder.encode(encodedKeyWord, "UTF-8");
                    } catch (UnsupportedEncodingException ignored)
                    {
                    }
                    final String WEB_SERVER_URL = HttpUtil.SEARCH_POI + "?keyWord=" + encodedKeyWord;
                    final Request request = new Request.Builder().url(WEB_SERVER_URL)
                            .addHeader("platform", "android")
                            .addHeader("version", Utils.getVersion(context))
                            .build();
                    HttpUtil.getOkHttpClientInstance().newCall(request).enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Request request, IOException e)
                        {
                            // Results of stale or cancelled requests are dropped without any
                            // callback.
                            if (listener != null && requestId == listener.uniqueId)
                                listener.onError(keyWord);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException
                        {

                            // The body is read fully into a string and parsed by JsonUtil before
                            // the id check, so a stale response is still read and parsed before
                            // being dropped.
                            if (response != null && response.isSuccessful() && response.body() != null)
                            {
                                InputStream inputStream = response.body().byteStream();
                                String responseResult = Utils.inputStream2String(inputStream);
                                inputStream.close();
                                ArrayList<Poi> poiList = JsonUtil.getPoiList(responseResult);
                                if (listener != null && requestId == listener.uniqueId)
                                    listener.onSuccess(keyWord, poiList);
                            } else
                            {
                                if (response != null && response.body() != null)
                                    response.body().close();
                                if (listener != null && requestId == listener.uniqueId)
                                    listener.onError(keyWord);
                            }

                        }
                    });
                }
            });

        } else
        {
            Log.i(TAG, "startSearch: 没有设置listener");
        }
    }


    public void setTujingManagerListener(TourjingManagerListener listener)
    {
        this.listener = listener;
    }

    public void cancel()
    {
        if (listener != null)
            listener.uniqueId = 0;
    }

    /**
     * The manager writes uniqueId directly. Subclasses supply the two callbacks, which run on a
     * background thread.
     */
    abstract static class TourjingManagerListener
    {
        long uniqueId;

        abstract void onSuccess(String keyWord, ArrayList<Poi> poiList);

        abstract void onError(String keyWord);
    }




}
