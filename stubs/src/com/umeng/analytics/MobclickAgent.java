// Stand-in for the Umeng analytics SDK (not served here): error reports are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    /**
     * Only logs; unlike the real SDK, nothing is stored or sent to Umeng.
     */
    public static void reportError(Context context, Throwable error) {
        Log.w("MobclickAgent", "reportError", error);
    }
}
