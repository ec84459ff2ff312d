/*
 * Fetches all orders for one user from HttpUtil.GET_ORDERS and turns each JSON object in the
 * "result" array into an Order. For each order whose state is "1", Utils.setPay records its poi
 * id. It then writes the current LoggingService user back through setUser. The list goes to the
 * listener on the main thread through Utils.runOnMain. Any failure delivers null instead: a null
 * or unsuccessful response, no body, unparseable JSON or an exception. So null means the request
 * failed, and an empty list means the response parsed but held no orders.
 */
package cn.dralalio.tujing.pay.alipay;

import android.text.TextUtils;

import cn.dralalio.tujing.bean.Order;
import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获得个人所有订单
 */
public class GetOrderRunnable implements Runnable {
    public static final String TAG = "GetOrderRunnable";
    private String userId;
    private GetOrderInfoListen getOrderInfoListen;

    public GetOrderRunnable(String userId, GetOrderInfoListen getOrderInfoListen) {
        this.userId = userId;
        this.getOrderInfoListen = getOrderInfoListen;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId",userId);
            final String url = HttpUtil.GET_ORDERS;
            Response response = HttpUtil.postHttpResult(Utils.getContext(), url, paramsMap);
            if (response != null && response.isSuccessful()) {
                if (response.body() != null) {
                    InputStream inputStream = response.body().byteStream();
                    String result = Utils.inputStream2String(inputStream);
                    inputStream.close();
                    FYLog.d(TAG, "result:" + result);
                    JSONObject json = JsonUtil.parseObject(result);
                    // The list is created before the array is checked, so a parsed response with a
                    // missing or empty "result" still delivers an empty list, not null.
                    final List<Order> list = new ArrayList<>();
                    if (json != null) {
                        // The errCode and errMsg values are read and thrown away. An error
                        // response therefore still reaches the listener as a list.
                        JsonUtil.getString(json, "errCode");
                        JsonUtil.getString(json, "errMsg");
                        JSONArray jsonArray = JsonUtil.getJSONArray(json, "result", null);
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            // The loop runs over every index from 0 to size-1. Entries that are
                            // not JSON objects are skipped without a log.
                            for (int i = 0; i <= jsonArray.size() - 1; i++) {
                                if (jsonArray.get(i) instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    Order order = JsonUtil.getOrder(jsonObject);
                                    list.add(order);
                                    // TextUtils.equals handles a null state, which is simply not
                                    // counted as paid. The poi id is turned into a string with ""
                                    // + before it is stored.
                                    if (TextUtils.equals("1", order.getOrderState())) {
                                        Utils.setPay(Utils.getContext(),"" + order.getPoiId());
                                    }
                                }
                            }
                            // Both branches write the user back the same way, whether or not any
                            // orders came back.
                            User u = LoggingService.getUser();
                            if (u != null) {
                                LoggingService.setUser(u);
                            }
                        } else {
                            User u = LoggingService.getUser();
                            if (u != null) {
                                LoggingService.setUser(u);
                            }
                        }
                        if(getOrderInfoListen != null){
                            // The list is final so the anonymous Runnable can capture it and hand
                            // it over on the main thread.
                            Utils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    getOrderInfoListen.getResult(list);
                                }
                            });
                        }
                        // This return skips the null callback at the end, so the listener is
                        // called only once.
                        return;
                    } else {
                        // 转换json解析出错
                    }
                } else {
                    // 没有getBody对象
                }
            } else {
                // 网络请求失败
            }
        } catch (Exception e) {
            FYLog.e(TAG, e);
        }
        // Shared failure path: the listener gets null on the main thread.
        if(getOrderInfoListen != null){
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    getOrderInfoListen.getResult(null);
                }
            });
        }
    }
}
