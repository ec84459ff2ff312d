/*
 * Posts a cdkey to the verify endpoint on whatever thread runs this, reads the JSON reply and
 * reports the outcome to a listener on the main thread. A reply whose errCode is "SUCCESS" yields
 * a Poi list parsed from the whole body. Any other parsed reply passes its errCode and errMsg to
 * error. A failed request, a missing body, JSON that won't parse or any thrown exception all fall
 * through to one generic error at the end, so each run posts one callback when a listener is set.
 */
package cn.dralalio.tujing.cdkey;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 验证cdkey
 */
public class CheckCdkeyRunnable implements Runnable {
    public static final String TAG="CheckCdkeyRunnable";


    /**
     * Sent as the only request parameter, under the key "cdkey".
     */
    private String cdkey;
    /**
     * May be null, in which case the request still runs but no callback is posted.
     */
    private CheckCdkeyResultListener checkCdkeyResultListener;

    public CheckCdkeyRunnable(String cdkey, CheckCdkeyResultListener checkCdkeyResultListener) {
        this.cdkey=cdkey;

        this.checkCdkeyResultListener=checkCdkeyResultListener;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Object> paramsMap=new HashMap<>();
            paramsMap.put("cdkey", cdkey);

            Response response= HttpUtil.postHttpResult(Utils.getContext(),HttpUtil.VERIFY_CDKEY,paramsMap);
            // All three checks must hold before the body is read; if any fails, control skips to
            // the generic error below.
            if (response!=null&&response.isSuccessful()&&response.body()!=null){

                String result="";

                InputStream inputStream=response.body().byteStream();
                result= Utils.inputStream2String(inputStream);
                inputStream.close();

                FYLog.d(TAG,"result:"+result);

                JSONObject resultObject= JsonUtil.parseObject(result);
                if (resultObject!=null){
                    final String errorCode=JsonUtil.getString(resultObject,"errCode");
                    final String errorMsg=JsonUtil.getString(resultObject,"errMsg");

                    if ("SUCCESS".equals(errorCode)){
                        // The Poi list is parsed again from the raw string, not from resultObject.
                        final List<Poi> list= JsonUtil.getPoiList(result);

                        if (checkCdkeyResultListener!=null){
                            // list, errorCode and errorMsg are final so the anonymous Runnable can
                            // capture them after run has returned.
                            Utils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    checkCdkeyResultListener.success(list);
                                }
                            });
                        }

                        // Returning here keeps the generic error at the end of run from firing
                        // after a success.
                        return;
                    }
                    if (checkCdkeyResultListener!=null){
                        Utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                checkCdkeyResultListener.error(errorCode,errorMsg);
                            }
                        });
                    }
                    // A parsed reply that is not "SUCCESS" ends here with the server's own code
                    // and message.
                    return;
                }

            }

        }catch(Exception e){
            FYLog.e(TAG,e);
        }
        // Reached when the response is null, unsuccessful or bodiless, when the JSON does not
        // parse, or after a caught exception.
        if (checkCdkeyResultListener!=null){
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {

                    checkCdkeyResultListener.error("err","错误");
                }
            });
        }
    }


    /**
     * Both methods are called through Utils.runOnMain, never on the thread that ran the request.
     */
    public interface CheckCdkeyResultListener{
        void success(List<Poi> list);

        void error(String errorCode, String errorMsg);
    }
}
