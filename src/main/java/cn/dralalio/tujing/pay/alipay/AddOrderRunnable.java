/*
 * Sends one order record (phone, poiId, orderNum, payChannel, payInfo) as a POST to
 * HttpUtil.ORDER_ADD on whatever thread runs it. The response body is read as a string and parsed
 * as JSON. A null or unsuccessful response, unparseable JSON or a non-zero errorCode each raise an
 * IOException, and the catch at the end only logs it. Nothing is returned and no callback is made,
 * so the caller never learns the outcome. A successful response with no body ends silently.
 */
package cn.dralalio.tujing.pay.alipay;

import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** 添加订单
 */
public class AddOrderRunnable implements Runnable {
    public static final String TAG = "AddOrderRunnable";
    /**
     * Set once in the constructor and sent unchanged as the form values phoneNum, poiId, orderNum,
     * payChannel and payInfo.
     */
    private String phone, poiId, orderNum, payChannel, payInfo;

    public AddOrderRunnable(String phone, String poiId, String orderNum, String payChannel, String payInfo) {
        this.phone = phone;
        this.poiId = poiId;
        this.orderNum = orderNum;
        this.payChannel = payChannel;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("phoneNum",phone);
            paramsMap.put("poiId",poiId);
            paramsMap.put("orderNum",orderNum);
            paramsMap.put("payChannel",payChannel);
            paramsMap.put("payInfo",payInfo);
            final String url = HttpUtil.ORDER_ADD;
            // A null response is handled the same way as an unsuccessful one by the check below.
            Response response = HttpUtil.postHttpResult(Utils.getContext(), url, paramsMap);
            if (response != null && response.isSuccessful()) {
                if (response.body() != null) {
                    InputStream inputStream = response.body().byteStream();
                    String result;
                    // The finally block closes the stream even if the string conversion throws.
                    try {
                        result = Utils.inputStream2String(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    FYLog.d(TAG, "result:" + result);
                    JSONObject json = JsonUtil.parseObject(result);
                    if (json != null) {
                        FYLog.d(TAG, json.toString());
                        // fastjson's getIntValue returns 0 for a missing key, so a body with no
                        // errorCode field counts as success.
                        if (json.getIntValue("errorCode") != 0) {
                            // The message is built from errorMsg, and this exception reaches the
                            // outer catch, which logs it.
                            throw new IOException("添加订单失败：" + JsonUtil.getString(json, "errorMsg"));
                        }
                    } else {
                        // 转换json解析出错
                        throw new IOException("添加订单失败：" + result);
                    }
                } else {
                    // 没有getBody对象
                }
            } else {
                // 网络请求失败
                throw new IOException("添加订单失败：网络请求失败");
            }
        } catch (Exception e) {
            // 失败都经FYLog上报
            FYLog.e(TAG, e);
        }
    }
}
