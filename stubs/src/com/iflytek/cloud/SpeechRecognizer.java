// Stand-in for the iFlytek speech recogniser (a microphone plus a cloud service; not served here).
// What the user "says" is the Java system property iflytek.asr.text, or the text a test sets
// with setSpeechText. startListening reports onBeginOfSpeech; the speech ends when the caller
// stops listening or after the vad_eos pause (ms), and then onEndOfSpeech and onResult arrive in
// iFlytek's JSON form {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"..."}]}]}
// with one ws entry per word. With no text, onError(10118, no speech) comes after the vad_bos
// wait or on stop. All callbacks run on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static String speechText;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (!listening) {
                return;
            }
            listening = false;
            RecognizerListener l = listener;
            String text = speechText != null ? speechText : System.getProperty("iflytek.asr.text", "");
            if (text.trim().isEmpty()) {
                l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
                return;
            }
            l.onEndOfSpeech();
            l.onResult(new RecognizerResult(resultJson(text)), true);
        }
    };

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.main.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /** What the user says from now on (null: back to the iflytek.asr.text property). */
    public static void setSpeechText(String text) {
        speechText = text;
    }

    /** Sets a parameter; PARAMS with null clears them all. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * This stub never calls onVolumeChanged, whereas the iFlytek recogniser reports the input
     * volume repeatedly while it records.
     */
    public int startListening(final RecognizerListener l) {
        cancel();
        listener = l;
        listening = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listening && listener == l) {
                    l.onBeginOfSpeech();
                }
            }
        });
        String text = speechText != null ? speechText : System.getProperty("iflytek.asr.text", "");
        String wait = text.trim().isEmpty() ? params.get(SpeechConstant.VAD_BOS) : params.get(SpeechConstant.VAD_EOS);
        main.postDelayed(finish, parse(wait, text.trim().isEmpty() ? 5000 : 1800));
        return ErrorCode.SUCCESS;
    }

    /** The user has stopped talking: the result (or the no-speech error) follows. */
    public void stopListening() {
        if (listening) {
            main.removeCallbacks(finish);
            main.post(finish);
        }
    }

    public void cancel() {
        listening = false;
        main.removeCallbacks(finish);
    }

    public boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        cancel();
        listener = null;
        return true;
    }

    private static long parse(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The text as one final result, one ws entry per word (split after spaces and punctuation). */
    static String resultJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : text.split("(?<=[\\s,.!?;，。！？；、])")) {
                if (word.isEmpty()) {
                    continue;
                }
                JSONObject cw = new JSONObject().put("sc", 0).put("w", word);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
