// Stand-in for the Alipay SDK's PayTask (billing; not served here). pay() answers unpaid: the
// user cancelled (resultStatus 6001). Only a test's own call to setNextResult can give another
// answer, and only to the next pay() call.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: the answer of the next pay() call only. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        Log.i("PayTask", "pay: " + orderInfo);
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : CANCELLED;
            nextResult = null;
            return result;
        }
    }
}
