/*
 * Thin wrapper over android.util.Log. The debug and warning calls drop empty or null messages.
 * Every error call ends in the three-argument e, which also reports the throwable to Umeng
 * analytics when Utils has a context. Calls without a tag use "FYLog".
 */
package cn.dralalio.tujing.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class FYLog {
    public static final String TAG = "FYLog";

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Debuggable means the FLAG_DEBUGGABLE bit is set in the application flags. Any
            // failure is logged and leaves the result false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Throwable t) {
            e(TAG, "exception detail", t);
        }
        return debuggable;
    }

    public static void d(String msg) {
            d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void w(String msg) {
            w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
            e(TAG, msg, null);
    }

    public static void e(Exception e) {
            e(TAG, "出错了", e);
    }

    public static void e(String tag, String msg) {
            e(tag, msg, null);
    }

    public static void e(String msg, Throwable thr) {
            e(TAG, msg, thr);
    }

    /**
     * Unlike d and w, this logs even an empty message. The analytics report is skipped only when
     * Utils.getContext() is null.
     */
    public static void e(String tag, String msg, Throwable thr) {
            if (Utils.getContext() != null) {
                MobclickAgent.reportError(Utils.getContext(), thr);
            }
            Log.e(tag, msg, thr);
    }
}
