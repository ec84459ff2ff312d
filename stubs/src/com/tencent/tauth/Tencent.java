// Stand-in for the QQ open SDK (QQ itself is not here). shareToQQ accepts the share, logs it,
// keeps its parameters (getLastShare) and reports success, {"ret":0}, to the listener on the
// main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static Bundle lastShare;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * QQ is never launched and activity is ignored; unlike the real SDK, every share ends in
     * onComplete, never onCancel.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        Log.i("Tencent", "shareToQQ from app " + appId + ": " + params);
        lastShare = params;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    /** The parameters of the last share, or null. */
    public static Bundle getLastShare() {
        return lastShare;
    }
}
