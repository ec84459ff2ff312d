/*
 * Creates a WeChat Pay order on the server and hands the returned signed parameters to the WeChat
 * SDK. It posts the user id, poi id, channel and package name to the given url. Only when errCode
 * and pay_info.result_code are both SUCCESS does it build a PayReq. It then stores the trade
 * number and body in WXPayUtil and sends the request through ShareUtil's API. Other parsed replies
 * show a failure toast, and a failed or empty HTTP response shows a network-error toast.
 */
package cn.dralalio.tujing.pay.wxpay;

import android.text.TextUtils;
import android.widget.Toast;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.share.ShareUtil;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GetWxOrderInfo implements java.lang.Runnable {
	private static final String TAG = "GetWxOrderInfo";
	private BaseActivity activity;
    private String poiId;
    private String body;
    private String url;

    public GetWxOrderInfo(String url,String poiId,String body,BaseActivity activity){
        this.poiId = poiId;
        this.body = body;
        this.activity = activity;
        this.url = url;
    }

	@Override
	public void run() {
		Response response = null;
		try {
			HashMap<String, Object> paramsMap = new HashMap<>();
            String userId = LoggingService.getUserId();
            paramsMap.put("userId", userId);
            paramsMap.put("poiId", poiId);
            paramsMap.put("channel", "wx_pay");
            paramsMap.put("packageName", Utils.getPackageName(Utils.getContext()));
			response = HttpUtil.postHttpResult(Utils.getContext(),url, paramsMap);

			// If the activity is finishing when the call returns, nothing more is shown, and the
			// finally block still closes the body.
			if(activity.isFinishing()){
                return;
            }

            activity.dismissProgressDialog();

			// A failed, null or bodiless response takes the network-error branch. A body that
			// parses but fails any later check falls through to the payment-failure toast. A body
			// that does not parse to an object shows nothing.
			if (response != null && response.isSuccessful() && response.body() != null) {
				InputStream inputStream = response.body().byteStream();
				String result = Utils.inputStream2String(inputStream);
				FYLog.d(TAG, "result:" + result);
				inputStream.close();
                JSONObject json = JsonUtil.parseObject(result);
                if (json != null) {
                    if (TextUtils.equals(json.getString("errCode"), "SUCCESS")) {

                        JSONObject resultJson = json.getJSONObject("result");
                        if (resultJson != null) {
                            JSONObject pay_info = resultJson.getJSONObject("pay_info");
                            if (pay_info != null && TextUtils.equals(JsonUtil.getString(pay_info, "result_code"), "SUCCESS")) {
                                // Without a WeChat API object the request cannot be sent, so this
                                // case also ends in the failure toast.
                                if (ShareUtil.getWx_api() != null) {
                                    PayReq req = new PayReq();
                                    req.appId = pay_info.getString("appid");
                                    req.partnerId = pay_info.getString("partnerid");
                                    req.prepayId = pay_info.getString("prepayid");
                                    req.nonceStr = pay_info.getString("noncestr");
                                    req.timeStamp = pay_info.getString("timestamp");
                                    req.packageValue = pay_info.getString("package");
                                    req.sign = pay_info.getString("sign");
                                    req.extData = "";
                                    // The trade number and description are saved before sending,
                                    // so they can be read back from WXPayUtil once sendReq has
                                    // started the payment.
                                    String out_trade_no = JsonUtil.getString(resultJson, "out_trade_no");
                                    WXPayUtil.set_out_trade_no(out_trade_no);
                                    WXPayUtil.setPayInfoText(body);
                                    Utils.showToast(Utils.getContext(), "开始支付", Toast.LENGTH_SHORT);
                                    ShareUtil.getWx_api().sendReq(req);
                                    // Returning here skips the failure toast below, and the
                                    // finally block still runs.
                                    return;
                                }
                            }
                        }
                    }
                    Utils.showToast(Utils.getContext(), "发起微信支付失败", Toast.LENGTH_LONG);
                    FYLog.w(TAG, "发起微信支付失败：" + result);
                }
			} else {
				Utils.NetErrorToastShow(Utils.getContext());
			}
		} catch (Exception e) {
			// Parse and I/O errors are only logged, so the user sees no message.
			FYLog.e(TAG, e);
        } finally {
			try {
				// The response body is closed on every path, including the early returns.
				if (response != null && response.body() != null) response.body().close();
			} catch (IOException e) {
				FYLog.e(TAG, e);
			}
		}
	}
}
