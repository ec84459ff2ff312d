/*
 * Drives an in-app payment. startPOIPay shows a PayPopWindow at the bottom of root. Choosing
 * channel 1 starts Alipay and channel 0 starts WeChat, both against the same order URL; any other
 * value does nothing. The Alipay path fetches an order on the shared executor, then pay runs the
 * Alipay SDK in another executor task and posts the parsed status to the callback on the UI
 * thread. The WeChat path shows a progress dialog, registers the callback with ProviderManage and
 * fetches the order on the executor; this class never calls the callback on that path.
 */
package cn.dralalio.tujing.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.manager.ProviderManage;
import cn.dralalio.tujing.pay.alipay.AliPayListen;
import cn.dralalio.tujing.pay.alipay.GetAlipayOrder;
import cn.dralalio.tujing.pay.alipay.PayResult;
import cn.dralalio.tujing.pay.api.PayActionCallback;
import cn.dralalio.tujing.pay.api.PayResultCallback;
import cn.dralalio.tujing.pay.view.PayPopWindow;
import cn.dralalio.tujing.pay.wxpay.GetWxOrderInfo;
import cn.dralalio.tujing.util.Countutil;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;

import com.alipay.sdk.app.PayTask;

public class PayUtil {

    public static void startPOIPay(final BaseActivity activity, View root, final PayResultCallback payResultCallback) {
        PayPopWindow payPopWindow = new PayPopWindow(activity, new PayActionCallback() {
            @Override
            public void getChoosePayChannel(int payWay) {
                // The label sent with the order is the name Countutil returns, followed by a fixed
                // suffix.
                String payText = Countutil.getName() + "景区付费";
                if (1 == payWay) {
                    //支付宝支付链接
                    String aliPayUrl = HttpUtil.GET_POI_ORDER;
                    PayUtil.aliPay(aliPayUrl, activity, payText, payResultCallback);
                } else if (payWay == 0) {//微信支付链接
                    String wePayUrl = HttpUtil.GET_POI_ORDER;
                    PayUtil.weiXinPay(wePayUrl, activity, payText, payResultCallback);
                }
            }

            @Override
            public void cancelShare() {

            }
        });
        payPopWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public static void weiXinPay(String wePayUrl, BaseActivity activity, String payText, final PayResultCallback payResultCallback) {
        activity.showProgressDialog("请求数据中");
        // Stores the callback in ProviderManage, keyed by PayResultCallback's class name, because
        // GetWxOrderInfo is not given the callback directly.
        ProviderManage.getInstance().setProvider(PayResultCallback.class.getName(), payResultCallback);
        GetWxOrderInfo weixinGetOrderInfo = new GetWxOrderInfo(wePayUrl, Countutil.getId(), payText, activity);
        Utils.getExecutor().execute(weixinGetOrderInfo);
    }

    public static void aliPay(String aliPayUrl, final Activity activity, final String payText, final PayResultCallback payResultCallback) {
        GetAlipayOrder getAlipayOrder = new GetAlipayOrder(aliPayUrl, new AliPayListen() {
            @Override
            public void getResult(String payInfo, String tradeNo) {
                // Runs once the order request reports back with the order string and the trade
                // number.
                PayUtil.pay(activity, payInfo, tradeNo, payText, payResultCallback);

            }
        });
        Utils.getExecutor().execute(getAlipayOrder);
    }

    public static void pay(final Activity activity, final String payInfo, final String tradeNo, final String payText, final PayResultCallback payResultCallback) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // PayTask.pay blocks until the Alipay flow ends, so it runs on the executor;
                // passing true asks the SDK to show its loading indicator.
                String result = alipay.pay(payInfo, true);
                // If the activity is null or finishing, the result is dropped and no callback
                // fires.
                if (activity != null && !activity.isFinishing()) {
                    // An empty result only shows a toast, posted to the main thread; the callback
                    // is not called.
                    if (TextUtils.isEmpty(result)) {
                        Utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        final PayResult payResult = new PayResult(result);
                        final String resultInfo = payResult.getResultStatus();
                        if (payResultCallback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reports the trade number, the parsed status, a fixed 1 and
                                    // the label.
                                    payResultCallback.resultCode(tradeNo, resultInfo, 1, payText);
                                }
                            });
                        }
                    }
                }
            }
        };
        Utils.getExecutor().execute(payRunnable);
    }
}
