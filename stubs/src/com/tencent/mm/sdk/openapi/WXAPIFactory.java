// Stand-in for the WeChat SDK (billing and share; WeChat itself is not here). sendReq answers
// as WeChat would, by starting the app's entry activity (<package>.wxapi.WXPayEntryActivity for
// a PayReq, <package>.wxapi.WXEntryActivity for anything else, if the manifest has it) with the
// answer in the intent; that activity's handleIntent call hands it to onResp. A PayReq is
// answered unpaid: PayResp errCode -2 (user cancelled); only a test's own setNextPayErrCode call
// changes the next answer. A share (SendMessageToWX.Req) is answered with errCode 0.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";
    private static final String EXTRA_COMMAND = "wxstub.command";
    private static final String EXTRA_ERR_CODE = "wxstub.errCode";
    private static final String EXTRA_TRANSACTION = "wxstub.transaction";
    private static final String EXTRA_PREPAY_ID = "wxstub.prepayId";
    private static final String EXTRA_EXT_DATA = "wxstub.extData";
    private static Integer nextPayErrCode;

    private WXAPIFactory() {
    }

    /**
     * checkSignature and appId are not checked here, whereas the real SDK uses checkSignature to
     * decide whether to verify WeChat's signing certificate.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    /** Test hook: the errCode of the next PayReq's answer only (0 = paid). */
    public static synchronized void setNextPayErrCode(int errCode) {
        nextPayErrCode = errCode;
    }

    private static synchronized int takePayErrCode() {
        int code = nextPayErrCode != null ? nextPayErrCode : BaseResp.ErrCode.ERR_USER_CANCEL;
        nextPayErrCode = null;
        return code;
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub; the real SDK reports whether WeChat is installed on the
            // device.
            return true;
        }

        /**
         * Nothing reaches WeChat: the stub builds the answer itself, and it returns true even when
         * no entry activity exists to take that answer.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "sendReq type " + req.getType() + " from app " + appId);
            final Intent answer = new Intent();
            boolean pay = req instanceof PayReq;
            String entry = context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
            answer.setComponent(new ComponentName(context.getPackageName(), entry));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_COMMAND, req.getType());
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (pay) {
                int code = takePayErrCode();
                answer.putExtra(EXTRA_ERR_CODE, code);
                answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                answer.putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData);
            } else {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            }
            if (context.getPackageManager().resolveActivity(answer, 0) == null) {
                Log.i(TAG, "no " + entry + " to take the answer");
                return true;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(answer);
                }
            });
            return true;
        }

        /**
         * Only intents built by this stub's sendReq carry EXTRA_COMMAND, so an intent from the
         * real WeChat app gives false here.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_COMMAND) || handler == null) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_COMMAND, 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
                PayResp payResp = new PayResp();
                payResp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                payResp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                resp = payResp;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
