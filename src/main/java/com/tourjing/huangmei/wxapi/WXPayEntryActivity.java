/*
 * Receives WeChat's callback intents and passes them to the shared WeChat API from ShareUtil. When
 * a payment answer arrives, it reports it to the PayResultCallback registered with ProviderManage.
 * The activity has no screen of its own: it finishes as soon as an intent cannot be handled or an
 * answer has been passed on.
 */
package com.tourjing.huangmei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.dralalio.tujing.manager.ProviderManage;
import cn.dralalio.tujing.pay.api.PayResultCallback;
import cn.dralalio.tujing.pay.wxpay.WXPayUtil;
import cn.dralalio.tujing.share.ShareUtil;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/** 微信支付结果页: 把微信的回答交给 PayUtil.weiXinPay 注册的 PayResultCallback
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() calls see the newest callback rather
        // than the one that started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // With no API set up, or when the SDK does not accept the intent, nothing will call
        // onResp, so the activity closes at once.
        if (ShareUtil.getWx_api() == null || !ShareUtil.getWx_api().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of any other type are dropped without a report.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResultCallback payResultCallback = ProviderManage.getInstance().getProvider(PayResultCallback.class.getName());
            if (payResultCallback != null) {
                // 0 成功, -1 错误, -2 用户取消; 1 支付宝, 0 微信
                payResultCallback.resultCode(WXPayUtil.getOut_trade_no(), "" + resp.errCode, 0, WXPayUtil.getPayInfoText());
            }
        }
        // Finishes whether or not a callback was found.
        finish();
    }
}
