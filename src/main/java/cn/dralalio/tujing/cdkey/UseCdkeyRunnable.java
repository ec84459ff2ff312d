/*
 * Redeems a cdkey for the current user and app package by posting to the use endpoint, then
 * reports to a listener on the main thread. The reply must parse as JSON with errCode "SUCCESS" to
 * count as success. Any other parsed reply forwards the server's errCode and errMsg. Every other
 * failure, including exceptions, ends in one generic error callback. Each path returns before the
 * next, so a run posts at most one callback.
 */
package cn.dralalio.tujing.cdkey;

import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.JsonUtil;
import cn.dralalio.tujing.util.Utils;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.HashMap;

public class UseCdkeyRunnable implements Runnable {
    /**
     * Log lines from this class carry the same tag text as CheckCdkeyRunnable.
     */
    public static final String TAG="CheckCdkeyRunnable";


    private String cdkey;
    private UseCdkeyResultListener useCdkeyResultListener;

    public UseCdkeyRunnable(String cdkey, UseCdkeyResultListener useCdkeyResultListener) {
        this.cdkey=cdkey;
        this.useCdkeyResultListener=useCdkeyResultListener;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Object> paramsMap=new HashMap<>();
            paramsMap.put("cdkey", cdkey);
            // userId comes from LoggingService and the package name from the application context,
            // so both must be available when the runnable executes, not when it is built.
            paramsMap.put("userId", LoggingService.getUserId());
            paramsMap.put("packageName",Utils.getPackageName(Utils.getContext()));
            Response response= HttpUtil.postHttpResult(Utils.getContext(),HttpUtil.USE_CDKEY,paramsMap);
            // Only a non-null, successful response with a body is read; otherwise the generic
            // error is posted.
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

                    // Success carries no data; the listener only learns that the key was accepted.
                    if ("SUCCESS".equals(errorCode)){
                        if (useCdkeyResultListener!=null){
                            Utils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    useCdkeyResultListener.success();
                                }
                            });
                        }

                        // Without this return the generic error at the end of run would also be
                        // posted.
                        return;
                    }
                    if (useCdkeyResultListener!=null){
                        Utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                useCdkeyResultListener.error(errorCode,errorMsg);
                            }
                        });
                    }
                    return;
                }

            }

        }catch(Exception e){
            FYLog.e(TAG,e);
        }
        // Shared fallback for a bad response, JSON that won't parse or a caught exception.
        if (useCdkeyResultListener!=null){
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {

                    useCdkeyResultListener.error("err","错误");
                }
            });
        }
    }


    public interface UseCdkeyResultListener{
        void success();

        void error(String errorCode, String errorMsg);
    }
}
