// Stand-in for the Turing chatbot SDK (a cloud service; not served here). requestTuring answers
// on the main looper with the JSON reply {"code":100000,"text":"..."}. The reply text is the one
// a test sets with setAnswer, else the Java system property turing.answer, else the question
// itself (an echo). With the property turing.fail set, it reports onFail(-1, that text) instead.
package com.turing.androidsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TuringManager {
    private static String answer;

    private final Handler main = new Handler(Looper.getMainLooper());
    private HttpRequestListener listener;

    /**
     * apiKey and secret are ignored and no request reaches the Turing service; replies come only
     * from setAnswer, the properties or an echo.
     */
    public TuringManager(Context context, String apiKey, String secret) {
    }

    /** The bot's next replies (null: back to the property, or the echo). */
    public static void setAnswer(String text) {
        answer = text;
    }

    public void setHttpRequestListener(HttpRequestListener listener) {
        this.listener = listener;
    }

    public void requestTuring(final String question) {
        Log.d("TuringManager", "requestTuring: " + question);
        final HttpRequestListener l = listener;
        final String fail = System.getProperty("turing.fail");
        final String text = answer != null ? answer : System.getProperty("turing.answer", question);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (fail != null) {
                    l.onFail(-1, fail);
                    return;
                }
                try {
                    l.onSuccess(new JSONObject().put("code", 100000).put("text", text).toString());
                } catch (JSONException e) {
                    l.onFail(-1, e.getMessage());
                }
            }
        });
    }
}
