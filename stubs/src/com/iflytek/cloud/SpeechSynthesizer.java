// Stand-in for the iFlytek speech synthesiser (a cloud service plus the speaker; not served here).
// startSpeaking "speaks" the text silently: onSpeakBegin comes at once (on the main looper),
// then, after about 150 ms per character, onSpeakProgress(100) and onCompleted(null).
// stopSpeaking ends it without onCompleted. The last text spoken is kept (getLastText).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static String lastText;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private boolean speaking;
    private Runnable begin;
    private Runnable done;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    /** The text most recently passed to startSpeaking, or null. */
    public static String getLastText() {
        return lastText;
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
     * This stub never calls onBufferProgress, whereas the iFlytek synthesiser reports buffering
     * progress as it synthesises. Playback progress also arrives only once here instead of step by
     * step.
     */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        Log.d("SpeechSynthesizer", "speak: " + text);
        lastText = text;
        speaking = true;
        begin = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeakBegin();
                }
            }
        };
        done = new Runnable() {
            @Override
            public void run() {
                speaking = false;
                if (listener != null) {
                    listener.onSpeakProgress(100, 0, text == null ? 0 : text.length());
                    listener.onCompleted(null);
                }
            }
        };
        main.post(begin);
        main.postDelayed(done, 150L * (text == null ? 0 : text.length()));
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        speaking = false;
        if (begin != null) {
            main.removeCallbacks(begin);
            main.removeCallbacks(done);
            begin = null;
            done = null;
        }
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
