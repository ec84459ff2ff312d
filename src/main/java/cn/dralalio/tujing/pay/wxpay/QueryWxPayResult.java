/*
 * Asks the server for the state of one order by its trade number and reports the outcome as a
 * toast. It posts the trade number and package name to the order-state endpoint. Only an errCode
 * of SUCCESS with a result order whose state is "1" counts as paid. Every other parsed reply
 * reports the order as unpaid.
 */
package cn.dralalio.tujing.pay.wxpay;

import android.text.TextUtils;
import android.widget.Toast;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Order;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.HashMap;

public class QueryWxPayResult implements java.lang.Runnable {
	private static final String TAG = "QueryWxPayResult";
    String outTradeNo;
	BaseActivity activity;

	public QueryWxPayResult(String outTradeNo,BaseActivity activity){
		this.outTradeNo = outTradeNo;
        this.activity = activity;
	}

	@Override
	public void run() {

        try {

            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("outTradeNo", outTradeNo);
            paramsMap.put("packageName", Utils.getPackageName(activity));

            Response response = HttpUtil.postHttpResult(Utils.getContext(),HttpUtil.ORDER_STATE, paramsMap);

            // A finishing activity gets no dialog change and no toast.
            if(activity.isFinishing()){
                return;
            }

            activity.dismissProgressDialog();

            if (response != null && response.isSuccessful() && response.body() != null) {
                InputStream inputStream = response.body().byteStream();
                String result = Utils.inputStream2String(inputStream);
                FYLog.d(TAG, "result:" + result);
                inputStream.close();

                JSONObject json = JsonUtil.parseObject(result);
                if (json != null) {
                    if (TextUtils.equals(JsonUtil.getString(json, "errCode"), "SUCCESS")) {
                        JSONObject orderJson = json.getJSONObject("result");
                        if (orderJson != null) {
                            Order order = JsonUtil.getOrder(orderJson);
                            // Any state other than "1", or a missing result object, falls through
                            // to the unpaid toast.
                            if (TextUtils.equals(order.getOrderState(), "1")) {
                                Utils.showToast(activity, "支付成功", Toast.LENGTH_LONG);
                                return;
                            }
                        }
                    }
                }
                Utils.showToast(activity, "订单未支付", Toast.LENGTH_LONG);
            } else {
                // A failed, null or bodiless response shows the network-error toast instead of an
                // order status.
                Utils.NetErrorToastShow(Utils.getContext());
            }
        } catch (Exception e) {
            // Exceptions are only logged, and no toast is shown.
            FYLog.e(TAG, e);
        }
    }
}
