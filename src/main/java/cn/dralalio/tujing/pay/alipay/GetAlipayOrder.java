/*
 * Asks the server at the given url for Alipay payment parameters. It sends the user id, the
 * current poi id, the fixed channel "ali_pay" and the app package name. When errCode is "SUCCESS",
 * it passes pay_info and out_trade_no from the "result" object to the listener and returns at
 * once. Every other path falls through to one long toast: a failed request, a missing body,
 * unparseable JSON, any other errCode or any exception. The listener runs on the same thread as
 * run(), not on the main thread.
 */
package cn.dralalio.tujing.pay.alipay;

import android.text.TextUtils;
import android.widget.Toast;

import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.util.Countutil;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.HashMap;

public class GetAlipayOrder implements Runnable {
    private static final String TAG = "GetAlipayOrder";
    /**
     * Called only on the success path; an exception thrown inside the listener is caught below and
     * also leads to the toast.
     */
    private AliPayListen aliPayListen;
    /**
     * Endpoint supplied by the caller, unlike the fixed URL constants in the sibling runnables.
     */
    private String url;

    public GetAlipayOrder(String url, AliPayListen aliPayListen) {
        this.aliPayListen = aliPayListen;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId", LoggingService.getUserId());
            paramsMap.put("poiId", Countutil.getId());
            paramsMap.put("channel", "ali_pay");
            paramsMap.put("packageName", Utils.getPackageName(Utils.getContext()));
            Response response = HttpUtil.postHttpResult(Utils.getContext(), url, paramsMap);
            if (response != null && response.isSuccessful()) {
                if (response.body() != null) {
                    InputStream inputStream = response.body().byteStream();
                    String result = Utils.inputStream2String(inputStream);
                    FYLog.d(TAG, "result:" + result);
                    inputStream.close();
                    JSONObject json = JsonUtil.parseObject(result);
                    if (json != null) {
                        String errCode = json.getString("errCode");
                        // TextUtils.equals treats a null errCode as unequal, so a response without
                        // errCode falls through to the toast.
                        if (TextUtils.equals("SUCCESS", errCode)) {
                            JSONObject jsonResult = json.getJSONObject("result");
                            String payInfo;
                            String out_trade_no;
                            payInfo = JsonUtil.getString(jsonResult, "pay_info");
                            out_trade_no = JsonUtil.getString(jsonResult, "out_trade_no");
                            aliPayListen.getResult(payInfo, out_trade_no);
                            // This return is the only way to skip the toast at the end of run().
                            return;
                        } else {
                            // 订单信息返回错误
                        }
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
        // Reached by every failure path, including exceptions, so the user always sees an error
        // when no result was delivered.
        Utils.showToast(Utils.getContext(), "调用支付宝出错", Toast.LENGTH_LONG);
    }
}
